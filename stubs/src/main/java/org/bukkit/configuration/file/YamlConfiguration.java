// Stand-in for Bukkit's YamlConfiguration: loads a YAML file; a missing or empty file gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration(Map<Object,Object> map){
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file){
        Map<Object,Object> map = null;
        if(file.exists()){
            try(Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)){
                map = new Yaml().load(reader);
            }
            catch(IOException e){
                // A read failure throws here, while Bukkit logs it and returns an empty
                // configuration.
                throw new IllegalStateException("Cannot load "+file, e);
            }
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<Object,Object>() : map);
    }
}
