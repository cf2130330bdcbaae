/*
 * Checks the Farmer's editors by clicking raw inventory slots and reading back what was saved to
 * config.yml and vanilla-override.yml. farmerMenu opens the plugin menu and goes to the Farmer
 * menu, where slot 9 opens the vanilla-override editor, 10 the custom-trade editor, 11 the
 * disabled-trade editor and 13 New Trade Rule. The tests cover option edits and their limits,
 * premium refusals, paging and deleting by row, adding each of the three kinds of rule, refusing
 * incomplete or repeated rules while giving the items back, and editors with nothing to edit.
 */
package me.dalriria.tradeManager;

import static me.dalriria.tradeManager.MenuTest.PREMIUM;
import static me.dalriria.tradeManager.MenuTest.item;
import static me.dalriria.tradeManager.MenuTest.read;
import static me.dalriria.tradeManager.MenuTest.title;
import static org.bukkit.event.inventory.ClickType.DROP;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.entity.Villager;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinServer;
import standin.StandinVillager;

/** The Farmer's editors: custom trades, New Trade Rule, disabled trades and vanilla overrides. */
class EditorTest extends ServerTest {
    /**
     * Config paths for the Farmer's three kinds of rule; the overrides live in
     * vanilla-override.yml.
     */
    static final String CUSTOM = "Villager-Trades.Farmer.Custom-Trades";
    static final String DISABLED = "Villager-Trades.Farmer.Disabled-Trades";
    static final String OVERRIDES = "Villager-Trade-Stock.Farmer.Overrides";
    /**
     * The result of BREAD_TRADE equals a vanilla Farmer bread trade, so the villager shows that
     * result twice.
     */
    static final String DIAMOND_TRADE = "EMERALD:5->EMPTY_SLOT->DIAMOND:1->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600";
    static final String BREAD_TRADE = "EMERALD:3->BOOK:1->BREAD:6->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600";

    /** Opens the Farmer menu; then each slot is clicked in turn. */
    void farmerMenu(StandinPlayer player, int... slots) {
        server.command(player, "trademanager");
        // These two clicks lead from the plugin menu to the Farmer menu.
        server.click(player, 12, LEFT);
        server.click(player, 1, LEFT);
        for (int slot : slots) {
            server.click(player, slot, LEFT);
        }
    }

    /** Picks up the item in one raw slot and puts it down in another. */
    void move(StandinPlayer player, int from, int to) {
        // Raw slots 54 and 55 hold the emerald and the diamond given earlier, as the saved lines
        // show.
        server.click(player, from, LEFT);
        server.click(player, to, LEFT);
    }

    /**
     * Each recipe result is described as "MATERIAL xN", for example "BREAD x6".
     */
    static List<String> results(StandinVillager villager) {
        return villager.getRecipes().stream().map(MerchantRecipe::getResult).map(StandinServer::describe).toList();
    }

    @Test
    void customTradeEditorChangesOptionsAndDeletesTrades() throws IOException {
        start(false);
        configure("config.yml", CUSTOM, List.of(DIAMOND_TRADE, BREAD_TRADE));
        StandinVillager farmer = server.spawnVillager(Villager.Profession.FARMER, 1);
        assertEquals(2, results(farmer).stream().filter("BREAD x6"::equals).count(), "the vanilla and the custom bread trade");

        StandinPlayer steve = server.join("Steve", true);
        farmerMenu(steve, 10);
        assertTrue(item(steve, 49).contains("\"Trade 1 / 2\""));
        server.click(steve, 1, LEFT);
        // The clicks on slots 1, 3 and 2 change the first line's fields from 5, 0 and NOVICE to 1,
        // 60 and APPRENTICE, and the last click sets the cooldown.
        server.click(steve, 1, SHIFT_RIGHT);
        server.click(steve, 3, LEFT);
        server.click(steve, 2, SHIFT_LEFT);
        assertEquals("TradeManager » Trade cooldown successfully updated.", lastMessage(steve));
        assertEquals("EMERALD:5->EMPTY_SLOT->DIAMOND:1->100->1->60->APPRENTICE->0->0->0->ALL->ANY->ANY->0->600",
                read("config.yml").getStringList(CUSTOM).get(0));
        assertTrue(item(steve, 1).contains("Current Value: 1"), item(steve, 1));

        // Slot 50 pages to the second trade, and slot 35 deletes the trade on that page.
        server.click(steve, 50, LEFT);
        assertTrue(item(steve, 33).startsWith("BREAD x6"), item(steve, 33));
        server.click(steve, 35, LEFT);
        assertEquals("TradeManager » Deleted trade successfully.", lastMessage(steve));
        // The two ticks give the loaded villagers time to lose the deleted trade before the checks
        // below.
        server.tick(2);
        assertEquals(1, read("config.yml").getStringList(CUSTOM).size());
        assertEquals(1, results(farmer).stream().filter("BREAD x6"::equals).count(), "the deleted trade leaves the loaded villagers, the vanilla one stays");
        assertTrue(results(farmer).contains("DIAMOND x1"));
        assertTrue(item(steve, 49).contains("\"Trade 1 / 1\""));
    }

