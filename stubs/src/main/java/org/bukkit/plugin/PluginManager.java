// Stand-in for Bukkit's PluginManager: the plugins the server has loaded, by name.
package org.bukkit.plugin;

import java.util.HashMap;

public class PluginManager {

    private final HashMap<String,Plugin> plugins = new HashMap<>();

    public void register(String name, Plugin plugin){
        plugins.put(name, plugin);
    }

    public Plugin getPlugin(String name){
        return plugins.get(name);
    }
}
