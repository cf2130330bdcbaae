/*
 * Starts a timer that first runs after 20 ticks and then every 20 ticks, walking the shared entity
 * cache and restocking custom trades for merchants in worlds that are not disabled. For each
 * merchant, sold-out recipes are matched by result to the profession's Custom-Trades lines. The
 * first pass that sees such a recipe sold out stores the world time under a per-recipe key in the
 * merchant's persistent data. Each call of startPeriodicTradeCheck starts another timer.
 */
package me.dalriria.tradeManager.villager;

import java.util.List;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeUtils;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.event.Listener;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/** Restocks sold-out custom trades once their Restock Cooldown (minutes) has passed. */
public class TradeCheckTask implements Listener {

    public static void startPeriodicTradeCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Drops dead or unloaded entities before the loop, which only reads the set.
                EntityCache.entityCache.removeIf(entity -> !entity.isValid());
                for (Entity entity : EntityCache.entityCache) {
                    if (entity.isValid() && entity instanceof AbstractVillager villager
                            && !TradeUtils.isWorldDisabled(entity.getWorld().getName())) {
                        restockCustomTrades(villager);
                    }
                }
            }
        }.runTaskTimer(TradeManager.getPlugin(), 20L, 20L);
    }

    private static void restockCustomTrades(AbstractVillager villager) {
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.getProfessionKey(villager) + ".Custom-Trades");
        if (customTrades.isEmpty()) return;

        PersistentDataContainer villagerData = villager.getPersistentDataContainer();
        // Server ticks: 1200 ticks = 1 minute.
        long now = villager.getWorld().getFullTime();
        List<MerchantRecipe> recipes = villager.getRecipes();

        for (int i = 0; i < recipes.size(); i++) {
            MerchantRecipe recipe = recipes.get(i);
            // When the recipe was first seen sold out.
            NamespacedKey soldOutKey = new NamespacedKey(TradeManager.getPlugin(), "trademanager_soldOut_" + i);
            String trade = recipe.getUses() < recipe.getMaxUses() ? null : TradeUtils.findCustomTradeByResult(customTrades, recipe.getResult());
            int restockMinutes = trade == null ? 0 : TradeUtils.getRestockTimer(trade);
            Long soldOutTime = villagerData.get(soldOutKey, PersistentDataType.LONG);
            // A recipe with no cooldown, no matching line, or stock still left gives 0 here, and
            // any stored time is cleared.
            if (restockMinutes <= 0) {
                if (soldOutTime != null) villagerData.remove(soldOutKey);
            } else if (soldOutTime == null) {
                villagerData.set(soldOutKey, PersistentDataType.LONG, now);
            } else if (now - soldOutTime >= restockMinutes * 1200L) {
                recipe.setUses(0);
                villagerData.remove(soldOutKey);
            }
        }
    }
}
