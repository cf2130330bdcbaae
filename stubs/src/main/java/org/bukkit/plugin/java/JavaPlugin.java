// Stand-in for org.bukkit.plugin.java.JavaPlugin: created by the stand-in's plugin loader, which holds its state.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.PluginLoader;

public abstract class JavaPlugin implements Plugin {
    private final PluginLoader loader;
    private final Logger logger;

    public JavaPlugin() {
        if (!(getClass().getClassLoader() instanceof PluginLoader pluginLoader)) {
            throw new IllegalStateException("JavaPlugin requires " + PluginLoader.class.getName());
        }
        this.loader = pluginLoader;
        // A plain named logger here, whereas Bukkit uses a PluginLogger that prefixes each message
        // with the plugin's name.
        this.logger = Logger.getLogger(pluginLoader.getDescription().getName());
        pluginLoader.initialize(this);
    }

    @Override
    public final File getDataFolder() {
        return loader.getDataFolder();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return loader.getDescription();
    }

    @Override
    public final Server getServer() {
        return loader.getServer();
    }

    @Override
    public final boolean isEnabled() {
        return loader.isEnabled();
    }

    @Override
    public final String getName() {
        return getDescription().getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return loader.getCommand(name);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return getDescription().getFullName();
    }

    /** The plugin whose class loader loaded the class; else the only plugin loaded. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        if (clazz.getClassLoader() instanceof PluginLoader pluginLoader) {
            return pluginLoader.getPlugin();
        }
        // Bukkit throws IllegalArgumentException for a class not loaded by a plugin class loader
        // instead of falling back like this.
        return PluginLoader.onlyPlugin();
    }

}