    @Test
    void customTradeOptionsStayInRangeAndPremiumOptionsAreRefused() throws IOException {
        start(false);
        // A line that starts with 0 max uses and MASTER, and ends with fields 3 and 900, so that
        // the clicks below leave it exactly as it was.
        String line = "EMERALD:5->EMPTY_SLOT->DIAMOND:1->100->0->0->MASTER->0->0->0->ALL->ANY->ANY->3->900";
        configure("config.yml", CUSTOM, List.of(line));
        StandinPlayer steve = server.join("Steve", true);
        farmerMenu(steve, 10);
        server.click(steve, 0, SHIFT_LEFT);
        server.click(steve, 1, RIGHT);
        server.click(steve, 3, LEFT);
        server.click(steve, 6, SHIFT_RIGHT);
        assertEquals(List.of(line), read("config.yml").getStringList(CUSTOM), "limits kept, Per-Player Max Uses fields kept");

        // Slot 7 and a drop on slot 0 are refused as premium, and the selection mode stays
        // PERCENT.
        server.click(steve, 7, LEFT);
        assertEquals(PREMIUM, lastMessage(steve));
        server.click(steve, 0, DROP);
        assertEquals(PREMIUM, lastMessage(steve));
        assertEquals("PERCENT", read("config.yml").getString("Villager-Trades.Farmer.Custom-Trade-Selection-Mode"));
        // Slot 45 goes back to the Farmer menu.
        server.click(steve, 45, LEFT);
        assertEquals("◆ Farmer ◆", title(steve));
    }

    @Test
    void newTradeRuleAddsCustomDisabledAndVanillaTrades() throws IOException {
        start(false);
        StandinPlayer steve = server.join("Steve", true);
        server.give(steve, "EMERALD:5");
        server.give(steve, "DIAMOND:1");
        farmerMenu(steve, 13);
        // The emerald goes to slot 11 as the first cost and the diamond to slot 15 as the result.
        move(steve, 54, 11);
        move(steve, 55, 15);
        // Slot 21 saves a custom trade with 25 in place of the configured 100 used above, and the
        // items go back to the player.
        server.click(steve, 21, LEFT);
        assertEquals("TradeManager » Successfully added custom trade for Farmer.", lastMessage(steve));
        assertEquals(List.of("EMERALD:5->EMPTY_SLOT->DIAMOND:1->25->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600"),
                read("config.yml").getStringList(CUSTOM));
        assertTrue(item(steve, 13).contains("\"New Trade Rule\""), "back on the Farmer menu");
        assertEquals("EMERALD x5", StandinServer.describe(steve.getInventory().getItem(0)));
        assertEquals("DIAMOND x1", StandinServer.describe(steve.getInventory().getItem(1)));

        server.click(steve, 13, LEFT);
        move(steve, 55, 15);
        // With only a result placed, slot 23 saves a disabled trade whose two costs are
        // EMPTY_SLOT.
        server.click(steve, 23, LEFT);
        assertEquals(List.of("EMPTY_SLOT->EMPTY_SLOT->DIAMOND:1"), read("config.yml").getStringList(DISABLED));

        server.click(steve, 13, LEFT);
        move(steve, 54, 11);
        move(steve, 55, 15);
        // Slot 26 saves the same items as a vanilla override, which has the two extra EMERALD
        // fields at the end.
        server.click(steve, 26, LEFT);
        assertEquals("TradeManager » Successfully added vanilla override for Farmer.", lastMessage(steve));
        assertEquals(List.of("EMERALD:5->EMPTY_SLOT->DIAMOND:1->0->0->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD"),
                read("vanilla-override.yml").getStringList(OVERRIDES));
    }

    @Test
    void newTradeRuleRefusesIncompleteOrRepeatedTradesAndGivesItemsBack() throws IOException {
        start(false);
        // Written with 25, the stored trade is the same one New Trade Rule would save from these
        // items, so adding it again is refused.
        configure("config.yml", CUSTOM, List.of(DIAMOND_TRADE.replace("->100->", "->25->")));
        StandinPlayer steve = server.join("Steve", true);
        server.give(steve, "EMERALD:5");
        server.give(steve, "DIAMOND:1");
        farmerMenu(steve, 13);
        // Saving with nothing placed fails on the empty result first, then on the empty first
        // cost, and finally as a repeat.
        server.click(steve, 23, LEFT);
        assertEquals("TradeManager » Invalid trade, you need at least one item in the final result slot.", lastMessage(steve));
        move(steve, 55, 15);
        server.click(steve, 21, LEFT);
        assertTrue(lastMessage(steve).startsWith("TradeManager » Invalid trade, you need at least one item in the first slot"));
        move(steve, 54, 11);
        server.click(steve, 21, LEFT);
        assertEquals("TradeManager » Trade already exists for Farmer.", lastMessage(steve));
        assertEquals(1, read("config.yml").getStringList(CUSTOM).size());

        // Closing the editor gives back the items still placed in it.
        server.close(steve);
        assertEquals("EMERALD x5", StandinServer.describe(steve.getInventory().getItem(0)));
        assertEquals("DIAMOND x1", StandinServer.describe(steve.getInventory().getItem(1)));
    }

