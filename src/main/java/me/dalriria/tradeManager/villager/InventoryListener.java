package me.dalriria.tradeManager.villager;

import org.bukkit.event.Listener;

/** Registered for inventories; it has no duty in this edition. */
public class InventoryListener implements Listener {
}
