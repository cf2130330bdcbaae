package me.dalriria.tradeManager.villager;

import org.bukkit.event.Listener;

/** Registered for trade windows; it has no duty in this edition. */
public class TradeWindowListener implements Listener {
}
