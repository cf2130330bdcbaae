/*
 * Runs the same trade-time checks in both server modes by passing paper to start. Each test writes
 * config with configure, opens a farmer's window, and trades through server.trade, which reports
 * "traded" or "cancelled". Refusals are checked through the last chat line the player saw. Trades
 * are found by result name, so the tests do not depend on recipe order.
 */
package me.dalriria.tradeManager;

import static me.dalriria.tradeManager.VillagerTest.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Villager.Profession;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Merchant;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandinPlayer;
import standin.StandinVillager;

/** Trade-time rules, as Spigot (LegacyTradeListener) and as Paper (PaperTradeListener). */
class TradeRulesTest extends ServerTest {

    /** A diamond with a 60-second cooldown and gold with a per-player limit of 2. */
    private static final List<String> COOLDOWN_AND_LIMIT_TRADES = List.of(
            line("EMERALD:1->EMPTY_SLOT->DIAMOND:1", 100, 5, 60, "NOVICE", 0, 0, 0),
            line("EMERALD:2->EMPTY_SLOT->GOLD_INGOT:1", 100, 5, 0, "NOVICE", 0, 2, 0));

    /**
     * Returns the first recipe whose result material has the given name and fails the test if none
     * does; custom and vanilla trades share one list.
     */
    private static int index(Merchant merchant, String result) {
        for (int i = 0; i < merchant.getRecipeCount(); i++) {
            if (merchant.getRecipe(i).getResult().getType().name().equals(result)) return i;
        }
        throw new AssertionError("no trade for " + result);
    }

    /**
     * The override gives emerald-result trades a cooldown, so the wheat trade is refused on its
     * second try. The gold limit of 2 allows two trades and refuses the third with 2/2.
     */
    @ParameterizedTest(name = "paper={0}")
    @ValueSource(booleans = {false, true})
    void cooldownLimitAndDisplayedDisabledTradesAreRefused(boolean paper) throws Exception {
        start(paper);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", COOLDOWN_AND_LIMIT_TRADES);
        configure("config.yml", "Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6"));
        configure("vanilla-override.yml", "Villager-Trade-Stock.Farmer.Overrides",
                List.of("EMPTY_SLOT->EMPTY_SLOT->EMERALD:1->0->0->30->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD"));
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        server.rightClick(steve, farmer);
        server.give(steve, "EMERALD:20");
        server.give(steve, "WHEAT:40");

        assertEquals("traded", server.trade(steve, index(farmer, "DIAMOND")));
        assertEquals("cancelled", server.trade(steve, index(farmer, "DIAMOND")));
        // The remaining time may read 59 or 60 seconds depending on timing, so both are accepted.
        assertTrue(lastMessage(steve).matches("TradeManager » This trade is currently on cooldown for another (59|60) seconds."), lastMessage(steve));
        assertEquals("traded", server.trade(steve, index(farmer, "EMERALD")));
        assertEquals("cancelled", server.trade(steve, index(farmer, "EMERALD")));
        assertTrue(lastMessage(steve).contains("cooldown"), lastMessage(steve));

        assertEquals("traded", server.trade(steve, index(farmer, "GOLD_INGOT")));
        assertEquals("traded", server.trade(steve, index(farmer, "GOLD_INGOT")));
        assertEquals("cancelled", server.trade(steve, index(farmer, "GOLD_INGOT")));
        assertEquals("TradeManager » You've hit the trade limit for this trade (2/2)", lastMessage(steve));

        // Bread stays in the offer list but buying it is cancelled with the default message; after
        // a Disabled-Messages entry is set, that text replaces the default.
        assertEquals("cancelled", server.trade(steve, index(farmer, "BREAD")));
        assertEquals("TradeManager » This trade is currently disabled.", lastMessage(steve));
        configure("config.yml", "Villager-Trades.Farmer.Disabled-Messages", List.of("No bread today."));
        assertEquals("cancelled", server.trade(steve, index(farmer, "BREAD")));
        assertEquals("TradeManager » No bread today.", lastMessage(steve));
    }

    /**
     * Four emeralds buy gold twice at 2 each in one shift-click, and both trades count: uses reach
     * 2, and a later single trade hits the 2/2 limit. The diamond shift-click gets at most one
     * trade through before the cooldown stops it.
     */
    @ParameterizedTest(name = "paper={0}")
    @ValueSource(booleans = {false, true})
    void aShiftClickCountsEachTradeItTakes(boolean paper) throws Exception {
        start(paper);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", COOLDOWN_AND_LIMIT_TRADES);
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        server.rightClick(steve, farmer);
        server.give(steve, "EMERALD:4");
        assertEquals("traded", server.trade(steve, index(farmer, "GOLD_INGOT"), true));
        assertEquals(2, farmer.getRecipe(index(farmer, "GOLD_INGOT")).getUses());

        server.give(steve, "EMERALD:3");
        server.trade(steve, index(farmer, "DIAMOND"), true);
        assertTrue(farmer.getRecipe(index(farmer, "DIAMOND")).getUses() <= 1, "the cooldown lets one trade through");
        assertEquals("cancelled", server.trade(steve, index(farmer, "GOLD_INGOT")));
        assertEquals("TradeManager » You've hit the trade limit for this trade (2/2)", lastMessage(steve));
    }

    /**
     * At time 20000 the emerald trade is refused with the time-of-day message. At 1000 the money
     * trade is cancelled in the merchant window, and a purchase menu opens instead; clicking its
     * slot 12 ends in the money-disabled message.
     */
    @ParameterizedTest(name = "paper={0}")
    @ValueSource(booleans = {false, true})
    void closedHoursAndMoneyTradesAreRefused(boolean paper) throws Exception {
        start(paper);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(line("MONEY:50->EMPTY_SLOT->NAME_TAG:1", 100, 5, 0, "NOVICE", 0, 0, 0)));
        configure("config.yml", "General-Settings.Restricted-Trading-Hours.Enabled", true);
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        server.give(steve, "WHEAT:20");
        server.setTime(20000);
        assertTrue(server.rightClick(steve, farmer));
        assertEquals("cancelled", server.trade(steve, index(farmer, "EMERALD")));
        assertEquals("TradeManager » Trading is disabled during this time of day.", lastMessage(steve));

        server.setTime(1000);
        assertEquals("cancelled", server.trade(steve, index(farmer, "NAME_TAG")));
        // The purchase menu is checked only after one tick.
        server.tick(1);
        assertEquals(List.of("[Steve] sees \"◆ Purchase for $50? ◆\" (CHEST, 18 slots)"), server.viewLines(steve).subList(0, 1));
        server.click(steve, 12, ClickType.LEFT);
        assertEquals("TradeManager » Money related trades are currently disabled.", lastMessage(steve));
    }
}
