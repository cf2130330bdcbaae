// Stand-in replacement for Simple-YAML's YamlFileOptions (not served): the options of a YamlConfig.
package me.dalriria.libs.yaml.configuration.file.store;

import me.dalriria.libs.yaml.configuration.comments.format.YamlHeaderFormatter;

/**
 * The options of a {@link YamlConfig}.
 */
public class YamlConfigOptions {
    private boolean copyDefaults = false;
    private boolean useComments = true;
    private final YamlHeaderFormatter headerFormatter = new YamlHeaderFormatter();

    /**
     * @param copyDefaults when true, save() writes the defaults missing from the file
     */
    public YamlConfigOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /**
     * @param useComments when true (the default), load() reads and save() writes the block and side comments
     */
    public YamlConfigOptions useComments(boolean useComments) {
        this.useComments = useComments;
        return this;
    }

    public boolean useComments() {
        return useComments;
    }

    public YamlHeaderFormatter headerFormatter() {
        return headerFormatter;
    }
}
