// Stand-in replacement for Simple-YAML's YamlHeaderFormatter (not served): frames the header lines of a file.
package me.dalriria.libs.yaml.configuration.comments.format;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames the header: an optional first line, each header line between a prefix and a suffix, an optional last line.
 */
public class YamlHeaderFormatter {
    private String prefixFirst;
    private String commentPrefix = "# ";
    private String commentSuffix = "";
    private String suffixLast;

    public YamlHeaderFormatter prefixFirst(String prefixFirst) {
        this.prefixFirst = prefixFirst;
        return this;
    }

    public YamlHeaderFormatter commentPrefix(String commentPrefix) {
        this.commentPrefix = commentPrefix;
        return this;
    }

    public YamlHeaderFormatter commentSuffix(String commentSuffix) {
        this.commentSuffix = commentSuffix;
        return this;
    }

    public YamlHeaderFormatter suffixLast(String suffixLast) {
        this.suffixLast = suffixLast;
        return this;
    }

    /**
     * @param header The header text, lines separated by '\n'.
     * @return the lines written at the top of the file
     */
    public List<String> format(String header) {
        List<String> lines = new ArrayList<>();
        if (prefixFirst != null) lines.add(prefixFirst);
        for (String line : header.split("\n", -1)) {
            lines.add(commentPrefix + line + commentSuffix);
        }
        if (suffixLast != null) lines.add(suffixLast);
        return lines;
    }
}
