package me.dalriria.tradeManager.villager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeDataStore;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.gui.CustomTradeMenu;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Applies the trade-time rules when a player takes a merchant's result (servers without Paper's trade event). */
public class LegacyTradeListener implements Listener {

    /**
     * Raw slot of the merchant result; slots 0 and 1 are the two inputs, which are read by index
     * below.
     */
    private static final int RESULT_SLOT = 2;

    @EventHandler(ignoreCancelled = true)
    public void onMerchantResultClick(InventoryClickEvent event) {
        checkResultClick(event, false);
    }

    /**
     * Applies the trade-time rules to a click on a merchant's result slot. A money trade has no items to put in,
     * so its result slot stays empty: the click still goes on to the purchase screen.
     *
     * @param moneyOnly true on Paper, where PlayerTradeEvent checks the other trades
     */
    public static void checkResultClick(InventoryClickEvent event, boolean moneyOnly) {
        if (!(event.getClickedInventory() instanceof MerchantInventory merchantInventory) || event.getRawSlot() != RESULT_SLOT) return;
        if (!(event.getWhoClicked() instanceof Player player) || !(merchantInventory.getMerchant() instanceof AbstractVillager merchant)) return;

        MerchantRecipe recipe = merchantInventory.getSelectedRecipe();
        if (recipe == null) return;
        // Any ingredient with a custom value makes this a money trade. Its result slot may be
        // empty, so the empty-result return below does not apply to it.
        boolean moneyTrade = recipe.getIngredients().stream().anyMatch(ingredient -> TradeUtils.getCustomValue(ingredient) != null);
        ItemStack resultItem = event.getCurrentItem();
        // An item trade needs a result to take. When moneyOnly is true, item trades are left to
        // PlayerTradeEvent.
        if (!moneyTrade && (moneyOnly || resultItem == null || resultItem.getType().isAir())) return;

        // A shift-click takes the trade as often as the input slots and the stock allow: each of those trades counts.
        int trades = 1;
        if (event.isShiftClick()) {
            // Starts from the stock left. For example, max uses 12 with 9 used allows 3. This can
            // be 0 when the trade is used up.
            trades = recipe.getMaxUses() - recipe.getUses();
            List<ItemStack> costs = recipe.getIngredients();
            for (int i = 0; i < costs.size(); i++) {
                // The first cost uses the adjusted ingredient, with the price changes applied. The
                // second cost is used as listed.
                ItemStack cost = i == 0 ? recipe.getAdjustedIngredient1() : costs.get(i);
                ItemStack input = merchantInventory.getItem(i);
                // An air cost puts no limit on the count, and an empty input slot allows none. For
                // example, 20 items in the slot at a cost of 6 each allows 3 trades.
                if (!cost.getType().isAir()) trades = Math.min(trades, input == null ? 0 : input.getAmount() / cost.getAmount());
            }
        }
        // Never less than 1, so a shift-click on a used-up or unaffordable trade is still checked
        // as a single trade.
        if (!allowTrade(player, merchant, recipe, Math.max(1, trades))) event.setCancelled(true);
    }

