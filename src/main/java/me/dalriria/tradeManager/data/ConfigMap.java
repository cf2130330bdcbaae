/*
 * Holds settings as untyped values in a string-keyed HashMap; each typed getter casts on read, so
 * a value stored under a different type makes that getter throw ClassCastException.
 */
package me.dalriria.tradeManager.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConfigMap {
    private HashMap<String, Object> values = new HashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public Integer getInteger(String key) {
        return (Integer) values.get(key);
    }

    public int getInt(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    /**
     * An absent key gives true rather than null.
     */
    public Boolean getBoolean(String key) {
        return (Boolean) values.getOrDefault(key, true);
    }

    /**
     * Only the first element is type-checked; a non-list, an empty list or a list starting with a
     * non-String all give an empty list.
     */
    public List<String> getStringList(String key) {
        Object value = values.get(key);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (!list.isEmpty() && list.getFirst() instanceof String) {
                return (List<String>) list;
            }
        }
        return Collections.emptyList();
    }
}
