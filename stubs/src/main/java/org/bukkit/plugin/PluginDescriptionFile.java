// Stand-in for org.bukkit.plugin.PluginDescriptionFile: the fields of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, main or version becomes the text "null" here, whereas Bukkit rejects the
        // file with InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.main = String.valueOf(map.get("main"));
        this.version = String.valueOf(map.get("version"));
        this.softDepend = (List<String>) map.getOrDefault("softdepend", new ArrayList<>());
        this.commands = (Map<String, Map<String, Object>>) map.getOrDefault("commands", new LinkedHashMap<>());
        this.permissions = (Map<String, Map<String, Object>>) map.getOrDefault("permissions", new LinkedHashMap<>());
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Stand-in: the permissions section of plugin.yml as read (node -> its fields, e.g. default). */
    public Map<String, Map<String, Object>> getPermissionsSection() {
        return permissions;
    }
}
