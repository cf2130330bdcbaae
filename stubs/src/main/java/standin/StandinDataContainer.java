// Stand-in for CraftBukkit's persistent data container: typed values kept as their primitive type.
package standin;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandinDataContainer implements PersistentDataContainer, Serializable {
    private static final PersistentDataAdapterContext CONTEXT = StandinDataContainer::new;
    /**
     * Values are held as the Java objects that toPrimitive returns rather than as NBT tags as in
     * CraftBukkit, so array values are compared with deepEquals in equals and printed through
     * deepToString.
     */
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandinDataContainer() {
    }

    public StandinDataContainer(StandinDataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(type.toPrimitive(value, CONTEXT), "value"));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store "
                    + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), CONTEXT);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandinDataContainer other) || !values.keySet().equals(other.values.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            if (!Objects.deepEquals(e.getValue(), other.values.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("{");
        values.forEach((k, v) -> s.append(s.length() > 1 ? ", " : "").append(k).append('=')
                .append(v.getClass().isArray() ? Arrays.deepToString(new Object[]{v}) : v));
        return s.append('}').toString();
    }
}
