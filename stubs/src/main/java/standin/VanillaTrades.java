// A stand-in trade table, not the game's: a couple of plain vanilla-like recipes per profession and level (the game
// rolls from larger pools). Format: COST1[+COST2]>RESULT, items as MATERIAL[:AMOUNT].
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.inventory.MerchantRecipe;

final class VanillaTrades {
    private static final int[] EXPERIENCE = {2, 10, 20, 30, 30};
    private static final String[] TABLE = {
        "ARMORER", "COAL:15>EMERALD, EMERALD:5>IRON_HELMET", "IRON_INGOT:4>EMERALD, EMERALD:9>IRON_CHESTPLATE", "LAVA_BUCKET>EMERALD",
        "DIAMOND>EMERALD", "EMERALD:13>DIAMOND_HELMET",
        "BUTCHER", "CHICKEN:14>EMERALD, EMERALD>COOKED_PORKCHOP:5", "COAL:15>EMERALD, EMERALD>COOKED_CHICKEN:8", "MUTTON:7>EMERALD",
        "DRIED_KELP_BLOCK:10>EMERALD", "SWEET_BERRIES:10>EMERALD",
        "CARTOGRAPHER", "PAPER:24>EMERALD, EMERALD:7>MAP", "GLASS_PANE:11>EMERALD", "COMPASS>EMERALD", "EMERALD:7>ITEM_FRAME",
        "EMERALD:8>GLOBE_BANNER_PATTERN",
        "CLERIC", "ROTTEN_FLESH:32>EMERALD, EMERALD>REDSTONE:2", "GOLD_INGOT:3>EMERALD, EMERALD>LAPIS_LAZULI", "RABBIT_FOOT:2>EMERALD",
        "SCUTE:4>EMERALD", "NETHER_WART:22>EMERALD, EMERALD:3>EXPERIENCE_BOTTLE",
        "FARMER", "WHEAT:20>EMERALD, EMERALD>BREAD:6", "PUMPKIN:6>EMERALD, EMERALD>PUMPKIN_PIE:4", "MELON:4>EMERALD, EMERALD:3>COOKIE:18",
        "EMERALD>CAKE", "EMERALD:3>GOLDEN_CARROT:3",
        "FISHERMAN", "STRING:20>EMERALD, COD:6+EMERALD>COOKED_COD:6", "COD:15>EMERALD, EMERALD:2>CAMPFIRE", "SALMON:13>EMERALD",
        "TROPICAL_FISH:6>EMERALD", "PUFFERFISH:4>EMERALD",
        "FLETCHER", "STICK:32>EMERALD, EMERALD>ARROW:16", "FLINT:26>EMERALD, EMERALD:2>BOW", "STRING:14>EMERALD", "FEATHER:24>EMERALD",
        "TRIPWIRE_HOOK:8>EMERALD",
        "LEATHERWORKER", "LEATHER:6>EMERALD, EMERALD:3>LEATHER_LEGGINGS", "FLINT:26>EMERALD, EMERALD:7>LEATHER_CHESTPLATE",
        "RABBIT_HIDE:9>EMERALD", "SCUTE:4>EMERALD", "EMERALD:6>SADDLE",
        "LIBRARIAN", "PAPER:24>EMERALD, EMERALD:9>BOOKSHELF", "BOOK:4>EMERALD, EMERALD>LANTERN", "INK_SAC:5>EMERALD, EMERALD>GLASS:4",
        "WRITABLE_BOOK:2>EMERALD, EMERALD:5>COMPASS", "EMERALD:20>NAME_TAG",
        "MASON", "CLAY_BALL:10>EMERALD, EMERALD>BRICK:10", "STONE:20>EMERALD, EMERALD>CHISELED_STONE_BRICKS:4", "GRANITE:16>EMERALD",
        "QUARTZ:12>EMERALD", "EMERALD>QUARTZ_BLOCK",
        "SHEPHERD", "WHITE_WOOL:18>EMERALD, EMERALD:2>SHEARS", "WHITE_DYE:12>EMERALD, EMERALD>WHITE_WOOL", "YELLOW_DYE:12>EMERALD",
        "BROWN_DYE:12>EMERALD", "EMERALD:2>PAINTING",
        "TOOLSMITH", "COAL:15>EMERALD, EMERALD>STONE_AXE", "IRON_INGOT:4>EMERALD, EMERALD:36>BELL", "FLINT:30>EMERALD", "DIAMOND>EMERALD",
        "EMERALD:13>DIAMOND_PICKAXE",
        "WEAPONSMITH", "COAL:15>EMERALD, EMERALD:3>IRON_AXE", "IRON_INGOT:4>EMERALD, EMERALD:36>BELL", "FLINT:24>EMERALD",
        "DIAMOND>EMERALD", "EMERALD:13>DIAMOND_SWORD",
        "WANDERING_TRADER", "EMERALD>FERN, EMERALD:5>BLUE_ICE",
    };

    private VanillaTrades() {
    }

    /** New recipes a villager of this profession gains at this level (profession null: a wandering trader, level ignored). */
    static List<MerchantRecipe> forLevel(Profession profession, int level) {
        String key = profession == null ? "WANDERING_TRADER" : profession.name();
        List<MerchantRecipe> recipes = new ArrayList<>();
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i].equals(key)) {
                // A wandering trader always gets the same single row after its name, while the
                // game draws its trades at random.
                int row = profession == null ? i + 1 : i + level;
                for (String trade : TABLE[row].split(", ")) {
                    recipes.add(recipe(trade, profession == null ? 12 : level == 1 ? 16 : 12, profession == null ? 1 : EXPERIENCE[level - 1]));
                }
            }
        }
        return recipes;
    }

    private static MerchantRecipe recipe(String trade, int maxUses, int experience) {
        String[] parts = trade.split(">");
        MerchantRecipe recipe = new MerchantRecipe(StandinServer.item(parts[1]), 0, maxUses, true, experience, 0.05F);
        for (String cost : parts[0].split("\\+")) {
            recipe.addIngredient(StandinServer.item(cost));
        }
        return recipe;
    }
}
