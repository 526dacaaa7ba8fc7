// Stand-in for Bukkit's FileConfiguration: a configuration saved as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private String header = "";

    public FileConfiguration(Map<Object,Object> map){
        super(map);
    }

    public class Options {
        public Options header(String text){
            header = text;
            return this;
        }
    }

    public Options options(){
        return new Options();
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = header.isEmpty() ? "" : "# "+header.replace("\n", "\n# ")+"\n";
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (text+new Yaml(options).dump(map)).getBytes(StandardCharsets.UTF_8));
    }
}
