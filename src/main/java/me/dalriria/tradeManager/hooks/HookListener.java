package me.dalriria.tradeManager.hooks;

import org.bukkit.event.Listener;

/** Registered for the plug-in hooks; it has no duty in this edition. */
public class HookListener implements Listener {
}
