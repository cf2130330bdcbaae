/*
 * Drives each /trademanager subcommand through the test server and checks what players, the
 * console and the data files end up with. Every test starts the plugin, joins a player with the
 * admin flag set or unset, sends commands and reads the last chat lines or the files under DATA.
 * Covered are reload, money, setmoney, reset-villagers, ai and tab completion, including the
 * replies to wrong input and to players without admin rights.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;
import me.dalriria.tradeManager.data.ItemStackCodec;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinVillager;

/** The /trademanager subcommands and their tab completion. */
class CommandTest extends ServerTest {
    /**
     * The path in global-defaults.yml where setmoney stores the money item.
     */
    static final String VAULT_ITEM = "Custom-Trades.Vault.Item";

    @Test
    void reloadAppliesHandEditedValues() throws IOException {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        File file = new File(DATA, "config.yml");
        // The edit is a plain text replacement on disk, so it relies on the exact two-space
        // indentation; if the text were not found, nothing would change and the check after the
        // reload would fail.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("  Farmer:\n    Enabled: true", "  Farmer:\n    Enabled: false"));
        // A spawned Farmer still appears because the loaded settings have not yet seen the edit.
        assertNotNull(server.spawnVillager(Villager.Profession.FARMER, 1), "no effect before the reload");
        server.command(admin, "trademanager reload");
        assertEquals("TradeManager » Successfully reloaded all configuration files.", lastMessage(admin));
        // After the reload, spawnVillager answers null, which the test takes as the Farmer now
        // being disabled.
        assertNull(server.spawnVillager(Villager.Profession.FARMER, 1));
    }

    /** The money item needs Vault, wired only in the premium edition: the amount checks behind the refusal are unreachable. */
    @Test
    void moneyIsRefusedAsPremiumWhateverTheAmount() {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        server.command(admin, "trademanager money abc");
        assertEquals(List.of("TradeManager » This is a premium only feature that requires you have the vault plugin installed to work properly."),
                admin.getPlainMessages());
        // Console lines in the transcript carry a "[console] " prefix, which is removed before
        // comparing.
        server.consoleCommand("trademanager money 5");
        assertEquals("TradeManager » Only players can use this command!", server.getTranscript().get(server.getTranscript().size() - 1).replace("[console] ", ""));
    }

    @Test
    void setmoneySavesTheHeldItemToGlobalDefaults() throws Exception {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        String before = Files.readString(new File(DATA, "global-defaults.yml").toPath());
        // With an empty hand, setmoney only prompts and saves nothing.
        server.hold(admin, "empty");
        server.command(admin, "trademanager setmoney");
        assertEquals("TradeManager » Hold the item you want to use as the money item.", lastMessage(admin));

        // A plain stack is saved as its material name alone: the count of 3 is dropped, and the
        // file differs from before only in the "Item: PAPER" line.
        server.hold(admin, "GOLD_INGOT:3");
        server.command(admin, "trademanager setmoney");
        assertTrue(admin.getPlainMessages().contains("TradeManager » New value: GOLD_INGOT"));
        assertEquals(before.replace("Item: PAPER", "Item: GOLD_INGOT"), Files.readString(new File(DATA, "global-defaults.yml").toPath()));

        // A named item cannot be written as a material name, so it is saved in the TM_ITEM_V2
        // encoding checked below.
        ItemStack coin = new ItemStack(Material.GOLD_INGOT, 2);
        ItemMeta meta = coin.getItemMeta();
        meta.setDisplayName("Coin");
        coin.setItemMeta(meta);
        admin.getInventory().setItemInMainHand(coin);
        server.command(admin, "trademanager setmoney");
        // The file is read afresh rather than through the plugin's settings, which proves the
        // value was written to disk.
        YamlConfig config = new YamlConfig(new File(DATA, "global-defaults.yml"));
        config.load();
        String saved = config.getString(VAULT_ITEM);
        assertTrue(saved.startsWith("TM_ITEM_V2:"), saved);
        ItemStack decoded = ItemStackCodec.decode(saved);
        // The held stack of 2 comes back as one similar item, so only a single unit is stored.
        assertTrue(decoded.isSimilar(coin) && decoded.getAmount() == 1, String.valueOf(decoded));
    }

    @Test
    void resetVillagersRestocksLoadedVillagersOutsideDisabledWorlds() throws IOException {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        StandinVillager villager = server.spawnVillager(Villager.Profession.FARMER, 1);
        server.give(admin, "WHEAT:40");
        server.rightClick(admin, villager);
        // Trading once on recipe 0 gives it one use, which the resets below either keep or clear.
        server.trade(admin, 0);
        server.close(admin);
        // With the villager's world disabled, the reset counts 0 villagers and the use stays.
        configure("config.yml", "General-Settings.Disabled-Worlds", List.of("world"));
        server.command(admin, "trademanager reset-villagers");
        // The count line is second from last because the note about unloaded villagers follows it.
        assertEquals("TradeManager » Successfully reset 0 loaded villagers.", admin.getPlainMessages().get(admin.getPlainMessages().size() - 2));
        assertEquals(1, villager.getRecipe(0).getUses());

        // Disabling a different world lets the same villager be reset, which brings its uses back
        // to 0.
        configure("config.yml", "General-Settings.Disabled-Worlds", List.of("world_nether"));
        server.command(admin, "trademanager reset-villagers");
        assertEquals(List.of("TradeManager » Successfully reset 1 loaded villagers.", "TradeManager » Unloaded villagers were not modified."),
                admin.getPlainMessages().subList(admin.getPlainMessages().size() - 2, admin.getPlainMessages().size()));
        assertEquals(0, villager.getRecipe(0).getUses());
    }

    @Test
    void aiIsRefusedAsPremium() {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        StandinVillager villager = server.spawnVillager(Villager.Profession.FARMER, 1);
        server.command(admin, "trademanager ai");
        assertEquals(List.of("TradeManager » This is a premium only feature. You're running the free version.",
                "TradeManager » Get TradeManager Plus to unlock the premium features."), admin.getPlainMessages());
        // The refusal leaves the villager's AI untouched.
        assertTrue(villager.hasAI());
    }

    @Test
    void tabCompletionOffersTheSubcommandsToAdmins() {
        start(false);
        StandinPlayer admin = server.join("Steve", true);
        StandinPlayer player = server.join("Alex", false);
        // Admins get every subcommand in a fixed order, and the prefix "RE" matches regardless of
        // case; after a complete subcommand, and for a non-admin, the list is empty.
        assertEquals(List.of("reload", "money", "setmoney", "reset-villagers", "ai"), server.tabComplete(admin, "trademanager "));
        assertEquals(List.of("reload", "reset-villagers"), server.tabComplete(admin, "trademanager RE"));
        assertEquals(List.of(), server.tabComplete(admin, "trademanager reload "));
        assertEquals(List.of(), server.tabComplete(player, "trademanager "));
    }
}
