/*
 * Runs the plug-in's villager handling on a test server: each test starts the server, writes
 * config keys with configure, spawns villagers or players and then right-clicks, levels up,
 * employs, trades or advances ticks. It then checks the resulting offers, sounds, messages,
 * particles and use counts. Offers are compared as plain text built by offers, and custom trade
 * lines are built by line, so one string holds a trade's costs, result and uses.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinServer;
import standin.StandinVillager;

/** What happens at villagers: right-click, level-up, spawns, the stock-reset and restock timers. */
class VillagerTest extends ServerTest {

    /** A custom trade line of the config's format: costs and result, weight, max uses, cooldown, level, exp, limit, restock. */
    static String line(String items, int weight, int maxUses, int cooldown, String level, int exp, int limit, int restock) {
        // Every line gets the same five trailing fields, so a test sets only the named ones; for
        // example line("EMERALD:3->EMPTY_SLOT->NAME_TAG:1", 100, 4, 0, "NOVICE", 0, 0, 0) ends
        // "...->NOVICE->0->0->0->ALL->ANY->ANY->0->600".
        return items + "->" + weight + "->" + maxUses + "->" + cooldown + "->" + level + "->" + exp + "->" + limit + "->" + restock
                + "->ALL->ANY->ANY->0->600";
    }

    /** The merchant's offers as the console prints them, without the index. */
    static List<String> offers(Merchant merchant) {
        // Cuts everything up to and including the first ": ", so a line such as "1: EMERALD x1 ->
        // BREAD x6, 0/16" is compared as "EMERALD x1 -> BREAD x6, 0/16".
        return StandinServer.recipeLines(merchant).stream().map(l -> l.substring(l.indexOf(": ") + 2)).toList();
    }

