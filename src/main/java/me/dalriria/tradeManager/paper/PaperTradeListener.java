package me.dalriria.tradeManager.paper;

import io.papermc.paper.event.player.PlayerTradeEvent;
import me.dalriria.tradeManager.villager.LegacyTradeListener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Applies the trade-time rules to Paper's trade event (the same rules as LegacyTradeListener). */
public class PaperTradeListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onPlayerTrade(PlayerTradeEvent event) {
        // One event stands for one trade, so the count is 1; a false answer has already told the
        // player why.
        if (!LegacyTradeListener.allowTrade(event.getPlayer(), event.getVillager(), event.getTrade(), 1)) {
            event.setCancelled(true);
        }
    }

    /** A money trade is never completed with items, so PlayerTradeEvent does not come: its result click is checked. */
    @EventHandler(ignoreCancelled = true)
    public void onMoneyTradeClick(InventoryClickEvent event) {
        // Passes true so that item trades are left to onPlayerTrade and no trade is checked twice.
        LegacyTradeListener.checkResultClick(event, true);
    }
}
