package me.dalriria.tradeManager.villager;

import org.bukkit.event.Listener;

/** Registered for trade results; it has no duty in this edition. */
public class ResultListener implements Listener {
}
