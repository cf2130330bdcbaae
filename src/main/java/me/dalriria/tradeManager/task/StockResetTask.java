/*
 * Periodically sets the use count of each trade on cached merchants back to zero.
 * scheduleStockReset cancels any previous timer, returns without scheduling when the reset setting
 * is off, and otherwise starts a repeating task. Each run collects eligible merchants from
 * EntityCache and hands them to a second timer that resets them in batches. The static field holds
 * the outer timer so a later call can replace it.
 */
package me.dalriria.tradeManager.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.villager.EntityCache;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class StockResetTask {

    public static BukkitTask stockResetTask;

    public static void scheduleStockReset(long period) {
        // Cancelling happens before the setting check, so turning the setting off and rescheduling
        // stops a running timer.
        if (stockResetTask != null) stockResetTask.cancel();

        if (!TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) return;

        stockResetTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Disabled worlds are re-read on every run, so config changes apply without
                // rescheduling.
                Set<String> disabledWorlds = new HashSet<>(
                        TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey())
                );

                final List<Merchant> merchantsToProcess = new ArrayList<>();

                // Collecting into a new list gives the batch timer a fixed set even if the cache
                // changes later.
                for (Entity entity : EntityCache.entityCache) {
                    if (entity.isValid() && entity instanceof Merchant merchant) {
                        if (!disabledWorlds.contains(entity.getWorld().getName())) {
                            merchantsToProcess.add(merchant);
                        }
                    }
                }
                // Reset merchants in batches, one batch per second
                final int batchSize = 50;
                new BukkitRunnable() {
                    int index = 0;
                    @Override
                    public void run() {
                        // Cancels itself once all merchants are done; with an empty list that is
                        // the first tick.
                        if (index >= merchantsToProcess.size()) {
                            this.cancel();
                            return;
                        }
                        // With 120 merchants, ticks reset 0–49, 50–99 and 100–119, and the fourth
                        // tick cancels.
                        int end = Math.min(index + batchSize, merchantsToProcess.size());
                        for (int i = index; i < end; i++) {
                            resetMerchantUses(merchantsToProcess.get(i));
                        }
                        index = end;
                    }
                }.runTaskTimer(TradeManager.getPlugin(), 0L, 20L);
            }
        }.runTaskTimer(TradeManager.getPlugin(), 0L, period);
    }

    private static void resetMerchantUses(Merchant merchant) {
        for (MerchantRecipe merchantRecipe : merchant.getRecipes()) {
            if (merchantRecipe != null) {
                merchantRecipe.setUses(0);
            }
        }
        if (merchant instanceof LivingEntity livingEntity) {
            // Particles appear 1.5 blocks above the entity's location as visible feedback for the
            // reset.
            Location particleLocation = livingEntity.getLocation().add(0, 1.5, 0);
            livingEntity.getWorld().spawnParticle(
                    Particle.VILLAGER_HAPPY,
                    particleLocation,
                    10,
                    0.3,
                    0.3,
                    0.3,
                    0.1
            );
        }
    }
}
