/*
 * Checks that a player's per-player trade count outlives a stop and a start. A player buys a
 * limited custom trade, the player's file is deleted so that only the stop can write it again, and
 * the server stops without errors. After a new start, the same player is refused a second purchase
 * of that trade.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinVillager;

/** Per-player data (TradeDataStore): saved on stop, read again on the next start. */
class DataTest extends ServerTest {
    /**
     * The Farmer custom trade of one emerald for one diamond; the test relies on it being limited
     * to one purchase per player.
     */
    static final String LIMITED_TRADE = "EMERALD:1->EMPTY_SLOT->DIAMOND:1->100->5->0->NOVICE->0->1->0->ALL->ANY->ANY->0->600";

    /** Buys the Farmer's custom trade (Per-Player Limit 1) from a new villager; answers the trade's outcome. */
    String buyLimitedTrade(StandinPlayer player) {
        StandinVillager villager = server.spawnVillager(Villager.Profession.FARMER, 1);
        server.give(player, "EMERALD:1");
        server.rightClick(player, villager);
        // The outcome is "traded" or "cancelled", which the test compares.
        return server.trade(player, 0);
    }

    @Test
    void tradeLimitEntriesSurviveStopAndStart() throws Exception {
        start(false);
        configure("config.yml", "Villager-Trades.Farmer.Custom-Trades", List.of(LIMITED_TRADE));
        StandinPlayer player = server.join("Steve", false);
        assertEquals("traded", buyLimitedTrade(player));
        File playerFile = new File(DATA, "playerdata/" + player.getUniqueId() + ".yml");
        // With the file gone, its contents after the stop can come only from the data held in
        // memory.
        assertTrue(playerFile.delete());

        server.stop();
        assertEquals(List.of(), server.getErrors());
        String saved = Files.readString(playerFile.toPath());
        // The entry is the serialized trade followed by "->" and the count, here 1.
        assertTrue(saved.startsWith("trades:\n  - EMERALD:1->EMPTY_SLOT->") && saved.contains("->1\n"), "stop saves the entries: " + saved);

        // One tick lets the task that reads the players' files run before the player joins.
        start(false).tick(1); // the start reads the players' files in a task
        player = server.join("Steve", false);
        // With a count of 1 and one more trade, the total of 2 is over the limit of 1, so the
        // trade is cancelled.
        assertEquals("cancelled", buyLimitedTrade(player));
        assertEquals("TradeManager » You've hit the trade limit for this trade (1/1)", lastMessage(player));
    }
}
