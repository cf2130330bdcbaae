// Stand-in for org.bukkit.Material: the materials the plug-in, its libraries, its config examples and the stand-in's
// vanilla trade table name (not the full game list).
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material implements Keyed {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRANITE, DIRT, GLASS, GLASS_PANE, WHITE_WOOL, CHEST, BARREL, BOOKSHELF, LANTERN,
    CAMPFIRE, BELL, ANVIL, BEACON, BLAST_FURNACE, BREWING_STAND, CARTOGRAPHY_TABLE, CAULDRON, COMPOSTER,
    DAYLIGHT_DETECTOR, FLETCHING_TABLE, GRINDSTONE, LECTERN, LOOM, SMITHING_TABLE, SMOKER, STONECUTTER, SPAWNER,
    BARRIER, LARGE_FERN, FERN, BLUE_ICE, PUMPKIN, MELON, DRIED_KELP_BLOCK, CHISELED_STONE_BRICKS, QUARTZ_BLOCK,
    GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, EMERALD, DIAMOND, COAL, IRON_INGOT,
    GOLD_INGOT, REDSTONE, LAPIS_LAZULI, QUARTZ, CLAY_BALL, BRICK, STICK, FLINT, FEATHER, STRING, LEATHER, RABBIT_HIDE,
    RABBIT_FOOT, SCUTE, NETHER_WART, NETHER_STAR, PAPER, BOOK, INK_SAC, WHEAT, BREAD, PUMPKIN_PIE, COOKIE,
    GOLDEN_CARROT, CHICKEN, COOKED_CHICKEN, COOKED_PORKCHOP, MUTTON, SWEET_BERRIES, ROTTEN_FLESH, COD, COOKED_COD,
    SALMON, TROPICAL_FISH, PUFFERFISH, ARROW, TRIPWIRE_HOOK, MAP, ITEM_FRAME, PAINTING, COMPASS, CLOCK,
    EXPERIENCE_BOTTLE, WHITE_DYE, YELLOW_DYE, BROWN_DYE, CYAN_DYE, LIME_DYE, RED_DYE, FIREWORK_ROCKET, FIREWORK_STAR,
    PLAYER_HEAD, ZOMBIE_HEAD, NAME_TAG, VILLAGER_SPAWN_EGG, WANDERING_TRADER_SPAWN_EGG, WHITE_BANNER(16),
    BLUE_BANNER(16), ARMOR_STAND(16), WRITTEN_BOOK(16), ENCHANTED_BOOK(1), WRITABLE_BOOK(1), GLOBE_BANNER_PATTERN(1),
    BOW(1), SHEARS(1), SADDLE(1), CAKE(1), LAVA_BUCKET(1), SPYGLASS(1), SHIELD(1), IRON_SHOVEL(1), STONE_AXE(1),
    IRON_AXE(1), DIAMOND_PICKAXE(1), DIAMOND_SWORD(1), IRON_HELMET(1), IRON_CHESTPLATE(1), DIAMOND_HELMET(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1);

    /**
     * Game names that are not declared here give null from getMaterial and matchMaterial, where
     * Bukkit finds them.
     */
    private static final Map<String, Material> BY_NAME = new HashMap<>();
    private final int maxStack;

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static Material getMaterial(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    /**
     * A null name gives null here, while Bukkit's matchMaterial throws IllegalArgumentException.
     */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
