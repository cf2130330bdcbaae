// Stand-in for org.bukkit.configuration.file.YamlConfiguration (the part bStats uses), backed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.isFile()) {
                Object data = new Yaml().load(Files.readString(file.toPath()));
                if (data instanceof Map<?, ?> map) {
                    // Nested maps become dotted keys, so get on a section path gives null here,
                    // while Bukkit returns a ConfigurationSection.
                    flatten("", map, config.values);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Logs at WARNING, where Bukkit logs a failed load at SEVERE.
            org.bukkit.Bukkit.getLogger().warning("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private static void flatten(String prefix, Map<?, ?> map, Map<String, Object> out) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String path = prefix + e.getKey();
            if (e.getValue() instanceof Map<?, ?> child) {
                flatten(path + ".", child, out);
            } else {
                out.put(path, e.getValue());
            }
        }
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public boolean isSet(String path) {
        // Ignores defaults even with copyDefaults on, while Bukkit's isSet then also counts
        // default values.
        return values.containsKey(path);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @SuppressWarnings("unchecked")
    public void save(File file) throws IOException {
        Map<String, Object> tree = new LinkedHashMap<>();
        if (options.copyDefaults()) {
            defaults.forEach(values::putIfAbsent);
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String[] parts = e.getKey().split("\\.");
            Map<String, Object> node = tree;
            for (int i = 0; i < parts.length - 1; i++) {
                node = (Map<String, Object>) node.computeIfAbsent(parts[i], k -> new LinkedHashMap<String, Object>());
            }
            node.put(parts[parts.length - 1], e.getValue());
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        text.append(new Yaml(dumperOptions).dump(tree));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), text);
    }
}
