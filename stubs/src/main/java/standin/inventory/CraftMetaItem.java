// Stand-in for CraftBukkit's CraftMetaItem: as in 1.20.4 the fields displayName and lore hold JSON text components
// (TriumphGUI writes them by reflection); the API reads and writes legacy '§' strings. With the enchanted-book and banner
// metas and the item factory.
package standin.inventory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandinDataContainer;

/**
 * Keeps item meta in memory; the name and lore are stored as JSON text and turned back into legacy
 * strings on read, while the factory hands out three meta classes where CraftItemFactory has many.
 */
public class CraftMetaItem implements ItemMeta, Serializable {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[][] FORMATS = {{"bold", "l"}, {"italic", "o"}, {"underlined", "n"}, {"strikethrough", "m"}, {"obfuscated", "k"}};
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandinDataContainer persistentDataContainer = new StandinDataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : fromJson(displayName);
    }

    @Override
    public void setDisplayName(String name) {
        // CraftBukkit parses '§' codes into colour and format fields of the component; here the
        // name is stored as one plain JSON string instead, so the codes stay inside the text and
        // come back unchanged from getDisplayName.
        displayName = name == null || name.isEmpty() ? null : GSON.toJson(name);
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(CraftMetaItem::fromJson).toList());
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore.stream().map(line -> GSON.toJson(line == null ? "" : line)).toList());
    }

    /** A JSON text component as a legacy string, the way CraftChatMessage.fromComponent writes it. */
    static String fromJson(String json) {
        StringBuilder out = new StringBuilder();
        append(JsonParser.parseString(json), null, new boolean[FORMATS.length], out, new boolean[1]);
        return out.toString();
    }

    private static void append(JsonElement element, String color, boolean[] formats, StringBuilder out, boolean[] hadFormat) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(part -> append(part, color, formats, out, hadFormat));
            return;
        }
        JsonObject component = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        // A translate key is written as it stands, while CraftChatMessage writes the text the
        // server's language gives for it.
        String text = element.isJsonPrimitive() ? element.getAsString() : component.has("text") ? component.get("text").getAsString()
                : component.has("translate") ? component.get("translate").getAsString() : "";
        String partColor = component.has("color") ? component.get("color").getAsString() : color;
        boolean[] partFormats = formats.clone();
        for (int i = 0; i < FORMATS.length; i++) {
            if (component.has(FORMATS[i][0])) {
                partFormats[i] = component.get(FORMATS[i][0]).getAsBoolean();
            }
        }
        if (!text.isEmpty()) {
            // Hex colours such as "#ff0000" count as no colour here and are dropped, while
            // CraftChatMessage writes them as a §x sequence.
            ChatColor chatColor = partColor == null || partColor.startsWith("#") ? null : ChatColor.valueOf(partColor.toUpperCase(Locale.ROOT));
            if (chatColor != null) {
                out.append(chatColor);
                hadFormat[0] = true;
            } else if (hadFormat[0]) {
                out.append(ChatColor.RESET);
                hadFormat[0] = false;
            }
            for (int i = 0; i < FORMATS.length; i++) {
                if (partFormats[i]) {
                    out.append(ChatColor.COLOR_CHAR).append(FORMATS[i][1]);
                    hadFormat[0] = true;
                }
            }
            out.append(text);
        }
        if (component.has("extra")) {
            component.getAsJsonArray("extra").forEach(part -> append(part, partColor, partFormats, out, hadFormat));
        }
    }

    @Override
    public boolean hasEnchants() {
        return !enchantments.isEmpty();
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchantments.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        return putEnchant(enchantments, ench, level, ignoreRestrictions);
    }

    static boolean putEnchant(Map<Enchantment, Integer> map, Enchantment ench, int level, boolean ignoreRestrictions) {
        if (!ignoreRestrictions && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = map.put(Objects.requireNonNull(ench, "Enchantment cannot be null"), level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public StandinDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    boolean isEmpty() {
        return displayName == null && lore == null && enchantments.isEmpty() && flags.isEmpty() && persistentDataContainer.isEmpty();
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchantments = new LinkedHashMap<>(enchantments);
            clone.flags = EnumSet.copyOf(flags);
            clone.persistentDataContainer = new StandinDataContainer(persistentDataContainer);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem m && m.getClass() == getClass() && Objects.equals(getDisplayName(), m.getDisplayName())
                && Objects.equals(getLore(), m.getLore()) && enchantments.equals(m.enchantments) && flags.equals(m.flags)
                && persistentDataContainer.equals(m.persistentDataContainer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDisplayName(), getLore(), enchantments, flags);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + getDisplayName() + ", lore=" + getLore() + ", enchants=" + enchantments + ", flags=" + flags
                + ", pdc=" + persistentDataContainer + "}";
    }

    /** The meta of ENCHANTED_BOOK: stored enchantments take part in equality; applied ones are separate. */
    public static class Book extends CraftMetaItem implements EnchantmentStorageMeta {
        private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override
        public boolean hasStoredEnchants() {
            return !stored.isEmpty();
        }

        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
        }

        @Override
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            return putEnchant(stored, ench, level, ignoreLevelRestriction);
        }

        @Override
        public boolean removeStoredEnchant(Enchantment ench) {
            return stored.remove(ench) != null;
        }

        @Override
        boolean isEmpty() {
            return super.isEmpty() && stored.isEmpty();
        }

        @Override
        public Book clone() {
            Book clone = (Book) super.clone();
            clone.stored = new LinkedHashMap<>(stored);
            return clone;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && stored.equals(((Book) o).stored);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + stored.hashCode();
        }

        @Override
        public String toString() {
            return super.toString() + "{stored=" + stored + "}";
        }
    }

    /** The meta of every *_BANNER: an ordered list of patterns. */
    public static class Banner extends CraftMetaItem implements BannerMeta {
        private List<Pattern> patterns = new ArrayList<>();

        @Override
        public void addPattern(Pattern pattern) {
            patterns.add(pattern);
        }

        @Override
        boolean isEmpty() {
            return super.isEmpty() && patterns.isEmpty();
        }

        @Override
        public Banner clone() {
            Banner clone = (Banner) super.clone();
            clone.patterns = new ArrayList<>(patterns);
            return clone;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && patterns.equals(((Banner) o).patterns);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + patterns.hashCode();
        }
    }

    /** Stand-in for CraftItemFactory: the meta class per material; no meta equals an empty meta. */
    public static class Factory implements ItemFactory {
        @Override
        public ItemMeta getItemMeta(Material material) {
            if (material == null || material.isAir()) {
                return null;
            }
            if (material == Material.ENCHANTED_BOOK) {
                return new Book();
            }
            // Only ENCHANTED_BOOK and names ending in _BANNER get a meta subclass; every other
            // material, skulls and potions included, gets the plain meta where CraftItemFactory
            // gives a dedicated one.
            return material.name().endsWith("_BANNER") ? new Banner() : new CraftMetaItem();
        }

        @Override
        public boolean equals(ItemMeta meta1, ItemMeta meta2) {
            if (meta1 == meta2) {
                return true;
            }
            if (meta1 == null || meta2 == null) {
                // A meta of another class fails here with ClassCastException, where
                // CraftItemFactory rejects it with IllegalArgumentException.
                return ((CraftMetaItem) (meta1 == null ? meta2 : meta1)).isEmpty();
            }
            return meta1.equals(meta2);
        }
    }
}
