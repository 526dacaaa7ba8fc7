// Stand-in for Bukkit's ConfigurationSection: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<Object,Object> map;

    public ConfigurationSection(Map<Object,Object> map){
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public Object get(String path){
        Object value = map;
        for(String part : path.split("\\.")){
            if(!(value instanceof Map)){
                return null;
            }
            value = ((Map<Object,Object>) value).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value){
        String[] parts = path.split("\\.");
        Map<Object,Object> m = map;
        for(int i = 0; i < parts.length-1; i++){
            if(!(m.get(parts[i]) instanceof Map)){
                m.put(parts[i], new LinkedHashMap<Object,Object>());
            }
            m = (Map<Object,Object>) m.get(parts[i]);
        }
        if(value == null){
            m.remove(parts[parts.length-1]);
        }
        else{
            m.put(parts[parts.length-1], value);
        }
    }

    public boolean contains(String path){
        return get(path) != null;
    }

    public String getString(String path){
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path){
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path){
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path){
        ArrayList<String> list = new ArrayList<>();
        if(get(path) instanceof List){
            for(Object o : (List<?>) get(path)){
                // Every element becomes text here, including null and nested maps, while Bukkit
                // keeps only strings and primitive wrappers.
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path){
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<Object,Object>) value) : null;
    }

    /**
     * The deep flag is ignored and only top-level keys are listed, while Bukkit with true also
     * lists nested paths such as a.b.
     */
    public Set<String> getKeys(boolean deep){
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for(Object key : map.keySet()){
            keys.add(String.valueOf(key));
        }
        return keys;
    }
}
