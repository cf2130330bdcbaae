package me.dalriria.tradeManager.villager;

import org.bukkit.event.Listener;

/** Registered for player sessions; it has no duty in this edition. */
public class SessionListener implements Listener {
}
