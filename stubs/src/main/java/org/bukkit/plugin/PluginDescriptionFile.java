// Stand-in for Bukkit's PluginDescriptionFile: the values of plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {

    private final Map<String,Object> yml;

    public PluginDescriptionFile(Map<String,Object> yml){
        this.yml = yml;
    }

    public String getName(){
        return String.valueOf(yml.get("name"));
    }

    public String getMain(){
        return String.valueOf(yml.get("main"));
    }

    public String getVersion(){
        return String.valueOf(yml.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String,Map<String,Object>> getCommands(){
        // A plugin.yml without a commands section gives null here, while Bukkit gives an empty
        // map.
        return (Map<String,Map<String,Object>>) yml.get("commands");
    }
}
