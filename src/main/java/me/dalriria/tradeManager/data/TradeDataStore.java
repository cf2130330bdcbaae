/*
 * Keeps two per-player string lists in static maps keyed by UUID: trade records and per-trade use
 * counters. The maps are backed by one YAML file per player in a "playerdata" folder.
 * initDirectory must run first, because loading and saving resolve files against dataDirectory.
 * Reads fill the maps in bulk at load time or on demand through the async fetch methods. Writes
 * change a map entry and then rewrite that player's file with both lists. Use entries are
 * "->"-separated strings holding a key, a count and an expiry time in epoch milliseconds.
 */
package me.dalriria.tradeManager.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;
import me.dalriria.tradeManager.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TradeDataStore {
    /**
     * Shared between the server thread and async tasks, hence the concurrent map; each value is
     * the list stored under the "trades" key of that player's file.
     */
    public static ConcurrentHashMap<UUID, List<String>> trades = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<UUID, List<String>> perPlayerUses = new ConcurrentHashMap<>();
    public static File dataDirectory;

    public static void initDirectory() {
        // Resolved inside the plugin's data folder; mkdirs also creates any missing parent
        // folders.
        dataDirectory = new File(TradeManager.getPlugin().getDataFolder(), "playerdata");
        if (!dataDirectory.exists()) dataDirectory.mkdirs();
    }

    public static void loadAll() {
        // Each file name is expected to be a UUID followed by ".yml"; UUID.fromString throws
        // IllegalArgumentException for any other name, and only IOException is caught below.
        for (File file : dataDirectory.listFiles()) {
            UUID uuid = UUID.fromString(file.getName().replace(".yml", ""));
            YamlConfig config = new YamlConfig(file);
            try {
                config.load();
                List<String> tradeList = config.getStringList("trades");
                List<String> useList = config.getStringList("perPlayerUses");
                trades.put(uuid, tradeList);
                perPlayerUses.put(uuid, useList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file leaves both maps untouched, so callers fall back to their own defaults.
     */
    public static void loadPlayer(UUID uuid) {
        File file = new File(dataDirectory, uuid.toString() + ".yml");
        if (file.exists()) {
            YamlConfig config = new YamlConfig(file);
            try {
                config.load();
                List<String> tradeList = config.getStringList("trades");
                List<String> useList = config.getStringList("perPlayerUses");
                trades.put(uuid, tradeList);
                perPlayerUses.put(uuid, useList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static CompletableFuture<List<String>> fetchTrades(UUID uuid) {
        // With no executor given, this runs on the common ForkJoinPool; a cache miss loads from
        // disk and then falls back to an immutable empty list.
        return CompletableFuture.supplyAsync(() -> {
            if (trades.containsKey(uuid)) {
                return trades.get(uuid);
            } else {
                loadPlayer(uuid);
                return trades.getOrDefault(uuid, List.of());
            }
        });
    }

    public static CompletableFuture<Integer> getTradeUses(Player player, String tradeId) {
        UUID uuid = player.getUniqueId();

        return fetchTrades(uuid).thenApply(tradeData -> {
            if (tradeData != null) {
                for (String trade : tradeData) {
                    // Plain startsWith with no separator, so tradeId "ab" also matches "abc->...";
                    // the first match decides the result. For "x->a->b->5", parts[3] is 5; with
                    // fewer than four parts the result is 0.
                    if (trade.startsWith(tradeId)) {
                        String[] parts = trade.split("->");
                        return parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                    }
                }
            }
            return 0;
        }).exceptionally(e -> {
            Bukkit.getLogger().severe("Error fetching or processing trades for player: " + uuid);
            e.printStackTrace();
            return 0;
        });
    }

    public static List<String> getTrades(UUID uuid) {
        return trades.get(uuid);
    }

    /**
     * Stores the caller's list object itself, then writes the player's file at once.
     */
    public static void setTrades(UUID uuid, List<String> tradeList) {
        trades.put(uuid, tradeList);
        savePlayer(uuid);
    }

    public static long expiryTimestamp(int restockPeriod) {
        long currentTimestamp = System.currentTimeMillis();
        // Seconds become milliseconds; the 1000L makes the multiply happen in long arithmetic. For
        // example, 60 gives now + 60000.
        return currentTimestamp + (restockPeriod * 1000L);
    }

    /**
     * Accepts only digit characters, so a sign or decimal point fails. Character.isDigit also
     * accepts non-ASCII digits.
     */
    private static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    // Entries are stored as "<key>-><uses>-><expiry millis>"
    public static void incrementUses(UUID uuid, String tradeKey, int restockPeriod) {
        List<String> tradeData = perPlayerUses.getOrDefault(uuid, new ArrayList<>());
        boolean tradeExists = false;

        for (int i = 0; i < tradeData.size(); i++) {
            String trade = tradeData.get(i);
            // Appending "->" keeps key "ab" from matching an entry for "abc".
            if (trade.startsWith(tradeKey + "->")) {
                String[] parts = trade.split("->");
                int uses = 1;

                if (parts.length >= 3) {
                    // The count is read from the second-last field. For "k->3->1700", parts is [k,
                    // 3, 1700] and uses becomes 4. A non-numeric count starts from 1 and becomes
                    // 2.
                    String secondLastPart = parts[parts.length - 2];

                    if (isNumeric(secondLastPart)) {
                        uses = Integer.parseInt(secondLastPart);
                    }
                }

                uses++;
                // Each use also resets the expiry to now plus the restock period.
                tradeData.set(i, tradeKey + "->" + uses + "->" + expiryTimestamp(restockPeriod));
                tradeExists = true;
                break;
            }
        }

        if (!tradeExists) {
            // The first use of a key starts its count at 1.
            tradeData.add(tradeKey + "->1->" + expiryTimestamp(restockPeriod));
        }

        perPlayerUses.put(uuid, tradeData);
        saveUses(uuid, tradeData);
    }

    public static long getCooldownRemaining(UUID uuid, String tradeName) {
        List<String> tradeData = perPlayerUses.get(uuid);

        if (tradeData != null) {
            for (String trade : tradeData) {
                if (trade.startsWith(tradeName + "->")) {
                    // The expiry is the text after the last "->". With an expiry 5000 ms ahead,
                    // the method returns 5000; a past expiry returns 0.
                    int lastArrowIndex = trade.lastIndexOf("->");
                    if (lastArrowIndex != -1) {
                        String expiryStr = trade.substring(lastArrowIndex + 2);

                        try {
                            long currentTime = System.currentTimeMillis();
                            long expiryTimestamp = Long.parseLong(expiryStr);
                            long remainingTime = expiryTimestamp - currentTime;
                            return remainingTime > 0 ? remainingTime : 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return 0;
    }

    public static CompletableFuture<List<String>> fetchPerPlayerUses(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            if (perPlayerUses.containsKey(uuid)) {
                return perPlayerUses.get(uuid);
            } else {
                loadPlayer(uuid);
                return perPlayerUses.getOrDefault(uuid, List.of());
            }
        });
    }

    public static int getStock(UUID uuid, String tradeKey) {
        List<String> tradeData = perPlayerUses.get(uuid);

        if (tradeData != null) {
            for (String trade : tradeData) {
                if (trade.startsWith(tradeKey + "->")) {
                    String[] parts = trade.split("->");
                    int uses = 1;

                    if (parts.length >= 3) {
                        String secondLastPart = parts[parts.length - 2];

                        // An "EMPTY_SLOT" marker in the count position reports 0. A non-numeric
                        // count, or fewer than three parts, reports 1; no matching entry reports
                        // 0.
                        if ("EMPTY_SLOT".equals(secondLastPart)) {
                            return 0;
                        }

                        if (isNumeric(secondLastPart)) {
                            uses = Integer.parseInt(secondLastPart);
                        }
                    }

                    return uses;
                }
            }
        }

        return 0;
    }

    public static boolean removeTrade(UUID uuid, String tradeKey) {
        List<String> tradeData = perPlayerUses.getOrDefault(uuid, new ArrayList<>());
        // Drops every entry for the key, and the file is rewritten only if something was removed.
        boolean removed = tradeData.removeIf(trade -> trade.startsWith(tradeKey + "->"));

        if (removed) {
            saveUses(uuid, tradeData);
        }

        return removed;
    }

    public static void extendCooldown(UUID uuid, String tradeKey, int secondsToExtend) {
        List<String> tradeData = perPlayerUses.getOrDefault(uuid, new ArrayList<>());

        for (int i = 0; i < tradeData.size(); i++) {
            String trade = tradeData.get(i);

            if (trade.startsWith(tradeKey + "->")) {
                String[] parts = trade.split("->");
                if (parts.length >= 3) {
                    // The new expiry is now + secondsToExtend + remaining time. With 30 s left and
                    // 60 s added, that gives now + 90000. The count in parts[1] is carried over
                    // unchanged.
                    long currentExpiry = expiryTimestamp(secondsToExtend);
                    // time still left on the cooldown is kept
                    currentExpiry += getCooldownRemaining(uuid, tradeKey);
                    tradeData.set(i, tradeKey + "->" + parts[1] + "->" + currentExpiry);
                }
            }
        }

        // Runs even when no entry matched, so the player's file is written either way.
        saveUses(uuid, tradeData);
    }

    public static void saveUses(UUID uuid, List<String> tradeData) {
        perPlayerUses.put(uuid, tradeData);
        savePlayer(uuid);
    }

    public static void savePlayer(UUID uuid) {
        // Recreates the folder in case it was removed while the server was running.
        if (!dataDirectory.exists()) dataDirectory.mkdirs();

        File file = new File(dataDirectory, uuid.toString() + ".yml");
        YamlConfig config = new YamlConfig(file);

        try {
            if (!file.exists()) {
                // The empty file is created first so that the load below has something to read.
                if (!file.createNewFile()) {
                    Bukkit.getLogger().severe("Failed to create player file for: " + uuid);
                    return;
                }
            }
            config.load();
            // Both keys are written from the in-memory maps, whichever of the two lists changed.
            config.set("trades", trades.get(uuid));
            config.set("perPlayerUses", perPlayerUses.get(uuid));
            config.save();
        } catch (IOException e) {
            Bukkit.getLogger().severe("Error saving data for player: " + uuid);
            e.printStackTrace();
        }
    }

    public static void saveAll() {
        // Iterates only the players present in trades; a player who exists only in perPlayerUses
        // is not written by this loop.
        trades.keySet().forEach(TradeDataStore::savePlayer);
    }

    public static void saveAllAsync() {
        // Runs saveAll on a Bukkit async task, off the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), TradeDataStore::saveAll);
    }
}
