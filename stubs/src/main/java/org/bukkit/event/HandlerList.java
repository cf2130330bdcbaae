// Stand-in for org.bukkit.event.HandlerList: here only unregistering, which the stand-in's plugin manager does.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        ((standin.StandinPluginManager) Bukkit.getPluginManager()).unregister(listener);
    }

}
