/*
 * Checks how custom trade lines, overrides and disabled lines shape villager offers. Config is
 * written through configure, which reloads, and then the recipes of freshly spawned or opened
 * villagers are read. VillagerTest's line helper builds one config line, and its offers helper
 * renders each recipe as text such as "EMERALD x5 + BOOK x2 -> DIAMOND x3, 0/5". Random rolls are
 * checked by repeating spawns and matching patterns that accept every allowed outcome.
 */
package me.dalriria.tradeManager;

import static me.dalriria.tradeManager.VillagerTest.line;
import static me.dalriria.tradeManager.VillagerTest.offers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinVillager;

/** The rules under what villagers offer (item tokens, selection modes, overrides, disabled lines), through config lines and the recipes they give. */
class TokenRulesTest extends ServerTest {

    @Test
    void itemTokensParseAndRollAsTheConfigSays() throws Exception {
        start(false);
        // NOVICE is raised to 10 so that all five lines can be offered; the first five offers are
        // then sorted so each can be checked by position.
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades-Per-Level.NOVICE", 10);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(
                line("EMERALD:5->BOOK:2->DIAMOND{amount=2-3}:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:16->EMPTY_SLOT->BOW{enchants=POWER(100%):2,PUNCH(0%):1,UNBREAKING:3}:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:20->EMPTY_SLOT->ENCHANTED_BOOK{enchants=POWER(0%):1,PUNCH(1%):2}:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:9->EMPTY_SLOT->IRON_SHOVEL{enchants=EFFICIENCY(0):1,UNBREAKING(5):1-3}:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("MONEY:7->EMPTY_SLOT->COMPASS:2", 100, 5, 0, "NOVICE", 0, 0, 0)));
        for (int i = 0; i < 4; i++) {
            List<String> offers = offers(server.spawnVillager(Profession.FARMER, 1)).subList(0, 5).stream().sorted().toList();
            assertEquals(5, offers.stream().filter(o -> o.endsWith(", 0/5")).count(), offers.toString());
            // The bow expects POWER(100%) present, PUNCH(0%) absent and UNBREAKING without a
            // chance present; either enchant order is accepted.
            assertTrue(offers.get(0).matches("EMERALD x16 -> BOW x1 \\{(power 2, unbreaking 3|unbreaking 3, power 2)}, 0/5"), offers.get(0));
            // In every round the book shows only punch 2.
            assertEquals("EMERALD x20 -> ENCHANTED_BOOK x1 {punch 2}, 0/5", offers.get(1));
            // amount=2-3 rolls the result count, so both x2 and x3 are accepted.
            assertTrue(offers.get(2).matches("EMERALD x5 \\+ BOOK x2 -> DIAMOND x[23], 0/5"), offers.get(2));
            // EFFICIENCY(0) never appears, and the unbreaking level falls within the 1-3 range.
            assertTrue(offers.get(3).matches("EMERALD x9 -> IRON_SHOVEL x1 \\{unbreaking [123]}, 0/5"), offers.get(3));
            // A MONEY cost shows as one PAPER named with the amount: MONEY:7 gives PAPER x1 "MONEY
            // $7".
            assertEquals("PAPER x1 \"MONEY $7\" -> COMPASS x2, 0/5", offers.get(4));
        }
    }

    /**
     * In the default mode the farmer draws exactly two distinct results and never the weight-0
     * clock. In WEIGHTED mode the mason, with the clock at weight 0 and the diamond at 5, gets
     * only the diamond.
     */
    @Test
    void selectionModesDrawByWeightUpToThePerLevelCount() throws Exception {
        start(false);
        String clock = line("EMERALD:1->EMPTY_SLOT->CLOCK:1", 0, 5, 0, "NOVICE", 0, 0, 0);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(clock, line("EMERALD:1->EMPTY_SLOT->DIAMOND:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:1->EMPTY_SLOT->NAME_TAG:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:1->EMPTY_SLOT->COMPASS:1", 100, 5, 0, "NOVICE", 0, 0, 0)));
        configure("config.yml", "Villager-Trades.Mason.Custom-Trades", List.of(clock, line("EMERALD:1->EMPTY_SLOT->DIAMOND:1", 5, 5, 0, "NOVICE", 0, 0, 0)));
        configure("config.yml", "Villager-Trades.Mason.Custom-Trade-Selection-Mode", "WEIGHTED");
        for (int i = 0; i < 5; i++) {
            List<String> percent = customResults(server.spawnVillager(Profession.FARMER, 1));
            assertEquals(2, percent.size(), percent.toString());
            assertTrue(!percent.contains("CLOCK") && percent.stream().distinct().count() == 2, percent.toString());
            assertEquals(List.of("DIAMOND"), customResults(server.spawnVillager(Profession.MASON, 1)));
        }
    }

    /**
     * Keeps only the result names used by the custom lines, so the villager's vanilla trades are
     * ignored.
     */
    private static List<String> customResults(StandinVillager villager) {
        return villager.getRecipes().stream().map(r -> r.getResult().getType().name())
                .filter(List.of("CLOCK", "DIAMOND", "NAME_TAG", "COMPASS")::contains).toList();
    }

