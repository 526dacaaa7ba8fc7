// Stand-in for Bukkit's JavaPlugin: the plugin's data folder, config.yml, description, commands and server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder){
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable(){
    }

    public Server getServer(){
        return server;
    }

    public PluginDescriptionFile getDescription(){
        return description;
    }

    public File getDataFolder(){
        return dataFolder;
    }

    public Logger getLogger(){
        // This is a plain Logger under the plugin name, while Bukkit gives a PluginLogger that
        // prefixes each message.
        return Logger.getLogger(description.getName());
    }

    public PluginCommand getCommand(String name){
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig(){
        if(config == null){
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig(){
        // Only the data-folder file is read, while Bukkit also sets defaults from the config.yml
        // inside the plugin jar.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig(){
        try{
            getConfig().save(new File(dataFolder, "config.yml"));
        }
        catch(IOException e){
            getLogger().severe("Could not save config.yml: "+e.getMessage());
        }
    }
}