    @Test
    void rightClickAppliesOverridesAndHidesDisabledAndNonCustomTrades() throws Exception {
        start(false);
        // Max Uses 3 applies; Minimum Cost 30, Price Multiplier, Experience and the DIAMOND currency are premium
        configure("vanilla-override.yml", "Villager-Trade-Stock.Farmer.Overrides",
                List.of("WHEAT:20->EMPTY_SLOT->EMERALD:1->30->3->0->2.0->9->0->0->ALL->ANY->ANY->0->600->DIAMOND->EMERALD"));
        // This farmer offer is disabled, and with display of disabled items turned off on the next
        // line it must be missing from the farmer's list rather than shown.
        configure("config.yml", "Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->PUMPKIN_PIE:4"));
        configure("config.yml", "General-Settings.Display-Disabled-Items-For-Traders.Enabled", false);
        configure("config.yml", "Villager-Trades.Mason.Custom-Trades", List.of(line("EMERALD:3->EMPTY_SLOT->NAME_TAG:1", 100, 4, 0, "NOVICE", 0, 0, 0)));
        configure("config.yml", "Villager-Trades.Mason.Only-Display-Custom-Trades", true);
        StandinPlayer steve = server.join("Steve", true);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 2);
        StandinVillager mason = server.spawnVillager(Profession.MASON, 1);

        // A true result means the click went through and the trade window opened, as the refusal
        // case in the next test shows by returning false.
        assertTrue(server.rightClick(steve, farmer));
        // The wheat trade shows 0/3 from the override's Max Uses, and no pumpkin pie trade appears
        // because it is disabled and hidden.
        assertEquals(List.of("WHEAT x20 -> EMERALD x1, 0/3", "EMERALD x1 -> BREAD x6, 0/16", "PUMPKIN x6 -> EMERALD x1, 0/12"), offers(farmer));
        assertEquals(0.05f, farmer.getRecipe(0).getPriceMultiplier());
        assertEquals(2, farmer.getRecipe(0).getVillagerExperience());
        assertTrue(server.rightClick(steve, mason));
        // Only the configured name-tag trade is left, since the mason is set to show custom trades
        // only.
        assertEquals(List.of("EMERALD x3 -> NAME_TAG x1, 0/4"), offers(mason));
    }

    @Test
    void closedTradingHoursKeepTheWindowShut() throws Exception {
        start(false);
        configure("config.yml", "General-Settings.Restricted-Trading-Hours.Enabled", true);
        configure("config.yml", "General-Settings.Restricted-Trading-Hours.Time", "1000-12000");
        configure("config.yml", "General-Settings.Restricted-Trading-Hours.Prevent-Trade-Window.Enabled", true);
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        StandinVillager jobless = server.spawnVillager(Profession.NONE, 1);

        // 13000 lies past the 12000 end of the allowed hours, so the farmer refuses with a head
        // shake, a villager-no sound and a chat message.
        server.setTime(13000);
        assertFalse(server.rightClick(steve, farmer));
        assertEquals(1, farmer.getHeadShakes());
        assertEquals(List.of(Sound.ENTITY_VILLAGER_NO), steve.getSounds());
        assertEquals("TradeManager » Trading is disabled during this time of day.", lastMessage(steve));
        // A villager without a profession is not held to the trading hours.
        assertTrue(server.rightClick(steve, jobless));
        // 12000 is the last allowed tick and is accepted, so the end of the range counts as open.
        server.setTime(12000);
        assertTrue(server.rightClick(steve, farmer));
        assertTrue(steve.hasOpenWindow());
    }

    @Test
    void levelUpsAddTheLevelsCustomTradesOnce() throws Exception {
        start(false);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(
                line("EMERALD:5->EMPTY_SLOT->DIAMOND:1", 100, 5, 0, "NOVICE", 0, 0, 0),
                line("EMERALD:7->BOOK:1->NAME_TAG:1", 100, 3, 0, "APPRENTICE", 15, 0, 0)));
        configure("config.yml", "Villager-Trades.Wandering-Trader.Custom-Trades", List.of(line("EMERALD:2->EMPTY_SLOT->CLOCK:1", 100, 6, 0, "MASTER", 0, 0, 0)));
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        // At level 1 only the NOVICE custom trade is present; the APPRENTICE name-tag trade must
        // not appear yet.
        assertTrue(offers(farmer).contains("EMERALD x5 -> DIAMOND x1, 0/5"));
        assertFalse(offers(farmer).toString().contains("NAME_TAG"));

        // Two level-ups must not add the NOVICE trade again, and must add the APPRENTICE trade
        // exactly once, which the counts below check.
        server.levelUp(farmer);
        server.levelUp(farmer);
        List<String> offers = offers(farmer);
        assertEquals(1, offers.stream().filter(o -> o.equals("EMERALD x5 -> DIAMOND x1, 0/5")).count(), offers.toString());
        assertEquals(1, offers.stream().filter(o -> o.equals("EMERALD x7 + BOOK x1 -> NAME_TAG x1, 0/3")).count(), offers.toString());
        // The recipe is looked up by its result, not by index, so the check does not depend on
        // where the plug-in placed it; it must carry the configured experience of 15 and a custom
        // trade id tag.
        MerchantRecipe nameTag = farmer.getRecipes().stream().filter(r -> r.getResult().getType().name().equals("NAME_TAG")).findFirst().orElseThrow();
        assertEquals(15, nameTag.getVillagerExperience());
        assertNotNull(nameTag.getResult().getItemMeta().getPersistentDataContainer()
                .get(NamespacedKey.fromString("trademanager:custom_trade_id"), PersistentDataType.STRING));

        // The wandering trader gets its custom trade at spawn, even though the line names MASTER.
        assertTrue(offers(server.spawnWanderingTrader()).contains("EMERALD x2 -> CLOCK x1, 0/6"));
    }

    @Test
    void disabledTypesNeitherSpawnNorTakeTheJob() throws Exception {
        start(false);
        for (String type : List.of("Farmer", "Nitwit", "Unemployed", "Wandering-Trader")) {
            configure("config.yml", "Villager-Spawns." + type + ".Enabled", false);
        }
        // A disabled type returns null instead of an entity, and this holds for the jobless,
        // nitwit and wandering trader types too.
        assertNull(server.spawnVillager(Profession.FARMER, 1));
        assertNull(server.spawnVillager(Profession.NITWIT, 1));
        assertNull(server.spawnVillager(Profession.NONE, 1));
        assertNull(server.spawnWanderingTrader());
        Villager mason = server.spawnVillager(Profession.MASON, 1);
        // Taking a disabled job is refused and the mason keeps its profession, while an enabled
        // job is taken.
        assertFalse(server.employ(mason, Profession.FARMER));
        assertTrue(server.employ(mason, Profession.CLERIC));
        assertEquals(Profession.CLERIC, mason.getProfession());
    }

    @Test
    void stockResetTimerRestocksLoadedMerchants() throws Exception {
        start(false);
        configure("config.yml", "General-Settings.Reset-All-Trade-Stock-Timer.Enabled", true);
        configure("config.yml", "General-Settings.Reset-All-Trade-Stock-Timer.Interval", "10s");
        // The timer keys are written after the first start, so the server is stopped and started
        // again to begin with them in place.
        server.stop();
        start(false);
        // Tick arithmetic: 10s is 200 ticks. After 5 + 150 = 155 ticks the reset has not run, so
        // the two uses remain. After a further 80, at 235 ticks, it has reset the uses to 0 and
        // shown one burst of happy particles.
        server.tick(5);
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        server.rightClick(steve, farmer);
        // 40 wheat pays for two trades at 20 each, giving 2 uses on recipe 0.
        server.give(steve, "WHEAT:40");
        assertEquals("traded", server.trade(steve, 0));
        assertEquals("traded", server.trade(steve, 0));
        server.tick(150);
        assertEquals(2, farmer.getRecipe(0).getUses());
        assertEquals(List.of(), server.getWorld().getParticles());

        server.tick(80);
        assertEquals(0, farmer.getRecipe(0).getUses());
        assertEquals(1, server.getWorld().getParticles().stream().filter(p -> p.startsWith("VILLAGER_HAPPY x10")).count());
    }

    @Test
    void restockCooldownRefillsSoldOutCustomTrades() throws Exception {
        start(false);
        // Both trades sell out after one use, and only the first has a restock value, so only it
        // should refill.
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(
                line("EMERALD:1->EMPTY_SLOT->DIAMOND:1", 100, 1, 0, "NOVICE", 0, 0, 1),
                line("EMERALD:1->EMPTY_SLOT->CLOCK:1", 100, 1, 0, "NOVICE", 0, 0, 0)));
        StandinPlayer steve = server.join("Steve", false);
        StandinVillager farmer = server.spawnVillager(Profession.FARMER, 1);
        server.rightClick(steve, farmer);
        server.give(steve, "EMERALD:2");
        for (int i = 0; i < 2; i++) {
            assertEquals("traded", server.trade(steve, i));
        }
        server.close(steve);
        // After 1000 ticks both are still sold out, and after 300 more only the DIAMOND trade is
        // back to 0 uses. Recipes are found by result so the check holds whatever order the offers
        // end in.
        server.tick(1000);
        assertEquals("[1/1, 1/1]", List.of(uses(farmer, 0), uses(farmer, 1)).toString());
        server.tick(300);
        assertEquals(0, farmer.getRecipes().stream().filter(r -> r.getResult().getType().name().equals("DIAMOND")).findFirst().orElseThrow().getUses());
        assertEquals(1, farmer.getRecipes().stream().filter(r -> r.getResult().getType().name().equals("CLOCK")).findFirst().orElseThrow().getUses());
    }

    private static String uses(Merchant merchant, int index) {
        // Formats as uses/maxUses, for example "1/1" for a sold-out single-use trade.
        return merchant.getRecipe(index).getUses() + "/" + merchant.getRecipe(index).getMaxUses();
    }
}
