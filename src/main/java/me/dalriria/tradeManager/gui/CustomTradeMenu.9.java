package me.dalriria.tradeManager.gui;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import me.dalriria.A.A.C.C.D;
import me.dalriria.A.A.C.C.G;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for managing custom trades for a specific villager type.
 */
public class CustomTradeMenu {

    private static final int PREVIOUS_BUTTON_SLOT = 48;
    private static final int CENTER_SLOT = 31;
    private static final int CENTER_LEFT_SLOT = 29;

    private void updateSettingsItems(D[] items, String[] display) {
        ArrayList<String> lore = new ArrayList<>();
        for(int i = 0; i < items.length; i++) {
            lore.clear();
            ItemMeta itemMeta = Objects.requireNonNull(items[i].A().getItemMeta());
            switch(display[i]) {
                case "Settings" -> itemMeta.setDisplayName(ChatColor.GREEN+"Settings");
                case "Back" -> itemMeta.setDisplayName("Back");

                case "Villager Stock Reset Timer" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getPath());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(ChatColor.WHITE + "Interval: " + ChatColor.YELLOW + TradeManager.Settings.getNumber(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getPath()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This enables a timer that resets all villager ");
                    lore.add(ChatColor.GOLD + "stock after a certain amount of time.");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW+"» Shift + LMB To Edit Interval «");
                    itemMeta.setDisplayName("Villager Stock Reset Timer");
                    itemMeta.setLore(lore);
                }

                case "Restricted Trading Hours" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getPath());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(ChatColor.WHITE + "Time (Ticks): " + ChatColor.YELLOW + TradeManager.Settings.getNumber(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getPath()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This settings makes trading only allowed");
                    lore.add(ChatColor.GOLD + "a specific time of day (ticks).");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW+"» Shift + LMB To Edit Time «");
                    itemMeta.setDisplayName("Restricted Trading Hours");
                    itemMeta.setLore(lore);
                }
                case "Prevent Trade Window" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getPath());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Disabling this setting prevents players from");
                    lore.add(ChatColor.GOLD + "opening the trading menu with villagers.");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "* Only applies for Restricted Trading Hours *");
                    itemMeta.setDisplayName("Prevent Trade Window");
                    itemMeta.setLore(lore);
                }

                case "Display Disabled Items" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getPath());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Disabling this setting prevents disabled trades");
                    lore.add(ChatColor.GOLD + "from being shown in the trader GUI");
                    itemMeta.setDisplayName(ChatColor.WHITE + "Display Disabled Items");
                    itemMeta.setLore(lore);
                }

                case "Only Display Custom Trades" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getPath());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Enabling this setting would make all Villager Trades");
                    lore.add(ChatColor.GOLD + "ONLY display custom trades");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Global Setting: "+
                            ChatColor.RESET + "" + ChatColor.DARK_RED + "This is a global setting for");
                    lore.add(ChatColor.DARK_RED + "ALL Villager Types (+Wandering-Traders).");
                    itemMeta.setDisplayName(ChatColor.WHITE + "Only Display Custom Trades");
                    itemMeta.setLore(lore);
                }

                case "Disable Zombie Villagers" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getPath());
                    lore.add(ChatColor.YELLOW + " ");
                    lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                    lore.add(ChatColor.YELLOW + " ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Enabling this setting prevents Villagers from getting");
                    lore.add(ChatColor.GOLD + "infected and turning into Zombie Villagers");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Global Setting: "+
                            ChatColor.RESET + "" + ChatColor.DARK_RED + "This is a global setting for");
                    lore.add(ChatColor.DARK_RED + "ALL Villager Types.");
                    itemMeta.setDisplayName(ChatColor.WHITE + "Disable Zombie Villagers");
                    itemMeta.setLore(lore);
                }

                case "Disable Villager Rerolling" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getPath());
                    lore.add(ChatColor.YELLOW + " ");
                    lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                    lore.add(ChatColor.YELLOW + " ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Enabling this setting prevents players from");
                    lore.add(ChatColor.GOLD + "rerolling Villagers by destroying the job site");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Global Setting: "+
                            ChatColor.RESET + "" + ChatColor.DARK_RED + "This is a global setting for");
                    lore.add(ChatColor.DARK_RED + "ALL Villager Types.");
                    itemMeta.setDisplayName(ChatColor.WHITE + "Disable Villager Rerolling");
                    itemMeta.setLore(lore);
                }
            }
            items[i].A().setItemMeta(itemMeta);
        }

    }

    private void setTradeEntryItem(D[] items, int slot, G tradeManagerMenu, String inventoryTitle, String tradeType) {


        final String[] lore_items = {
                "weight",
                "maxStock",
                "cooldown",
                "level",
                "experience",
                "per-player-limit",
                "restock-timer",
                "biome",
                "weather",
                "time-of-day"
        };
        // Each pair of slots starting at 9 maps to one trade property; any other slot falls back to time-of-day
        String item = lore_items[slot-9==0 || slot-9==1 ? lore_items.length-10 :
                slot-9==2 || slot-9==3 ? lore_items.length-9 :
                        slot-9==4 || slot-9==5 ? lore_items.length-8 :
                                slot-9==6 || slot-9==7 ? lore_items.length-7 :
                                        slot-9==8 || slot-9==9 ? lore_items.length-6 :
                                                slot-9==10 || slot-9==11 ? lore_items.length-5 :
                                                        slot-9==12 || slot-9==13 ? lore_items.length-4 :
                                                                slot-9==14 || slot-9==15 ? lore_items.length-3 :
                                                                        slot-9==16 || slot-9==17 ? lore_items.length-2 :
                                                                                lore_items.length-1];


        // Get Each Trade Info
        List<String> custom_trades_chances;
        if (tradeType.equalsIgnoreCase("VANILLA")) { custom_trades_chances = new ArrayList<>(TradeManager.Settings.getList("Villager-Trade-Stock."+TradeUtils.getVillagerKey(inventoryTitle)+".Overrides")); }
        else { custom_trades_chances = new ArrayList<>(TradeManager.Settings.getList("Villager-Trades."+TradeUtils.getVillagerKey(inventoryTitle)+".Custom-Trades")); }

        int trade_index = (2 * (tradeManagerMenu.getCurrentPageNum() - 1) + (slot % 2 == 0 ? 1 : 0));
        if (trade_index >= 0 && trade_index < custom_trades_chances.size()) {
            String trade = custom_trades_chances.get(trade_index);
            setTradeDetailLore(items[slot], item, trade);
        } else {
            setTradeDetailLore(items[slot], item, null);
        }

    }

    private void setTradeDetailLore(D item, String info, String result) {
        // Get Item Meta
        ItemMeta meta = Objects.requireNonNull(item.A().getItemMeta());
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);

        // Items
        List<String> lore = new ArrayList<>();
        String display = "";

        // Lore
        lore.add(ChatColor.YELLOW + " ");
        switch (info) {
            case "weight" -> {
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                display = result != null ? "Trade Chance: "+ TradeUtils.formatPercent(result)+"%" : "Trade Chance: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "These are the odds of this custom trade appearing.");
            }
            case "maxStock" -> {
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                display = result != null ? "Max Stock: "+ TradeUtils.formatStock(result) : "Max Stock: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the max amount a player can trade");
                lore.add(ChatColor.GOLD + "before having to wait for a re-stock.");
            }
            case "cooldown" -> {
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+60) | Shift + RMB (-60)");
                display = result != null ? "Cooldown: "+ TradeUtils.formatCooldown(result) : "Cooldown: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade cooldown a player would");
                lore.add(ChatColor.GOLD + "have to wait in seconds before trading again.");
            }
            case "level" -> {
                lore.add(ChatColor.YELLOW + "LMB (Increase Level) | RMB (Decrease Level)");
                display = result != null ? "Level: "+ TradeUtils.formatLevel(result).toUpperCase() : "Level: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade level a villager will");
                lore.add(ChatColor.GOLD + "require to be for a chance to get the trade.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "experience" -> {
                display = result != null ? "Experience: "+ TradeUtils.formatExperience(result) : "Experience: N/A";
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade experience a villager will");
                lore.add(ChatColor.GOLD + "get when the trade is successfully made.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "per-player-limit" -> {
                display = result != null ? "Per-Player Limit: "+ TradeUtils.formatPlayerLimit(result) : "Per-Player Limit: N/A";
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade limit that represents the amount");
                lore.add(ChatColor.GOLD + "of times a trade can be done by a player.");
            }
            case "restock-timer" -> {
                display = result != null ?  "Restock Timer: "+TradeUtils.formatRestockTimer(result) : "Restock Timer: N/A";
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+10) | Shift + RMB (-10)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the restock timer that represents");
                lore.add(ChatColor.GOLD + "the amount of time in minutes for a trade");
                lore.add(ChatColor.GOLD + "to restock.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Setting this to 'Default' will make it");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "behave like normal trades.");
            }

            case "biome" -> {
                display = result != null ? "Biome: "+ TradeUtils.formatBiome(result) : "Biome: N/A";
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Next Biome) | RMB (Previous Biome)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the biome type the villager needs");
                lore.add(ChatColor.GOLD + "to be in order to get this trade.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "weather" -> {
                display = result != null ? "Weather: "+ TradeUtils.formatWeather(result) : "Weather: N/A";
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Next Weather) | RMB (Previous Weather)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the weather type the villager needs");
                lore.add(ChatColor.GOLD + "to be in order to get this trade.");
            }
            case "time-of-day" -> {
                display = result != null ? "Time-Of-Day: "+ TradeUtils.formatTimeOfDay(result) : "Time-Of-Day: N/A";
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Next Time-Of-Day) | RMB (Previous Time-Of-Day)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the Time Of Day it needs to be in order to");
                lore.add(ChatColor.GOLD + "get this trade.");
            }
            default -> {
                lore.add(ChatColor.YELLOW + "ERROR");
                display = result != null ? "Level: "+ TradeUtils.formatLevel(result).toUpperCase() : "ERROR: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is.. wait this is an error huh.");
                lore.add(ChatColor.GOLD + "report this to the discord please!");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) THIS IS AN ERROR, PLEASE REPORT ON DISCORD.");
            }
        }

        meta.setDisplayName(ChatColor.WHITE +""+ display);
        meta.setLore(lore);
        item.A().setItemMeta(meta);

    }

    private D createBannerButton(Material type, String name, List<Pattern> patterns, List<String> lore, Consumer<InventoryClickEvent> action) {
        ItemStack bannerItem = new ItemStack(type);
        BannerMeta meta = (BannerMeta) bannerItem.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.WHITE + name);

            if (patterns != null) {
                for (Pattern pattern : patterns) {
                    meta.addPattern(pattern);
                }
            }

            if (lore != null) {
                meta.setLore(lore);
            }

            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
            bannerItem.setItemMeta(meta);
        }

        return action == null ?
                me.dalriria.A.A.C.A.B.D.C(bannerItem).D() :
                me.dalriria.A.A.C.A.B.D.C(bannerItem).A(action::accept);
    }
}
