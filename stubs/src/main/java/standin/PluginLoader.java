// Stand-in for PluginClassLoader/JavaPluginLoader: a child-first class loader over the plug-in's URLs, so each start gets
// fresh plug-in statics, while host classes (Bukkit API, stand-in, SnakeYAML, Guava, gson, the replacements) come from the
// host. In Spigot mode it does not see io.papermc.*.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginLoader extends URLClassLoader {
    private static final List<PluginLoader> OPEN_LOADERS = new CopyOnWriteArrayList<>();
    private static final String[] HOST_PACKAGES = {"java.", "org.bukkit.", "io.papermc.", "net.milkbowl.", "standin.", "org.yaml.", "com.google.",
            "me.dalriria.libs.yaml.", "com.jeff_media.", "org.junit."};

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final StandinServer server;
    private final boolean paper;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private boolean enabled;

    PluginLoader(StandinServer server, URL[] urls, ClassLoader parent, boolean paper) throws IOException {
        super("TradeManager-plugin", urls, parent);
        this.server = server;
        this.paper = paper;
        URL yml = findResource("plugin.yml");
        if (yml == null) {
            throw new IOException("plugin.yml not found in " + List.of(urls));
        }
        try (InputStream in = yml.openStream()) {
            this.description = new PluginDescriptionFile(in);
        }
        this.dataFolder = new File("plugins", description.getName());
        OPEN_LOADERS.add(this);
    }

    private static boolean isHostClass(String name) {
        for (String prefix : HOST_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (!paper && name.startsWith("io.papermc.")) {
                    throw new ClassNotFoundException(name);
                }
                if (isHostClass(name)) {
                    try {
                        c = getParent().loadClass(name);
                    } catch (ClassNotFoundException e) {
                        c = findClass(name);
                    }
                } else {
                    try {
                        c = findClass(name);
                    } catch (ClassNotFoundException e) {
                        c = getParent().loadClass(name);
                    }
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    JavaPlugin create() throws ReflectiveOperationException {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class);
        return main.getDeclaredConstructor().newInstance();
    }

    /** Called by the JavaPlugin constructor: binds the plugin and builds its plugin.yml commands. */
    @SuppressWarnings("unchecked")
    public void initialize(JavaPlugin javaPlugin) {
        // Nothing here checks that the plugin's class was loaded by this loader, a case Bukkit's
        // initialize rejects with an IllegalArgumentException.
        if (plugin != null) {
            throw new IllegalArgumentException("Plugin already initialized!");
        }
        plugin = javaPlugin;
        description.getCommands().forEach((name, fields) -> {
            PluginCommand command = new PluginCommand(name, javaPlugin);
            Map<String, Object> commandFields = fields == null ? Map.of() : fields;
            if (commandFields.get("usage") != null) {
                command.setUsage(String.valueOf(commandFields.get("usage")));
            }
            command.setPermission((String) commandFields.get("permission"));
            Object aliases = commandFields.get("aliases");
            command.setAliases(aliases instanceof List<?> l ? (List<String>) l : aliases == null ? List.of() : List.of(aliases.toString()));
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
    }

    public PluginCommand getCommand(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        // Any prefix before ':' is dropped without checking that it names this plug-in, whereas
        // Bukkit's JavaPlugin.getCommand only falls back to the label prefixed with this plug-in's
        // own name.
        if (key.contains(":")) {
            key = key.substring(key.indexOf(':') + 1);
        }
        PluginCommand command = commands.get(key);
        if (command == null) {
            for (PluginCommand c : commands.values()) {
                if (c.getAliases().stream().anyMatch(key::equalsIgnoreCase)) {
                    return c;
                }
            }
        }
        return command;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public StandinServer getServer() {
        return server;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The plugin of the only open loader (for classes the host itself loaded). */
    public static JavaPlugin onlyPlugin() {
        if (OPEN_LOADERS.size() != 1) {
            throw new IllegalArgumentException("No single plugin is loaded (" + OPEN_LOADERS.size() + " are)");
        }
        return OPEN_LOADERS.get(0).plugin;
    }

    @Override
    public void close() throws IOException {
        OPEN_LOADERS.remove(this);
        super.close();
    }
}
