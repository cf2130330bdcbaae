// Stand-in for org.bukkit.plugin.ServicesManager: the stand-in server has no service providers.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