    @Test
    void disabledTradeEditorListsAndDeletesByPageAndRow() throws IOException {
        start(false);
        // On a page, the first entry shows its result in slot 15, the second its cost in 29 and
        // result in 33, and the delete buttons are slots 17 and 35.
        configure("config.yml", DISABLED, List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6", "EMERALD:5->EMPTY_SLOT->DIAMOND:1",
                "EMPTY_SLOT->EMPTY_SLOT->IRON_SHOVEL:1"));
        StandinPlayer steve = server.join("Steve", true);
        farmerMenu(steve, 11);
        assertEquals("BREAD x6", item(steve, 15));
        assertEquals("EMERALD x5", item(steve, 29));
        assertEquals("DIAMOND x1", item(steve, 33));

        server.click(steve, 50, LEFT);
        assertEquals("IRON_SHOVEL x1", item(steve, 15));
        // Page 2 has no second row, so slot 35 finds nothing to delete.
        server.click(steve, 35, LEFT);
        assertEquals("TradeManager » There is no disabled trade to delete in this slot.", lastMessage(steve));
        server.click(steve, 17, LEFT);
        assertEquals("TradeManager » Deleted trade successfully.", lastMessage(steve));
        assertEquals(List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6", "EMERALD:5->EMPTY_SLOT->DIAMOND:1"),
                read("config.yml").getStringList(DISABLED));

        // Slot 11 opens the editor again, as the Farmer menu is expected after a deletion (checked
        // at the end).
        server.click(steve, 11, LEFT);
        server.click(steve, 35, LEFT);
        assertEquals(List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6"), read("config.yml").getStringList(DISABLED));
        assertEquals("◆ Farmer ◆", title(steve));
    }

    @Test
    void vanillaOverrideEditorEditsMaxUsesAndCooldownOfTheShownOverride() throws IOException {
        start(false);
        String bread = "EMPTY_SLOT->EMPTY_SLOT->BREAD:6->0->0->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD";
        String wheat = "WHEAT:20->EMPTY_SLOT->EMERALD:1->0->0->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD";
        configure("vanilla-override.yml", OVERRIDES, List.of(wheat, bread));
        StandinPlayer steve = server.join("Steve", true);
        farmerMenu(steve, 9);
        assertTrue(item(steve, 49).contains("\"Vanilla Override 1 / 2\""));
        // Slot 50 shows the second override, the bread trade.
        server.click(steve, 50, LEFT);
        assertEquals("BREAD x6", item(steve, 33));
        server.click(steve, 1, LEFT);
        server.click(steve, 1, SHIFT_LEFT);
        server.click(steve, 2, SHIFT_LEFT);
        server.click(steve, 2, RIGHT);
        // The clicks on slots 1 and 2 set the bread line's second and third numbers to 6 and 59,
        // and the wheat line is untouched.
        assertEquals(List.of(wheat, bread.replace("BREAD:6->0->0->0->", "BREAD:6->0->6->59->")),
                read("vanilla-override.yml").getStringList(OVERRIDES));
        assertTrue(item(steve, 2).contains("Current Value: 59 Seconds"), item(steve, 2));

        server.click(steve, 0, LEFT);
        assertTrue(steve.getPlainMessages().contains(PREMIUM));

        // Slot 48 goes back to the wheat override, and slot 53 deletes it, so only the edited
        // bread line remains.
        server.click(steve, 48, LEFT);
        server.click(steve, 53, LEFT);
        assertEquals("TradeManager » Deleted trade successfully.", lastMessage(steve));
        assertEquals(1, read("vanilla-override.yml").getStringList(OVERRIDES).size());
        assertTrue(read("vanilla-override.yml").getStringList(OVERRIDES).get(0).startsWith("EMPTY_SLOT->EMPTY_SLOT->BREAD:6->0->6->59->"));
    }

    @Test
    void editorsWithNothingToEditSaySo() {
        start(false);
        StandinPlayer steve = server.join("Steve", true);
        farmerMenu(steve, 10);
        // Each empty editor answers with a message and the player stays on the Farmer menu.
        assertEquals("TradeManager » You don't have any Farmer Custom Trades to edit! Add them with 'New Trade Rule' first.", lastMessage(steve));
        server.click(steve, 11, LEFT);
        assertEquals("TradeManager » You don't have any Farmer Disabled Trades to edit! Add them with 'New Trade Rule' first.", lastMessage(steve));
        server.click(steve, 9, LEFT);
        assertEquals("TradeManager » You don't have any Farmer Vanilla Trades to edit! Add them with 'New Trade Rule' first.", lastMessage(steve));
        assertEquals("◆ Farmer ◆", title(steve));
    }
}
