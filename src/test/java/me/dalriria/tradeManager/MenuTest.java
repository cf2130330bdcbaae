/*
 * Drives the /trademanager menus the way players would. Each test starts a Spigot-mode server,
 * joins an op, runs the command and clicks slots. It then checks window titles, item descriptions,
 * chat lines and the saved config.yml. Config files are read fresh from the data folder after each
 * action, so assertions see what the plug-in wrote to disk. Chat-reply tests follow a fixed order:
 * a shift-click closes the window and prompts, the next chat line is the reply, and the server
 * ticks once before the outcome is checked.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;

import java.io.File;
import java.io.IOException;

import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;

import org.bukkit.ChatColor;
import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinServer;
import standin.StandinVillager;

/** /trademanager, the Settings menu with its chat replies, and the profession menu. */
class MenuTest extends ServerTest {
    /**
     * Ends in a dot so a key can be appended directly, e.g. GENERAL + "Only-Display-Custom-Trades"
     * + ".Enabled".
     */
    static final String GENERAL = "General-Settings.";
    /**
     * The whole chat line, colour codes stripped, expected after any premium-only click; it is
     * compared exactly, not by substring.
     */
    static final String PREMIUM = "TradeManager » This is a premium only feature. You're running the free version.";

    /**
     * Builds and loads a new YamlConfig on every call, so a read taken before some clicks and one
     * taken after can be compared; an earlier object would not reflect later saves.
     */
    static YamlConfig read(String file) throws IOException {
        YamlConfig config = new YamlConfig(new File(DATA, file));
        config.load();
        return config;
    }

    /** The item in a slot of the player's open window, as the console prints it. */
    static String item(StandinPlayer player, int slot) {
        // Reads the top inventory, which is the open menu rather than the player's own inventory,
        // so slot numbers index the menu.
        return StandinServer.describe(player.getOpenInventory().getTopInventory().getItem(slot));
    }

