package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.dalriria.libs.shaded.text.format.TextFormatter;
import me.dalriria.libs.shaded.gui.actions.ClickAction;
import me.dalriria.libs.shaded.gui.builder.item.ItemBuilder;
import me.dalriria.libs.shaded.gui.components.MenuItem;
import me.dalriria.libs.shaded.gui.components.Menu;
import me.dalriria.libs.shaded.gui.components.StorageMenu;
import me.dalriria.libs.shaded.material.MaterialType;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {
    private static final int CENTER_LEFT_SLOT = 29;

    public StorageMenu buildEditor(Player player, String villagerName, MaterialType backButtonType) {
        StorageMenu gui = Menu.storage()
                .title(TextFormatter.colorize(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerName + ChatColor.DARK_GRAY + " ◆"))
                .rows(3)
                .create();
        gui.setDefaultClickAction(event -> {});
        gui.setOpenGuiAction(event -> {});
        gui.setCloseGuiAction(event -> {
            ItemStack villagerItem = event.getInventory().getItem(11);
            ItemStack input = event.getInventory().getItem(13);
            ItemStack result = event.getInventory().getItem(15);
            TradeUtils.returnItems(player, villagerItem, input, result);
            event.getInventory().setItem(11, null);
            event.getInventory().setItem(13, null);
            event.getInventory().setItem(15, null);
        });

        MaterialType[] guiButtonTypes = new MaterialType[]{
                backButtonType,  // Villager Info
                MaterialType.NETHER_STAR,    // Plus
                MaterialType.ARMOR_STAND,    // Equals
                MaterialType.LIME_DYE,       // Add Trade
                MaterialType.RED_DYE,        // Prevent Trade
                MaterialType.CYAN_DYE,       // Add a vanilla trade override
                MaterialType.RED_DYE,        // Back button
                MaterialType.GRAY_STAINED_GLASS_PANE // Filler
        };
        String[] buttonNames = new String[]{
                villagerName,       // Villager Info
                "+",                // Plus
                "=",                // Equals
                "Add Trade",        // Add Trade
                "Prevent Trade",    // Prevent Trade
                "Add Vanilla Trade", // Add a vanilla trade override
                "Back",             // Back button
                " "                 // Filler
        };
        String[] lore = new String[]{
                "",
                "",
                "",
                "Click to " + ChatColor.GREEN + "add" + ChatColor.GOLD + " a custom trade. The first two slots are requirements for the item in the third slot.",
                "Click to " + ChatColor.RED + "disable" + ChatColor.GOLD + " this trade. Be specific, or leave the first two slots empty to disable all trades involving the third slot item.",
                "Click to " + ChatColor.AQUA + "add" + ChatColor.GOLD + " this vanilla trade. Be specific, or leave the first two slots empty to apply a general override to the resulting item. This is to Edit Vanilla Trades and " + ChatColor.RED + "NOT" + ChatColor.GOLD + " how you add new trades.",
                "",
                " "
        };

        MenuItem[] customButtons = new MenuItem[buttonNames.length];
        for (int i = 0; i < customButtons.length; i++) {
            Material material = guiButtonTypes[i].toMaterial();
            assert material != null;
            int index = i;
            customButtons[i] = ItemBuilder.from(material)
                    .asMenuItem((ClickAction<InventoryClickEvent>) event -> {
                        TradeUtils.playClickSound(player);
                        event.setCancelled(true);
                        if (buttonNames[index].equals("Add Trade")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack result = event.getInventory().getItem(15);
                            if (villagerItem != null && result != null) {
                                try {
                                    String customTrade = TradeUtils.serializeCustomTrade(villagerItem, input, result, TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_WEIGHT.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_MAXSTOCK.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_COOLDOWN.getPath()).intValue(), TradeManager.Settings.getString(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_LEVEL.getPath()), TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_EXPERIENCE.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_LIMIT.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_RESTOCK_COOLDOWN.getPath()).intValue(), TradeManager.Settings.getString(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_BIOME.getPath()), TradeManager.Settings.getString(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_WEATHER.getPath()), TradeManager.Settings.getString(TradeManager.TradeDefault.CUSTOM_TRADES_DEFAULT_TIME_OF_DAY.getPath()));

                                    if (TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades").contains(customTrade)) {
                                        TradeUtils.sendError(player, "Trade already exists for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                        return;
                                    }

                                    List<String> serializedTrades = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades"));
                                    serializedTrades.add(customTrade);
                                    TradeManager.Settings.set("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades", serializedTrades);
                                    TradeManager.updateConfigFile("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades", serializedTrades, TradeManager.MAIN_CONFIG_FILE);
                                    TradeUtils.sendSuccess(player, "Successfully added custom trade for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                    TradeUtils.returnItems(player, villagerItem, input, result);
                                    event.getInventory().setItem(11, null);
                                    event.getInventory().setItem(13, null);
                                    event.getInventory().setItem(15, null);
                                    Menu tradeMenu = buildMenu(player, villagerName, backButtonType);
                                    if (tradeMenu != null) {
                                        tradeMenu.open(player);
                                    }
                                } catch (IOException e) {
                                    throw new RuntimeException("Failed to serialize and save the custom trade.", e);
                                }
                            } else {
                                TradeUtils.sendError(player, "Invalid trade, you need at least one item in the first slot and a final item that the player is given.");
                            }
                        } else if (buttonNames[index].equals("Prevent Trade")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack result = event.getInventory().getItem(15);
                            if (result != null) {
                                try {
                                    String serializedTrade = TradeUtils.serializeTrade(villagerItem, input, result);
                                    if (TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Disabled-Trades").contains(serializedTrade)) {
                                        TradeUtils.sendError(player, "Trade is already disabled for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                        return;
                                    }
                                    List<String> serializedDisabled = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Disabled-Trades"));
                                    serializedDisabled.add(serializedTrade);
                                    TradeManager.Settings.set("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Disabled-Trades", serializedDisabled);
                                    TradeManager.updateConfigFile("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Disabled-Trades", serializedDisabled, TradeManager.MAIN_CONFIG_FILE);
                                    if (!TradeManager.Settings.getBoolean(TradeManager.Setting.SETTINGS_DISPLAY_DISABLED_ITEMS.getPath())) {
                                        TradeUtils.hideDisabledTrade(villagerName, serializedTrade);
                                    }
                                    TradeUtils.sendSuccess(player, "Successfully added trade restriction for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                    TradeUtils.returnItems(player, villagerItem, input, result);
                                    event.getInventory().setItem(11, null);
                                    event.getInventory().setItem(13, null);
                                    event.getInventory().setItem(15, null);
                                    Menu preventTradeMenu = buildMenu(player, villagerName, backButtonType);
                                    if (preventTradeMenu != null) {
                                        preventTradeMenu.open(player);
                                    }
                                } catch (IOException e) {
                                    throw new RuntimeException("Failed to serialize and save the disabled trade.", e);
                                }
                            } else {
                                TradeUtils.sendError(player, "Invalid trade, you need at least one item in the final result slot.");
                            }
                        } else if (buttonNames[index].equals("Add Vanilla Trade")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack result = event.getInventory().getItem(15);
                            if (result != null) {
                                try {
                                    String serializedTrade = TradeUtils.serializeVanillaTrade(villagerItem, input, result, TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_MINIMUM_COST.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_MAXSTOCK.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_COOLDOWN.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_PRICE_MULTIPLIER.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_EXPERIENCE.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_PLAYER_LIMIT.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_RESTOCK_COOLDOWN.getPath()).intValue(), TradeManager.Settings.getString(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_BIOME.getPath()), TradeManager.Settings.getString(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_WEATHER.getPath()), TradeManager.Settings.getString(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_TIME_OF_DAY.getPath()), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES.getPath()).intValue(), TradeManager.Settings.getNumber(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES_TIMER.getPath()).intValue(), TradeManager.Settings.getString(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_CUSTOM_CURRENCY.getPath()), TradeManager.Settings.getString(TradeManager.TradeDefault.VANILLA_TRADES_DEFAULT_CUSTOM_OFFERED_CURRENCY.getPath()));

                                    if (TradeManager.Settings.getStringList("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villagerName) + ".Overrides").contains(serializedTrade)) {
                                        TradeUtils.sendError(player, "Trade already exists for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                        return;
                                    }

                                    List<String> serializedTrades = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villagerName) + ".Overrides"));
                                    serializedTrades.add(serializedTrade);
                                    TradeManager.Settings.set("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villagerName) + ".Overrides", serializedTrades);
                                    TradeManager.updateConfigFile("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villagerName) + ".Overrides", serializedTrades, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
                                    TradeUtils.sendSuccess(player, "Successfully added vanilla override for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                    TradeUtils.returnItems(player, villagerItem, input, result);
                                    event.getInventory().setItem(11, null);
                                    event.getInventory().setItem(13, null);
                                    event.getInventory().setItem(15, null);
                                    Menu vanillaTradeMenu = buildMenu(player, villagerName, backButtonType);
                                    if (vanillaTradeMenu != null) {
                                        vanillaTradeMenu.open(player);
                                    }
                                } catch (IOException e) {
                                    throw new RuntimeException("Failed to serialize and save the vanilla override.", e);
                                }
                            } else {
                                TradeUtils.sendError(player, "Invalid trade, you need at least one item in the final result slot.");
                            }
                        } else if (buttonNames[index].equalsIgnoreCase("Back")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack itemStack = event.getInventory().getItem(15);
                            TradeUtils.returnItems(player, villagerItem, input, itemStack);
                            event.getInventory().setItem(11, null);
                            event.getInventory().setItem(13, null);
                            event.getInventory().setItem(15, null);
                            Menu backMenu = buildMenu(player, villagerName, backButtonType);
                            if (backMenu != null) {
                                backMenu.open(player);
                            }
                        }
                    });
        }
        customButtons[0].setItemStack(TradeUtils.createVillagerIcon(villagerName));

        for (int i = 0; i < customButtons.length; i++) {
            ItemMeta im = Objects.requireNonNull(customButtons[i].getItemStack().getItemMeta());
            im.setDisplayName(ChatColor.WHITE + buttonNames[i]);
            if (!lore[i].isEmpty()) {
                TradeUtils.applyWrappedLore(im, ChatColor.WHITE + buttonNames[i], lore[i], 55);
            }
            customButtons[i].getItemStack().setItemMeta(im);
        }

        customButtons[1] = createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS),
                new Pattern(DyeColor.WHITE, PatternType.BORDER),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)
        ), null, inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            inventoryClickEvent.setCancelled(true);
        });

        customButtons[2] = createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM),
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE),
                new Pattern(DyeColor.WHITE, PatternType.BORDER)
        ), null, inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            inventoryClickEvent.setCancelled(true);
        });

        gui.setItem(4, customButtons[0]);
        gui.setItem(12, customButtons[1]);
        gui.setItem(14, customButtons[2]);
        gui.setItem(21, customButtons[3]);
        gui.setItem(23, customButtons[4]);
        gui.setItem(26, customButtons[5]); // Adds Vanilla Trade
        gui.setItem(18, customButtons[customButtons.length - 2]);

        for (int i = 0; i < 27; i++) {
            if (i != 4 && i != 11 && i != 12 && i != 13 && i != 14 && i != 15 && i != 18 && i != 21 && i != 23 && i != 26) {
                gui.setItem(i, customButtons[customButtons.length - 1]);
            }
        }
        return gui;
    }

}
