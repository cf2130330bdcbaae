// Stand-in replacement for Simple-YAML's YamlFile (not served): a commented YAML file read and written through SnakeYAML.
package me.dalriria.libs.yaml.configuration.file.store;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dalriria.libs.yaml.configuration.comments.CommentType;
import me.dalriria.libs.yaml.configuration.comments.format.YamlCommentFormat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A YAML file with nested sections addressed by '.' paths, defaults, a header, block and side comments and blank lines.
 */
public class YamlConfig {
    private final File file;
    private final YamlConfigOptions options = new YamlConfigOptions();
    private Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, String> blockComments = new HashMap<>();
    private final Map<String, String> sideComments = new HashMap<>();
    private final Set<String> blankLines = new HashSet<>();
    private final List<String> fileHeader = new ArrayList<>();
    private String header;
    private YamlCommentFormat commentFormat = YamlCommentFormat.DEFAULT;

    public YamlConfig(String path) {
        this(new File(path));
    }

    public YamlConfig(File file) {
        this.file = file;
    }

    public YamlConfigOptions options() {
        return options;
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * Creates the file and its folders.
     */
    public void createNewFile() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        file.createNewFile();
    }

    /**
     * Reads the file's values, and its header, comments and blank lines when comments are used.
     */
    public void load() throws IOException {
        String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        Object root;
        try {
            root = new Yaml().load(text);
        } catch (YAMLException e) {
            // Malformed YAML, or a top level that is not a map, is reported as IOException here,
            // where Simple-YAML's load throws InvalidConfigurationException.
            throw new IOException("Invalid YAML in " + file + ": " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new IOException("Invalid YAML in " + file + ": the top level is not a map of keys");
        }
        values = root == null ? new LinkedHashMap<>() : toSection((Map<?, ?>) root);
        if (options.useComments()) readComments(text);
    }

    /**
     * Writes the file (and its folders); with copyDefaults, the defaults missing from the file are written too.
     */
    public void save() throws IOException {
        if (options.copyDefaults()) copyMissing(defaults, values);

        StringBuilder out = new StringBuilder();
        List<String> headerLines = header != null ? options.headerFormatter().format(header) : fileHeader;
        if (!headerLines.isEmpty()) {
            headerLines.forEach(line -> out.append(line).append('\n'));
            out.append('\n');
        }
        writeSection(out, values, "", 0, dumper());

        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Sets a value; a null value removes the path.
     */
    public void set(String path, Object value) {
        put(values, path, value);
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    /**
     * @return the value at the path, else its default, else null
     */
    public Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            for (Object item : items) {
                // Any non-null element is added through toString, so nested lists or maps become
                // text; Simple-YAML's getStringList keeps only strings and primitive wrappers.
                if (item != null) list.add(item.toString());
            }
        }
        return list;
    }

    /**
     * @param text The header text, lines separated by '\n'; framed by options().headerFormatter() on save.
     */
    public void setHeader(String text) {
        this.header = text;
    }

    public void setBlankLine(String path) {
        blankLines.add(path);
    }

    /**
     * @param text The comment, lines separated by '\n'; null removes it.
     */
    public void setComment(String path, String text, CommentType type) {
        Map<String, String> comments = type == CommentType.SIDE ? sideComments : blockComments;
        if (text == null) {
            comments.remove(path);
        } else {
            comments.put(path, text);
        }
    }

    public void setCommentFormat(YamlCommentFormat format) {
        this.commentFormat = format;
    }

    private static Yaml dumper() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setIndicatorIndent(2);
        dumperOptions.setIndentWithIndicator(true);
        dumperOptions.setSplitLines(false);
        dumperOptions.setAllowUnicode(true);
        return new Yaml(dumperOptions);
    }

