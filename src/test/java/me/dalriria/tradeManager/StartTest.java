/*
 * Checks what the plug-in does on start. It writes four commented YAML files and keeps hand edits
 * on a later start. It enables itself only on supported server versions, asks an update URL for
 * the latest version, and turns the stock-reset interval into a repeating reset. System properties
 * set before a start are cleared in finally, so a failing start cannot leak them into later tests.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;

import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandinPlayer;
import standin.StandinVillager;

/** The start: the four config files, the version gate, the update check and the stock-reset interval. */
class StartTest extends ServerTest {

    /**
     * Reads raw text rather than parsed YAML, so comments, key order and spacing are all part of
     * what is compared.
     */
    static String read(String file) throws IOException {
        return Files.readString(new File(DATA, file).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * After the first start writes the files, config.yml and messages.yml are edited by hand. The
     * second start must leave config.yml byte for byte, and only re-append the messages key that
     * was deleted.
     */
    @Test
    void startWritesCommentedFilesAndASecondStartKeepsHandEdits() throws IOException {
        start(false);
        String config = read("config.yml");
        for (String file : List.of("config.yml", "vanilla-override.yml", "global-defaults.yml", "messages.yml")) {
            assertTrue(read(file).startsWith("#####"), file + " has the header");
            assertTrue(read(file).contains("  TradeManager Plugin By (Plugin Author) | For permissions, please refer to the official post.  "), file);
        }
        assertTrue(config.contains("\n    # Custom Trade Format:\n    #\n    #   COST_1->COST_2->RESULT->Weight->"), config);
        assertTrue(config.contains("\n\nVillager-Spawns: # This setting only affects future spawning entities."), config);
        assertTrue(config.contains("    Interval: 1h\n"), config);
        assertTrue(read("vanilla-override.yml").contains("# Vanilla Override Format:\n"));
        assertTrue(read("global-defaults.yml").contains("    Cooldown: 0 # Cooldown amount in seconds.\n"));
        assertTrue(read("messages.yml").contains("  TradeStock: This trade is currently out of stock.\n"));
        // With no update URL set, the check only logs that it was skipped.
        assertTrue(server.getLogLines().stream().anyMatch(l -> l.contains("Could not check for updates: no update URL is set")));
        // The server is stopped before the files are edited. Errors are checked here because the
        // base class checks only the server held in the field, which the second start replaces.
        server.stop();
        assertEquals(List.of(), server.getErrors());

        // A server owner edits values and adds comments by hand; a second start keeps them and changes nothing else.
        String edited = config.replace("Interval: 1h", "Interval: 30m # every half hour")
                .replace("  Disabled-Worlds: []", "\n  # worlds left alone\n  Disabled-Worlds:\n    - world_nether");
        Files.writeString(new File(DATA, "config.yml").toPath(), edited);
        String deleted = "  Time-Of-Day: Trading is disabled during this time of day.\n";
        String messages = read("messages.yml").replace("This trade is currently out of stock.", "'Sold out #1: come back later'");
        Files.writeString(new File(DATA, "messages.yml").toPath(), messages.replace(deleted, ""));
        start(false);
        assertEquals(edited, read("config.yml"));
        // The deleted Time-Of-Day line returns at the end of the file with its default, and the
        // rest of the text stays as edited, including the quoted value containing '#'.
        assertEquals(messages.replace(deleted, "") + deleted, read("messages.yml"), "a deleted key comes back with its default");
    }

    @ParameterizedTest
    @CsvSource({"1.19.4-R0.1-SNAPSHOT, false", "1.21-R0.1-SNAPSHOT, true", "1.21.4-R0.1-SNAPSHOT, true", "26.1-R0.1-SNAPSHOT, true"})
    void onlySupportedServerVersionsEnableThePlugin(String version, boolean enabled) {
        // The version is read from a system property at start; clearing it in finally keeps it
        // from reaching later tests even if start throws.
        System.setProperty("standin.bukkitVersion", version);
        try {
            start(false);
        } finally {
            System.clearProperty("standin.bukkitVersion");
        }
        // All three checks flip together: an unsupported version leaves the plug-in disabled,
        // writes no config.yml, and logs the unsupported-version line.
        assertEquals(enabled, server.getPlugin().isEnabled());
        assertEquals(enabled, new File(DATA, "config.yml").exists());
        assertEquals(!enabled, server.getLogLines().stream().anyMatch(l -> l.contains("Unsupported Minecraft version detected. Disabling plugin...")));
    }

    @Test
    void updateCheckAsksTheUrlAndAlertsJoiningPlayersWithThePermission() throws Exception {
        // Port 0 picks a free local port. Every path is answered with 1.2.0, and each requested
        // path is recorded.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new CopyOnWriteArrayList<>();
        http.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = "1.2.0".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The plug-in fills in {id}; the path it produces is checked after start.
        System.setProperty("updatechecker.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/resources/{id}");
        try {
            start(false);
            // Polls for up to 500 rounds of 10 ms, about five seconds, ticking the server each
            // round, until a log line mentions the new version.
            for (int i = 0; i < 500 && server.getLogLines().stream().noneMatch(l -> l.contains("new version")); i++) {
                Thread.sleep(10);
                server.tick(1);
            }
        } finally {
            System.clearProperty("updatechecker.url");
            http.stop(0);
        }
        // Exactly one request was made, so a repeated check would fail this assertion.
        assertEquals(List.of("/resources/117737"), asked);
        assertTrue(server.getLogLines().stream().anyMatch(l -> l.endsWith("WARNING: There is a new version of TradeManager available: 1.2.0 (you are running 1.0.0).")));
        // Only the op who joins after the check gets the chat alert; the non-op's message list
        // stays empty.
        StandinPlayer admin = server.join("Steve", true);
        StandinPlayer player = server.join("Alex", false);
        assertTrue(admin.getPlainMessages().contains("TradeManager » There is a new version available: 1.2.0 (you are running 1.0.0)."));
        assertEquals(List.of(), player.getPlainMessages());
    }

    /** The stock-reset timer's Interval (20s, 30m, 1d or ticks; 0 = not a duration) resets used trades. */
    @ParameterizedTest
    @CsvSource({"20s, 400", "30m, 36000", "1d, 1728000", "150, 150", "10x, 0", "0, 0"})
    void stockResetIntervalIsReadAsADuration(String interval, int ticks) throws IOException {
        // The config is written before start, so the plug-in schedules its reset from these values
        // at start rather than through a reload. Worked values: 20s → 400 ticks, 30m → 36000, 1d →
        // 1728000, and 150 stays 150 ticks. 10x and 0 map to 0, which means no reset.
        YamlConfig config = new YamlConfig(new File(DATA, "config.yml"));
        config.set(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), true);
        config.set(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey(), interval);
        config.save();
        start(false);
        server.tick(5);
        StandinPlayer player = server.join("Steve", true);
        StandinVillager villager = server.spawnVillager(Villager.Profession.FARMER, 1);
        server.give(player, "WHEAT:20");
        server.rightClick(player, villager);
        assertEquals("traded", server.trade(player, 0));
        // Ticks to 10 short of the interval, where uses must still be 1; the next 20 ticks pass
        // it, so uses drop to 0. For 0 the test waits 3010 ticks and the trade must still be used.
        server.tick((ticks == 0 ? 3000 : ticks) - 10);
        assertEquals(1, villager.getRecipe(0).getUses());
        server.tick(20);
        assertEquals(ticks == 0 ? 1 : 0, villager.getRecipe(0).getUses());
    }
}
