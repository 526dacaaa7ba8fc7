// Stand-in for Bukkit's ServicesManager: one provider per service class.
package org.bukkit.plugin;

import java.util.HashMap;

public class ServicesManager {

    private final HashMap<Class<?>,Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider){
        providers.put(service, provider);
    }

    public <T> T load(Class<T> service){
        return service.cast(providers.get(service));
    }
}
