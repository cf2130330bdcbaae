package me.dalriria.tradeManager.villager;

import org.bukkit.event.Listener;

/** Registered for villager interactions; it has no duty in this edition. */
public class VillagerInteractListener implements Listener {
}