    /**
     * One override matches any emerald result; the wheat and melon lines also match their exact
     * cost. Wheat's exact max stock of 3 beats the result-only 7. The pumpkin trade has no exact
     * line and takes 7. No melon trade is offered, so its 9 is unused. Trades without an override
     * get the global default of 11.
     */
    @Test
    void exactOverrideLinesWinOverResultOnlyLines() throws Exception {
        start(false);
        configure("vanilla-override.yml", "Villager-Trade-Stock.Farmer.Overrides", List.of(
                "EMPTY_SLOT->EMPTY_SLOT->EMERALD:1->0->7->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD",
                "WHEAT:20->EMPTY_SLOT->EMERALD:1->0->3->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD",
                "MELON:4->EMPTY_SLOT->EMERALD:1->0->9->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD"));
        configure("global-defaults.yml", "Vanilla-Trades.Default-Value.Maxstock", 11);
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 2);
        server.rightClick(steve, farmer);
        assertEquals(List.of("WHEAT x20 -> EMERALD x1, 0/3", "EMERALD x1 -> BREAD x6, 0/11", "PUMPKIN x6 -> EMERALD x1, 0/7",
                "EMERALD x1 -> PUMPKIN_PIE x4, 0/11"), offers(farmer));
    }

    /**
     * With disabled items hidden, opening the librarian applies the disabled lines to its recipes:
     * an enchant line strips only matching enchants, and a cost line removes a trade whose costs
     * match.
     */
    @Test
    void hiddenDisabledLinesStripEnchantsOrRemoveTrades() throws Exception {
        start(false);
        configure("config.yml", "General-Settings.Display-Disabled-Items-For-Traders.Enabled", false);
        configure("config.yml", "Villager-Trades.Librarian.Disabled-Trades", List.of(
                "EMPTY_SLOT->EMPTY_SLOT->ENCHANTED_BOOK{enchants=POWER:1-3}:1",
                "EMPTY_SLOT->EMPTY_SLOT->BOW{enchants=PUNCH:1}:1",
                "EMPTY_SLOT->EMPTY_SLOT->IRON_SHOVEL{enchants=ALL}:1",
                "EMPTY_SLOT->EMPTY_SLOT->DIAMOND_SWORD{enchants=SHARPNESS:5}:1",
                "EMERALD:1->EMPTY_SLOT->BOOKSHELF:1",
                "EMERALD:1->EMPTY_SLOT->LANTERN:1"));
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager librarian = server.spawnVillager(Profession.LIBRARIAN, 1);
        // Replaces the spawned recipes with six known ones, each costing one emerald with a max of
        // 12 uses.
        librarian.setRecipes(List.of(recipe(Material.ENCHANTED_BOOK, Enchantment.ARROW_DAMAGE, 2, null, 0),
                recipe(Material.BOW, Enchantment.ARROW_DAMAGE, 3, Enchantment.ARROW_KNOCKBACK, 1),
                recipe(Material.IRON_SHOVEL, Enchantment.DIG_SPEED, 2, Enchantment.DURABILITY, 1),
                recipe(Material.DIAMOND_SWORD, Enchantment.DAMAGE_ALL, 4, null, 0),
                recipe(Material.BOOKSHELF, null, 0, null, 0),
                recipe(Material.LANTERN, null, 0, null, 0)));
        // Adds a book as a second cost, so the lantern no longer matches its disabled line, whose
        // second cost is EMPTY_SLOT.
        librarian.getRecipe(5).addIngredient(new ItemStack(Material.BOOK));
        server.rightClick(steve, librarian);
        // Trace: the book's only enchant, power 2, falls within 1-3 and the book trade goes. The
        // bow loses punch 1 and keeps power 3. ALL strips both shovel enchants but keeps the
        // trade. Sharpness 4 does not match SHARPNESS:5, so the sword stays. The bookshelf matches
        // exactly and is removed.
        assertEquals(List.of("EMERALD x1 -> BOW x1 {power 3}, 0/12", "EMERALD x1 -> IRON_SHOVEL x1, 0/12",
                "EMERALD x1 -> DIAMOND_SWORD x1 {sharpness 4}, 0/12", "EMERALD x1 + BOOK x1 -> LANTERN x1, 0/12"), offers(librarian));
    }

    /**
     * An enchanted book gets its first enchant as a stored enchant, and other items get it
     * directly; the true flag skips level limits. The second enchant always goes on directly.
     */
    private static MerchantRecipe recipe(Material result, Enchantment first, int firstLevel, Enchantment second, int secondLevel) {
        ItemStack item = new ItemStack(result);
        ItemMeta meta = item.getItemMeta();
        if (first != null && meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(first, firstLevel, true);
        else if (first != null) meta.addEnchant(first, firstLevel, true);
        if (second != null) meta.addEnchant(second, secondLevel, true);
        item.setItemMeta(meta);
        MerchantRecipe recipe = new MerchantRecipe(item, 12);
        recipe.addIngredient(new ItemStack(Material.EMERALD));
        return recipe;
    }
}
