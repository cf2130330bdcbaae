/*
 * Turns a chat reply from a player whom the settings menu is waiting on into a saved setting.
 * onPlayerChat lets any other player's chat through, hides the reply from the chat, strips its
 * spaces and hands it to handleReply on the main thread. handleReply reads and updates the two
 * pending sets in TradeManager: a valid reply removes the player from the set and writes the value
 * both to the loaded Settings and to the main config file, and a valid interval also reschedules
 * the stock reset. An invalid reply sends a hint and leaves the player waiting, so the next
 * message is tried again.
 */
package me.dalriria.tradeManager.villager;

import java.util.UUID;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.task.StockResetTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Takes the chat replies the settings menu asks for: the restricted trading hours and the stock-reset interval. */
public class PlayerListener implements Listener {

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Only players in one of the two pending sets are handled, and their membership is read
        // here on the chat thread.
        if (!TradeManager.PendingRestrictedHoursReply.contains(uuid) && !TradeManager.PendingVillagerTimerReply.contains(uuid)) return;

        // Cancelling keeps the reply out of everyone's chat.
        event.setCancelled(true);
        // With the spaces stripped, "0 - 18000" becomes "0-18000" and "1 h" becomes "1h" before
        // any check.
        String reply = event.getMessage().replace(" ", "");
        // Chat arrives off the main thread: the reply is handled on it.
        Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> handleReply(player, reply));
    }

    /**
     * Saves a valid reply, drops the request on 'cancel', and keeps waiting after an invalid reply.
     */
    private void handleReply(Player player, String reply) {
        UUID uuid = player.getUniqueId();
        // A player in both sets has the trading-hours question answered first and stays in the
        // timer set until a later message.
        if (TradeManager.PendingRestrictedHoursReply.contains(uuid)) {
            if (reply.equalsIgnoreCase("cancel")) {
                TradeManager.PendingRestrictedHoursReply.remove(uuid);
                TradeUtils.sendMessage(player, "Cancelled, the restricted trading hours were not changed.");
                return;
            }
            // start-end in ticks, each from 0 to 24000; a start after the end spans midnight.
            String[] times = reply.split("-");
            // matches() runs first and short-circuits, so parseInt only sees one to five digits
            // and cannot overflow; "0-18000" passes, while "25000-0" and "99999-0" fail the 24000
            // bound.
            if (!reply.matches("\\d{1,5}-\\d{1,5}") || Integer.parseInt(times[0]) > 24000 || Integer.parseInt(times[1]) > 24000) {
                TradeUtils.sendError(player, "Enter the time as start-end in ticks from 0 to 24000 (e.g. 0-18000), or say 'cancel'.");
                return;
            }
            // The player is removed only after the reply is valid, so an invalid reply keeps the
            // request open.
            TradeManager.PendingRestrictedHoursReply.remove(uuid);
            String key = TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey();
            // The reply string itself is stored, in memory and in the file, so the running plugin
            // and the next start agree.
            TradeManager.Settings.set(key, reply);
            TradeManager.updateConfigFile(key, reply, TradeManager.MAIN_CONFIG_FILE);
            TradeUtils.sendSuccess(player, "Restricted trading hours set to " + reply + ".");
        } else if (TradeManager.PendingVillagerTimerReply.contains(uuid)) {
            if (reply.equalsIgnoreCase("cancel")) {
                TradeManager.PendingVillagerTimerReply.remove(uuid);
                TradeUtils.sendMessage(player, "Cancelled, the stock reset interval was not changed.");
                return;
            }
            long ticks;
            try {
                // A reply that parseDuration refuses with IllegalArgumentException leaves the
                // player waiting.
                ticks = TradeUtils.parseDuration(reply);
            } catch (IllegalArgumentException e) {
                TradeUtils.sendError(player, "Enter the interval in ticks or as a duration such as 30m, 1h or 1d, or say 'cancel'.");
                return;
            }
            TradeManager.PendingVillagerTimerReply.remove(uuid);
            String key = TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey();
            // The typed text, such as "1h", is saved, while the scheduler below is given the
            // parsed tick count.
            TradeManager.Settings.set(key, reply);
            TradeManager.updateConfigFile(key, reply, TradeManager.MAIN_CONFIG_FILE);
            // The new interval takes effect now rather than at the next start.
            StockResetTask.scheduleStockReset(ticks);
            TradeUtils.sendSuccess(player, "Villager stock reset interval set to " + reply + ".");
        }
    }
}
