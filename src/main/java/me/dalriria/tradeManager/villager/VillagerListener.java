/*
 * Three handlers read the settings by profession, and each returns early for entities that
 * isIgnored flags. Spawns and job takes are cancelled when the profession's Villager-Spawns
 * Enabled value is false. When a merchant gains a trade, a persistent-data flag for its level lets
 * custom trades be added only the first time. The level's candidate lines then go through
 * selectTrades, each pick becomes a recipe in createRecipe, and the recipes are written back with
 * setRecipes.
 */
package me.dalriria.tradeManager.villager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeUtils;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Stops disabled villager types from spawning or taking a job, and adds custom trades as villagers reach each level. */
public class VillagerListener implements Listener {

    /**
     * Indexed by level minus one, so the level must be 1 to 5.
     */
    private static final String[] LEVELS = {"NOVICE", "APPRENTICE", "JOURNEYMAN", "EXPERT", "MASTER"};

    private final Random random = new Random();

    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof AbstractVillager merchant) || isIgnored(merchant)) return;

        if (!TradeManager.Settings.getBoolean("Villager-Spawns." + TradeUtils.getProfessionKey(merchant) + ".Enabled")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVillagerCareerChange(VillagerCareerChangeEvent event) {
        // Only EMPLOYED changes are checked, using the profession being taken rather than the
        // current one, so losing a job is never blocked.
        if (event.getReason() != VillagerCareerChangeEvent.ChangeReason.EMPLOYED || isIgnored(event.getEntity())) return;

        String villagerType = TradeUtils.formatVillagerName(event.getProfession().name());
        if (!TradeManager.Settings.getBoolean("Villager-Spawns." + villagerType + ".Enabled")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVillagerAcquireTrade(VillagerAcquireTradeEvent event) {
        AbstractVillager merchant = event.getEntity();
        if (isIgnored(merchant)) return;

        // Custom trades are added once per level; wandering traders count as level 1.
        int level = merchant instanceof Villager villager ? villager.getVillagerLevel() : 1;
        NamespacedKey addedKey = new NamespacedKey(TradeManager.getPlugin(), "custom_trades_" + level);
        PersistentDataContainer villagerData = merchant.getPersistentDataContainer();
        // The flag is set before any candidates are checked, so a level with no usable lines or
        // with failed recipes is still marked and is never retried.
        if (villagerData.has(addedKey, PersistentDataType.BYTE)) return;
        villagerData.set(addedKey, PersistentDataType.BYTE, (byte) 1);

        String profession = TradeUtils.getProfessionKey(merchant);
        // Wandering traders count as level 1, so they read their cap and lines under NOVICE.
        String levelName = LEVELS[level - 1];
        List<String> candidates = new ArrayList<>();
        for (String trade : TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades")) {
            // Villagers keep only the lines whose level matches, ignoring case, while a wandering
            // trader takes every line of its profession.
            if (!(merchant instanceof Villager) || TradeUtils.getLevel(trade).equalsIgnoreCase(levelName)) candidates.add(trade);
        }
        if (candidates.isEmpty()) return;

        int maxTrades = TradeManager.Settings.getInteger("Villager-Trades." + profession + ".Custom-Trades-Per-Level." + levelName);
        String selectionMode = TradeManager.Settings.getString("Villager-Trades." + profession + ".Custom-Trade-Selection-Mode");

        // Copied so the custom recipes can be appended and written back in one setRecipes call.
        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
        for (String trade : selectTrades(candidates, selectionMode, maxTrades)) {
            try {
                recipes.add(createRecipe(trade));
            } catch (Exception e) {
                TradeManager.log.warning("Failed to add custom trade '" + trade + "': " + e.getMessage());
            }
        }
        merchant.setRecipes(recipes);
    }

    /**
     * True for Shopkeepers entities and for entities in worlds that the settings disable.
     */
    static boolean isIgnored(Entity entity) {
        return TradeUtils.isShopkeeper(entity) || TradeUtils.isWorldDisabled(entity.getWorld().getName());
    }

    /**
     * PERCENT rolls each trade's weight as a percent chance; WEIGHTED draws by weight without replacement.
     * At most maxTrades are selected.
     */
    private List<String> selectTrades(List<String> candidates, String selectionMode, int maxTrades) {
        List<String> selected = new ArrayList<>();
        // Any other mode, null included, goes to the percent branch.
        if ("WEIGHTED".equalsIgnoreCase(selectionMode)) {
            List<String> pool = new ArrayList<>(candidates);
            while (selected.size() < maxTrades) {
                int totalWeight = 0;
                // Negative chances count as 0, so such lines are never drawn. The loop stops at
                // maxTrades or when the pool's total weight is 0, as it is for an empty pool.
                for (String trade : pool) totalWeight += Math.max(0, TradeUtils.getTradeChance(trade));
                if (totalWeight <= 0) break;

                // Example: weights 50, 30 and 20 total 100. A roll of 65 leaves 15 after the first
                // line and goes below 0 at the second, which is picked and removed so it cannot be
                // drawn again.
                int roll = random.nextInt(totalWeight);
                for (String trade : pool) {
                    roll -= Math.max(0, TradeUtils.getTradeChance(trade));
                    if (roll < 0) {
                        selected.add(trade);
                        pool.remove(trade);
                        break;
                    }
                }
            }
        } else {
            // Shuffling in place stops config order from favouring early lines once maxTrades is
            // reached. A chance of 25 passes when nextInt(100) gives 0 to 24, and a chance of 100
            // or more always passes.
            Collections.shuffle(candidates, random);
            for (String trade : candidates) {
                if (selected.size() < maxTrades && random.nextInt(100) < TradeUtils.getTradeChance(trade)) selected.add(trade);
            }
        }
        return selected;
    }

    /**
     * Builds the recipe of a custom trade line: rolled result tagged with its trade id, Max Uses and Trade Exp.
     */
    private MerchantRecipe createRecipe(String trade) throws IOException, ClassNotFoundException {
        ItemStack[] items = TradeUtils.parseTradeItems(trade);
        ItemStack result = items[2];
        // getItemMeta returns a copy, so the tag takes effect only once setItemMeta stores it.
        ItemMeta meta = result.getItemMeta();
        meta.getPersistentDataContainer().set(TradeUtils.CUSTOM_TRADE_KEY, PersistentDataType.STRING, TradeUtils.extractCustomTradeId(trade));
        result.setItemMeta(meta);

        // The recipe starts with 0 uses, gives experience and has a price multiplier of 0, so
        // demand and player reputation do not change the price.
        MerchantRecipe recipe = new MerchantRecipe(result, 0, TradeUtils.getMaxStock(trade), true, TradeUtils.getExperience(trade), 0f);
        recipe.addIngredient(items[0]);
        if (!TradeUtils.isEmptySlot(items[1])) recipe.addIngredient(items[1]);
        return recipe;
    }
}
