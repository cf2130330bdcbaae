/*
 * Keeps one shared set that initializeEntityCache refills from all loaded worlds and the spawn
 * handler extends, while TradeCheckTask reads it and drops entities that are no longer valid.
 */
package me.dalriria.tradeManager.villager;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/** Keeps the loaded villagers and wandering traders, so the stock-reset timer and the trade check reach them. */
public class EntityCache implements Listener {

    public static final Set<Entity> entityCache = new HashSet<>();

    public static void initializeEntityCache() {
        entityCache.clear();
        for (World world : Bukkit.getWorlds()) {
            entityCache.addAll(world.getEntitiesByClass(AbstractVillager.class));
        }
    }

    /**
     * MONITOR with ignoreCancelled caches only spawns that no listener cancelled, such as those
     * VillagerListener blocks for disabled types.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof AbstractVillager) entityCache.add(event.getEntity());
    }
}