    /**
     * Strips colour codes and surrounding spaces so titles compare as plain text such as "✦
     * Settings ✦".
     */
    static String title(StandinPlayer player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle()).trim();
    }

    /** Runs /trademanager as an op and clicks the given slots, one menu after another. */
    StandinPlayer open(int... slots) {
        // The true flag joins the player as an op; a non-op gets only the permission message and
        // no window.
        StandinPlayer player = server.join("Steve", true);
        server.command(player, "trademanager");
        // Each click lands in whatever menu the previous click opened, so open(12, 1) clicks
        // main-menu slot 12, then slot 1 of the menu that follows.
        for (int slot : slots) {
            server.click(player, slot, LEFT);
        }
        return player;
    }

    /**
     * One command, three senders: the op gets the main menu, a non-op gets a refusal and no
     * window, and the console gets usage lines.
     */
    @Test
    void commandOpensMainMenuForAdminsAndUsageForConsole() {
        start(false);
        StandinPlayer steve = open();
        assertEquals("✦ TradeManager ✦", title(steve));
        assertTrue(item(steve, 12).contains("\"Villager Trades\""));
        assertTrue(item(steve, 14).contains("\"Settings\""));

        StandinPlayer bob = server.join("Bob", false);
        server.command(bob, "trademanager");
        assertFalse(bob.hasOpenWindow());
        assertEquals("TradeManager » You don't have permission to use this command!", lastMessage(bob));

        // The console has no message list, so its replies are looked up in the transcript with the
        // "[console]" prefix.
        server.consoleCommand("trademanager");
        assertTrue(server.getTranscript().contains("[console] TradeManager » Invalid command usage."));
        assertTrue(server.getTranscript().contains("[console] TradeManager » /trademanager reload"));
    }

    /**
     * Flips five settings, then checks that two premium toggles are refused. Comparing with the
     * file read before the clicks makes the test independent of the default values.
     */
    @Test
    void settingsTogglesAreSavedAndPremiumOnesRefused() throws IOException {
        start(false);
        StandinPlayer steve = open(14);
        assertEquals("✦ Settings ✦", title(steve));
        String[] keys = {"Reset-All-Trade-Stock-Timer", "Restricted-Trading-Hours", "Restricted-Trading-Hours.Prevent-Trade-Window",
                "Display-Disabled-Items-For-Traders", "Only-Display-Custom-Trades"};
        YamlConfig before = read("config.yml");
        // Slot 10 + i pairs with keys[i]: slot 10 is the stock-reset timer, slot 11 restricted
        // hours, slot 12 its prevent-window option, and slots 13 and 14 the two display options.
        for (int i = 0; i < keys.length; i++) {
            server.click(steve, 10 + i, LEFT);
        }
        YamlConfig after = read("config.yml");
        for (String key : keys) {
            assertEquals(!before.getBoolean(GENERAL + key + ".Enabled"), after.getBoolean(GENERAL + key + ".Enabled"), key);
        }
        assertTrue(item(steve, 14).contains("Currently: Enabled"), item(steve, 14));

        // Slots 15 and 16 are premium toggles; each click must send only the premium message and
        // leave its key false in the file.
        server.click(steve, 15, LEFT);
        assertEquals(PREMIUM, lastMessage(steve));
        server.click(steve, 16, LEFT);
        assertEquals(PREMIUM, lastMessage(steve));
        assertFalse(read("config.yml").getBoolean(GENERAL + "Disable-Zombie-Villagers.Enabled"));
        assertFalse(read("config.yml").getBoolean(GENERAL + "Disable-Villager-Rerolling.Enabled"));

        // Slot 18 returns to the main menu.
        server.click(steve, 18, LEFT);
        assertEquals("✦ TradeManager ✦", title(steve));
    }

    @Test
    void restrictedHoursReplyIsCheckedThenSaved() throws IOException {
        start(false);
        StandinPlayer steve = open(14);
        server.click(steve, 11, SHIFT_LEFT);
        assertFalse(steve.hasOpenWindow());
        assertTrue(lastMessage(steve).startsWith("TradeManager » Enter the time in ticks"), lastMessage(steve));

        // server.chat returns false when the plug-in consumed the message, and true for ordinary
        // chat as at the end of this test.
        assertFalse(server.chat(steve, "6000-30000"));
        server.tick(1);
        // The rejected reply asks again for the start-end form and leaves the default 0-18000 in
        // the file.
        assertTrue(lastMessage(steve).contains("start-end"), lastMessage(steve));
        assertEquals("0-18000", read("config.yml").getString(GENERAL + "Restricted-Trading-Hours.Time"));

        assertFalse(server.chat(steve, "1000-2000"));
        server.tick(1);
        assertEquals("TradeManager » Restricted trading hours set to 1000-2000.", lastMessage(steve));
        assertEquals("1000-2000", read("config.yml").getString(GENERAL + "Restricted-Trading-Hours.Time"));
        // After a valid reply is saved the prompt is gone, so the same text now passes through as
        // ordinary chat.
        assertTrue(server.chat(steve, "1000-2000"), "the reply was taken once");
    }

    /**
     * Sets the reset interval to 100 ticks through chat, then proves the running schedule changed:
     * a used trade is back to zero uses within 120 ticks instead of after the default hour.
     */
    @Test
    void stockResetReplyReschedulesTheResetAndCancelDropsIt() throws IOException {
        start(false);
        StandinVillager farmer = server.spawnVillager(Villager.Profession.FARMER, 1);
        StandinPlayer steve = open(14);
        // The left click toggles the timer's Enabled key before the shift-click opens the interval
        // prompt.
        server.click(steve, 10, LEFT);
        server.click(steve, 10, SHIFT_LEFT);
        assertFalse(server.chat(steve, "100"));
        server.tick(25);
        assertEquals("TradeManager » Villager stock reset interval set to 100.", lastMessage(steve));
        assertEquals("100", read("config.yml").getString(GENERAL + "Reset-All-Trade-Stock-Timer.Interval"));

        server.give(steve, "WHEAT:20");
        server.rightClick(steve, farmer);
        assertEquals("traded", server.trade(steve, 0));
        server.close(steve);
        assertEquals(1, farmer.getRecipes().get(0).getUses());
        // 120 ticks is more than the 100-tick interval, so at least one reset falls between the
        // trade and the check.
        server.tick(120);
        assertEquals(0, farmer.getRecipes().get(0).getUses(), "the stock resets every 100 ticks, not every hour");

        // The prompt closed the window, so the menus are reopened. The reply "cancel" ends the
        // prompt without saving, and the later "5m" is ordinary chat that changes nothing.
        server.command(steve, "trademanager");
        server.click(steve, 14, LEFT);
        server.click(steve, 10, SHIFT_LEFT);
        assertFalse(server.chat(steve, "cancel"));
        server.tick(1);
        assertEquals("TradeManager » Cancelled, the stock reset interval was not changed.", lastMessage(steve));
        assertTrue(server.chat(steve, "5m"));
        assertEquals("100", read("config.yml").getString(GENERAL + "Reset-All-Trade-Stock-Timer.Interval"));
    }

    @Test
    void professionMenuTogglesSpawnAndCustomOnlyAndRefusesPremium() throws IOException {
        start(false);
        StandinPlayer steve = open(12, 1);
        assertEquals("◆ Farmer ◆", title(steve));
        server.click(steve, 15, LEFT);
        server.click(steve, 16, LEFT);
        YamlConfig config = read("config.yml");
        assertFalse(config.getBoolean("Villager-Spawns.Farmer.Enabled"));
        assertTrue(config.getBoolean("Villager-Trades.Farmer.Only-Display-Custom-Trades"));
        assertTrue(item(steve, 15).contains("Currently: DISABLED"), item(steve, 15));
        assertTrue(item(steve, 16).contains("Currently: ENABLED"), item(steve, 16));

        server.click(steve, 24, LEFT);
        assertEquals(PREMIUM, lastMessage(steve));
        server.click(steve, 17, SHIFT_LEFT);
        assertEquals(PREMIUM, lastMessage(steve));
        assertFalse(read("vanilla-override.yml").getBoolean("Villager-Trade-Stock.Farmer.Disable-Villager-Discounting"));
        assertEquals(-1, read("config.yml").getInt("Villager-Trades.Farmer.Infection-Chance"));

        server.click(steve, 18, LEFT);
        server.click(steve, 16, LEFT);
        assertEquals("◆ Wandering-Trader ◆", title(steve));
        server.click(steve, 15, LEFT);
        assertFalse(read("config.yml").getBoolean("Villager-Spawns.Wandering-Trader.Enabled"));
    }
}