    private void writeSection(StringBuilder out, Map<String, Object> section, String parent, int indent, Yaml yaml) {
        String pad = " ".repeat(indent);
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            String path = parent.isEmpty() ? entry.getKey() : parent + "." + entry.getKey();
            String block = options.useComments() ? blockComments.get(path) : null;
            String side = options.useComments() ? sideComments.get(path) : null;
            boolean blank = blankLines.contains(path)
                    || (commentFormat == YamlCommentFormat.PRETTY && (indent == 0 || block != null));
            int length = out.length();
            if (blank && length > 0 && (length < 2 || out.charAt(length - 2) != '\n')) out.append('\n');
            if (block != null) {
                for (String line : block.split("\n", -1)) {
                    out.append(pad).append(line.isEmpty() ? "#" : "# " + line).append('\n');
                }
            }
            String sideText = side == null ? "" : " # " + side;

            if (entry.getValue() instanceof Map<?, ?> child && !child.isEmpty()) {
                out.append(pad).append(yaml.dump(entry.getKey()).trim()).append(':').append(sideText).append('\n');
                writeSection(out, castSection(child), path, indent + 2, yaml);
                continue;
            }
            String[] lines = yaml.dump(Collections.singletonMap(entry.getKey(), entry.getValue())).split("\n");
            for (int i = 0; i < lines.length; i++) {
                out.append(pad).append(lines[i]);
                if (i == 0 && (lines.length == 1 || lines[0].endsWith(":"))) out.append(sideText);
                out.append('\n');
            }
        }
    }

    /**
     * Reads the header (the comment lines above the first blank line at the top), the block comments above keys,
     * the side comments after keys and the blank lines before keys.
     */
    private void readComments(String text) {
        List<String> pending = new ArrayList<>();
        boolean pendingBlank = false;
        boolean keySeen = false;
        List<Integer> indents = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        int blockScalarIndent = -1;
        fileHeader.clear();

        for (String line : text.split("\r?\n", -1)) {
            String trimmed = line.strip();
            int indent = line.length() - line.stripLeading().length();
            if (blockScalarIndent >= 0) {
                if (trimmed.isEmpty() || indent > blockScalarIndent) continue;
                blockScalarIndent = -1;
            }
            if (trimmed.isEmpty()) {
                if (!keySeen && !pending.isEmpty()) {
                    if (!fileHeader.isEmpty()) fileHeader.add("");
                    fileHeader.addAll(pending);
                    pending.clear();
                }
                pendingBlank = true;
                continue;
            }
            if (trimmed.startsWith("#")) {
                pending.add(trimmed);
                continue;
            }
            int keyEnd = trimmed.equals("-") || trimmed.startsWith("- ") ? -1 : keyEnd(trimmed);
            if (keyEnd < 0) {
                pending.clear();
                pendingBlank = false;
                continue;
            }

            while (!indents.isEmpty() && indents.getLast() >= indent) {
                indents.removeLast();
                keys.removeLast();
            }
            String key = unquote(trimmed.substring(0, keyEnd).strip());
            String path = keys.isEmpty() ? key : String.join(".", keys) + "." + key;
            indents.add(indent);
            keys.add(key);
            keySeen = true;

            if (pendingBlank) blankLines.add(path);
            if (!pending.isEmpty()) {
                blockComments.put(path, String.join("\n", pending.stream().map(YamlConfig::commentText).toList()));
            }
            pending.clear();
            pendingBlank = false;

            String rest = trimmed.substring(keyEnd + 1);
            int commentStart = sideCommentStart(rest);
            if (commentStart >= 0) sideComments.put(path, commentText(rest.substring(commentStart)));
            String value = (commentStart >= 0 ? rest.substring(0, commentStart) : rest).strip();
            if (value.startsWith("|") || value.startsWith(">")) blockScalarIndent = indent;
        }
    }

    /**
     * @return the index of the ':' ending the key of a "key: value" line, or -1
     */
    private static int keyEnd(String line) {
        int from = 0;
        if (line.startsWith("'") || line.startsWith("\"")) {
            from = closingQuote(line, 0);
            if (from < 0) return -1;
        }
        for (int i = from; i < line.length(); i++) {
            if (line.charAt(i) == '#' && i > 0 && Character.isWhitespace(line.charAt(i - 1))) return -1;
            if (line.charAt(i) == ':' && (i + 1 == line.length() || Character.isWhitespace(line.charAt(i + 1)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the index of the '#' starting a side comment in the text after a key's ':', or -1
     */
    private static int sideCommentStart(String rest) {
        int start = rest.length() - rest.stripLeading().length();
        int from = start;
        if (rest.startsWith("'", start) || rest.startsWith("\"", start)) {
            from = closingQuote(rest, start);
            if (from < 0) return -1;
        }
        for (int i = from; i < rest.length(); i++) {
            if (rest.charAt(i) == '#' && (i == 0 || Character.isWhitespace(rest.charAt(i - 1)))) return i;
        }
        return -1;
    }

    /**
     * @return the index after the quote closing the quoted scalar that starts at start, or -1
     */
    private static int closingQuote(String text, int start) {
        char quote = text.charAt(start);
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote == '"' && c == '\\') {
                i++;
            } else if (c == quote) {
                if (quote == '\'' && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    private static String unquote(String key) {
        if (key.startsWith("'") || key.startsWith("\"")) {
            return String.valueOf(new Yaml().load(key));
        }
        return key;
    }

    private static String commentText(String comment) {
        String text = comment.substring(1);
        return text.startsWith(" ") ? text.substring(1) : text;
    }

    private static Map<String, Object> toSection(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map<?, ?> child ? toSection(child) : value));
        return section;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castSection(Object section) {
        return (Map<String, Object>) section;
    }

    private static void put(Map<String, Object> root, String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = castSection(child);
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            section.put(key, toSection(map));
        } else if (value instanceof List<?> list) {
            section.put(key, new ArrayList<>(list));
        } else {
            section.put(key, value);
        }
    }

    private static Object find(Map<String, Object> root, String path) {
        Object current = root;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) return null;
            current = castSection(current).get(part);
        }
        return current;
    }

    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object present = to.get(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                if (present == null) {
                    present = new LinkedHashMap<String, Object>();
                    to.put(entry.getKey(), present);
                }
                if (present instanceof Map) copyMissing(castSection(child), castSection(present));
            } else if (present == null) {
                to.put(entry.getKey(), entry.getValue() instanceof List<?> list ? new ArrayList<>(list) : entry.getValue());
            }
        }
    }
}