    /**
     * The trade-time rules shared with PaperTradeListener: trading hours, money trades, displayed disabled
     * trades, Cooldown Seconds and the Per-Player Limit of custom trades.
     *
     * @param trades how many times the one click takes the trade (a shift-click on Spigot may take several)
     * @return true when the trade may go on; false after telling the player why not (the caller cancels).
     */
    public static boolean allowTrade(Player player, AbstractVillager merchant, MerchantRecipe recipe, int trades) {
        // Ignored villagers trade without any of these rules.
        if (VillagerListener.isIgnored(merchant)) return true;

        String profession = TradeUtils.getProfessionKey(merchant);
        List<ItemStack> ingredients = recipe.getIngredients();
        // Null marks a missing ingredient for the lookups below.
        ItemStack in1 = ingredients.isEmpty() ? null : ingredients.get(0);
        ItemStack in2 = ingredients.size() > 1 ? ingredients.get(1) : null;
        ItemStack out = recipe.getResult();

        // Restricted trading hours when the trade window may still open (unemployed villagers are exempt).
        if (TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())
                && !TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey())
                && !profession.equals("Unemployed") && !VillagerTradeListener.isTradingHourOpen(player)) {
            TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TIME_OF_DAY_DISABLED_TRADE.getKey()));
            return false;
        }

        // A trade paid with money goes through the purchase screen instead (opened once the click is over).
        for (ItemStack ingredient : ingredients) {
            Integer price = TradeUtils.getCustomValue(ingredient);
            if (price != null) {
                // The screen opens on a later tick, not inside the click event. Only the first
                // priced ingredient sets the price.
                Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> CustomTradeMenu.openPurchaseGui(player, recipe, merchant, price));
                // False makes the caller cancel the item trade; the purchase screen takes its
                // place.
                return false;
            }
        }

        // The settings paths are per profession, for example
        // "Villager-Trades.Farmer.Custom-Trades".
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        String customTrade = TradeUtils.findCustomTrade(customTrades, in1, in2, out);

        // Disabled trades that are still displayed to traders (custom trades are never disabled).
        if (TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())
                && VillagerTradeListener.isRecipeDisabled(TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Trades"), customTrades, recipe)) {
            List<String> messages = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Messages");
            // The empty check comes first because nextInt(0) would throw.
            TradeUtils.sendError(player, messages.isEmpty() ? "This trade is currently disabled." : messages.get(new Random().nextInt(messages.size())));
            return false;
        }

        // A matching custom trade comes first. Without one, a matching vanilla override is used,
        // then findFirstGlobalLine.
        String trade = customTrade;
        if (trade == null) {
            List<String> overrides = TradeManager.Settings.getStringList("Villager-Trade-Stock." + profession + ".Overrides");
            trade = TradeUtils.findOverride(overrides, in1, in2, out);
            if (trade == null) trade = VillagerTradeListener.findFirstGlobalLine(overrides);
        }
        // No matching rule means no cooldown and no limit apply.
        if (trade == null) return true;

        // Cooldown check, on the same villager key as the purchase screen.
        int tradeIndex = merchant.getRecipes().indexOf(recipe);
        int cooldownSeconds = TradeUtils.getCooldownSeconds(trade);
        // The key is per recipe index, not per player, so every player shares the cooldown on this
        // villager. A change to the villager's recipe list moves the index.
        NamespacedKey cooldownKey = new NamespacedKey(TradeManager.getPlugin(), "trademanager_tradeCooldown_" + tradeIndex);
        PersistentDataContainer villagerData = merchant.getPersistentDataContainer();
        long current = System.currentTimeMillis();
        Long cooldownEnd = villagerData.get(cooldownKey, PersistentDataType.LONG);
        // All but the first of several trades in one click would fall in the cooldown the first one starts.
        if (trades > 1 && cooldownSeconds > 0) cooldownEnd = current + cooldownSeconds * 1000L;
        // An index of -1 (recipe not found) never blocks the trade.
        if (tradeIndex >= 0 && cooldownEnd != null && current < cooldownEnd) {
            // Rounded down: 1,999 ms left is shown as 1.
            long remainingSeconds = (cooldownEnd - current) / 1000;
            TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_COOLDOWN.getKey()).replace("{seconds}", String.valueOf(remainingSeconds)));
            return false;
        }

        // Per-Player Limit of custom trades, counted in the same entries as the purchase screen.
        int tradeLimit = customTrade == null ? 0 : TradeUtils.getPerPlayerLimit(customTrade);
        if (tradeLimit > 0) {
            UUID playerUuid = player.getUniqueId();
            String tradeData;
            try {
                tradeData = TradeUtils.serializeTrade(in1, in2, out) + "->";
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            List<String> storedTrades = TradeDataStore.getTrades(playerUuid);
            // Works on a copy; the store is written only after the limit check passes.
            List<String> playerTrades = storedTrades == null ? new ArrayList<>() : new ArrayList<>(storedTrades);
            int count = 0;
            for (String t : playerTrades) {
                // Entries read "serialized trade->count", for example "...->2" gives 2. If several
                // match, the last one wins.
                if (t.startsWith(tradeData)) count = Integer.parseInt(t.substring(tradeData.length()));
            }
            // A multi-trade click is refused as a whole. For example, with limit 5, 4 taken and a
            // shift-click for 2, nothing is taken.
            if (count + trades > tradeLimit) {
                TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_LIMIT.getKey())
                        .replace("{amount}", String.valueOf(count))
                        .replace("{limit}", String.valueOf(tradeLimit)));
                return false;
            }
            // Keeps one entry per trade.
            playerTrades.removeIf(t -> t.startsWith(tradeData));
            // The count goes up here, before the trade itself completes.
            playerTrades.add(tradeData + (count + trades));
            TradeDataStore.setTrades(playerUuid, playerTrades);
        }

        // Start the cooldown (only when there is a recipe index).
        if (tradeIndex >= 0 && cooldownSeconds > 0) {
            // Set only after the limit check, so a refused trade starts no cooldown. For example,
            // 60 s gives current + 60,000 ms.
            villagerData.set(cooldownKey, PersistentDataType.LONG, current + cooldownSeconds * 1000L);
        }
        return true;
    }
}
