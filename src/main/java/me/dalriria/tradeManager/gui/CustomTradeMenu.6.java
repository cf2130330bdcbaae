package me.dalriria.tradeManager.gui;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.BOLD;
import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.DARK_RED;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.ITALIC;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.WHITE;
import static org.bukkit.ChatColor.YELLOW;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.dalriria.A.A.A.H.M;
import me.dalriria.A.A.C.B.B_2;
import me.dalriria.A.A.C.C.D;
import me.dalriria.A.A.C.C.G;
import me.dalriria.A.A.C.C.H;
import me.dalriria.A.A.D.H_2;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {

    private static final int CENTER_SLOT = 31;
    private static final int CENTER_LEFT_SLOT = 29;

    public H buildMenu(Player player, String villager, H_2 villagerItemKind) {
        H gui = H
                .gui()
                .A(M.Y(DARK_GRAY + "◆ " + GREEN + "" + BOLD + villager + DARK_GRAY + " ◆"))
                .A(3)
                .O();

        gui.setDefaultClickAction(event -> event.setCancelled(true));
        gui.setOpenGuiAction(event -> {
        });
        gui.setCloseGuiAction(event -> {
        });

        H_2[] buttons = new H_2[] {
                villagerItemKind,
                H_2.BLUE_BANNER,
                H_2.BOOK,
                H_2.BARRIER,
                H_2.WRITABLE_BOOK,
                villagerItemKind,
                H_2.ANVIL,
                H_2.ZOMBIE_HEAD, // 7
                H_2.BELL,
                H_2.ENCHANTED_BOOK,
                H_2.EMERALD,
                H_2.RED_DYE,
                H_2.LIGHT_GRAY_STAINED_GLASS_PANE
        };

        String[] description = new String[] {
                villager,
                "Edit Vanilla Trades",
                "Edit Custom Trades",
                "Edit Disabled Trades",
                "New Trade Rule",
                TradeUtils.formatName(villager) + " Spawn",
                "Only Display Custom Trades",
                "Disable Infection", // 7
                "Disable Villager Discounting",
                "Remove Vanilla Enchantments",
                "Currency",
                "Back",
                " "
        };

        List<String> lore = new ArrayList<>();
        D[] guiButtons = new D[description.length];
        for (int i = 0; i < guiButtons.length; i++) {
            Material material = buttons[i].C();
            assert material != null;
            int i2 = i;
            guiButtons[i] = me.dalriria.A.A.C.A.B.D.A(material)
                    .A((B_2<InventoryClickEvent>) event -> {
                        TradeUtils.playClickSound(player);

                        if (description[i2].equalsIgnoreCase(TradeUtils.formatName(villager) + " Spawn")) {
                            String key = "Villager-Spawns." + TradeUtils.formatName(villager) + ".Enabled";
                            boolean config = TradeManager.Settings.getBoolean(key);

                            TradeManager.Settings.set(key, !config);

                            TradeManager.updateConfigFile(key, !config, TradeManager.MAIN_CONFIG_FILE);

                            lore.clear();
                            lore.add(" ");
                            lore.add(WHITE + "- Currently: " + (config ? RED + "DISABLED" : GREEN + "ENABLED"));
                            lore.add(" ");
                            lore.add(GOLD + "This setting determines if this type of villager");
                            lore.add(GOLD + "spawns or not.");
                            lore.add(" ");
                            lore.add(DARK_RED + "" + BOLD  + "* Doesn't affect already spawned villagers. *");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Edit Custom Trades")) {
                            if (!TradeUtils.hasCustomTrades(villager)) {
                                TradeUtils.sendError(player, "You don't have any " + villager + " Custom Trades to edit! Add them with 'New Trade Rule' first.");
                                return;
                            }

                            // Creating the edit custom trade menu
                            G inventory;
                            try {
                                inventory = createMenu(player, villager, villagerItemKind);
                            } catch (IOException | ClassNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                            
                            inventory.open(player);
                        } else if (description[i2].equalsIgnoreCase("Edit Disabled Trades")) {
                            if (!TradeUtils.hasDisabledTrades(villager)) {
                                TradeUtils.sendError(player, "You don't have any " + villager + " Disabled Trades to edit! Add them with 'New Trade Rule' first.");
                                return;
                            }

                            // Creating the edit disabled trade menu
                            G inventory;
                            try {
                                inventory = buildTradeMenu(player, villager, villagerItemKind);
                            } catch (IOException | ClassNotFoundException e) {
                                throw new RuntimeException(e);
                            }

                            inventory.open(player);
                        } else if (description[i2].equalsIgnoreCase("Edit Vanilla Trades")) {
                            TradeUtils.loadVanillaTrades(villager);

                            if (!TradeUtils.hasVanillaTrades(villager)) {
                                TradeUtils.sendError(player, "You don't have any " + villager + " Vanilla Trades to edit! Add them with 'New Trade Rule' first.");
                                return;
                            }

                            // Creating the edit Vanilla trade menu
                            G inventory;
                            try {
                                inventory = createTradeMenu(player, villager, villagerItemKind);
                            } catch (IOException | ClassNotFoundException e) {
                                throw new RuntimeException(e);
                            }

                            TradeUtils.beginVanillaTradeEdit(villager);

                            inventory.open(player);
                        } else if (description[i2].equalsIgnoreCase("New Trade Rule")) {
                            buildEditor(player, villager, villagerItemKind).open(player);
                        } else if (description[i2].equalsIgnoreCase("Only Display Custom Trades")) {
                            String key = "Villager-Trades." + TradeUtils.formatName(villager) + ".Only-Display-Custom-Trades";
                            boolean config = TradeManager.Settings.getBoolean(key);

                            TradeManager.Settings.set(key, !config);

                            TradeManager.updateConfigFile(key, !config, TradeManager.MAIN_CONFIG_FILE);

                            lore.clear();
                            lore.add(" ");
                            lore.add(WHITE + "- Currently: " + (config ? RED + "DISABLED" : GREEN + "ENABLED"));
                            lore.add(" ");
                            lore.add(GOLD + "Enabling this setting would make " + TradeUtils.formatName(villager));
                            lore.add(GOLD + "Trades ONLY display custom trades");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (!villager.equalsIgnoreCase("Wandering-Trader") && description[i2].equalsIgnoreCase("Disable Infection")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playErrorSound(player);
                                return;
                            }

                            toggleInfection(player, gui, event, villager);
                        } else if (description[i2].equalsIgnoreCase("Disable Villager Discounting")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playErrorSound(player);
                                return;
                            }

                            String key = "Villager-Trade-Stock." + TradeUtils.formatName(villager) + ".Disable-Villager-Discounting";
                            boolean config = TradeManager.Settings.getBoolean(key);

                            TradeManager.Settings.set(key, !config);

                            TradeManager.updateConfigFile(key, !config, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);

                            lore.clear();
                            lore.add(YELLOW + " ");
                            lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                            lore.add(YELLOW + " ");
                            lore.add(WHITE + "- Currently: " + (config ? RED + "DISABLED" : GREEN + "ENABLED"));
                            lore.add(" ");
                            lore.add(GOLD + "Enabling this setting will prevent any sort of");
                            lore.add(GOLD + "discounts from " + TradeUtils.formatName(villager) + " Villagers");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Remove Vanilla Enchantments")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playErrorSound(player);
                                return;
                            }

                            String key = "Villager-Trade-Stock." + TradeUtils.formatName(villager) + ".Remove-Vanilla-Enchantments";
                            boolean config = TradeManager.Settings.getBoolean(key);

                            TradeManager.Settings.set(key, !config);

                            TradeManager.updateConfigFile(key, !config, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);

                            lore.clear();
                            lore.add(YELLOW + " ");
                            lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                            lore.add(YELLOW + " ");
                            lore.add(WHITE + "- Currently: " + (config ? RED + "DISABLED" : GREEN + "ENABLED"));
                            lore.add(" ");
                            lore.add(GOLD + "Enabling this setting will remove all Enchanted Books");
                            lore.add(GOLD + "and " + "Enchanted Items from " + TradeUtils.formatName(villager) + " Villagers");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Currency")) {
                            TradeUtils.sendError(player, "Custom Currency has been moved to 'Edit Vanilla Trade' - Click there instead!");
                            TradeUtils.playErrorSound(player);
                        } else if (description[i2].equalsIgnoreCase("Back")) {
                            H tradeGui = buildVillagerTradesMenu(player);
                            if (tradeGui != null)
                                tradeGui.open(player);
                        }
                    });
        }

        guiButtons[7].A(TradeUtils.getVillagerHead("ZOMBIE_VILLAGER")); // Infection item

        guiButtons[0].A(TradeUtils.getVillagerHead(villager));

        for (int i = 0; i < guiButtons.length; i++) {
            ItemMeta meta = Objects.requireNonNull(guiButtons[i].A().getItemMeta());
            meta.setDisplayName(WHITE + description[i]);

            if (i == 5) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Spawns." + TradeUtils.formatName(villager) + ".Enabled");

                lore.clear();
                lore.add(" ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "This setting determines if this type of villager");
                lore.add(GOLD + "spawns or not.");
                lore.add(" ");
                lore.add(DARK_RED + "" + BOLD  + "* Doesn't affect already spawned villagers. *");

                meta.setLore(lore);
            }

            if (i == 6) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Trades." + TradeUtils.formatName(villager) + ".Only-Display-Custom-Trades");

                lore.clear();
                lore.add(" ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting would make " + TradeUtils.formatName(villager));
                lore.add(GOLD + "Trades ONLY display custom trades");

                meta.setLore(lore);
            }

            if (i == 7) {
                updateInfectionLore(meta, villager);
            }

            if (i == 8) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Trade-Stock." + TradeUtils.formatName(villager) + ".Disable-Villager-Discounting");

                lore.clear();
                lore.add(YELLOW + " ");
                lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                lore.add(YELLOW + " ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting will prevent any sort of");
                lore.add(GOLD + "discounts from " + TradeUtils.formatName(villager) + " Villagers");

                meta.setLore(lore);
            }

            if (i == 9) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Trade-Stock." + TradeUtils.formatName(villager) + ".Remove-Vanilla-Enchantments");

                lore.clear();
                lore.add(YELLOW + " ");
                lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                lore.add(YELLOW + " ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting will remove all Enchanted Books");
                lore.add(GOLD + "and " + "Enchanted Items from " + TradeUtils.formatName(villager) + " Villagers");

                meta.setLore(lore);
            }

            guiButtons[i].A().setItemMeta(meta);
        }

        gui.setItem(4, guiButtons[0]);

        gui.setItem(9, guiButtons[1]);

        gui.setItem(10, guiButtons[2]);

        gui.setItem(11, guiButtons[3]);

        gui.setItem(13, guiButtons[4]);

        gui.setItem(15, guiButtons[5]);

        gui.setItem(16, guiButtons[6]);

        if (!villager.equalsIgnoreCase("Wandering-Trader"))
            gui.setItem(17, guiButtons[7]);

        gui.setItem(24, guiButtons[8]);

        gui.setItem(25, guiButtons[9]);

        gui.setItem(26, guiButtons[10]);

        gui.setItem(18, guiButtons[guiButtons.length - 2]);


        for (int i = 0; i < 27; i++) {
            boolean isButton = false;
            if (i == 4) isButton = true;
            if (i == 9) isButton = true;
            if (i == 10) isButton = true;
            if (i == 11) isButton = true;
            if (i == 13) isButton = true;
            if (i == 15) isButton = true;
            if (i == 16) isButton = true;
            if (i == 18) isButton = true;
            if (i == 24) isButton = true;
            if (i == 25) isButton = true;
            if (i == 26) isButton = true;
            if (i == 17 && !villager.equalsIgnoreCase("Wandering-Trader")) isButton = true;

            if (!isButton) {
                gui.setItem(i, guiButtons[guiButtons.length - 1]);
            }
        }


        return gui;
    }

    private void toggleInfection(Player player, H gui, InventoryClickEvent event, String villager) {
        String villagerKey = TradeUtils.formatName(villager);
        String disableInfectionPath = "Villager-Trades." + villagerKey + ".Disable-Infection";
        String infectionChancePath = "Villager-Trades." + villagerKey + ".Infection-Chance";

        if (event.isShiftClick()) {
            Integer currentChance = TradeManager.Settings.getInteger(infectionChancePath);
            if (currentChance == null) currentChance = -1;

            int newChance = currentChance;
            if (event.isLeftClick()) {
                newChance += 5;
            } else if (event.isRightClick()) {
                newChance -= 5;
            } else {
                return;
            }

            newChance = Math.max(-1, Math.min(100, newChance));

            TradeManager.Settings.set(infectionChancePath, newChance);
            TradeManager.updateConfigFile(infectionChancePath, newChance, TradeManager.MAIN_CONFIG_FILE);
            TradeUtils.sendSuccess(player, "Infection chance set to " + formatChance(newChance) + ".");
        } else {
            boolean disableInfection = TradeManager.Settings.getBoolean(disableInfectionPath);

            TradeManager.Settings.set(disableInfectionPath, !disableInfection);
            TradeManager.updateConfigFile(disableInfectionPath, !disableInfection, TradeManager.MAIN_CONFIG_FILE);
            TradeUtils.sendSuccess(player, "Villager infection is now " + (disableInfection ? "enabled" : "disabled") + ".");
        }

        ItemStack currentItem = event.getCurrentItem();
        if (currentItem == null || !currentItem.hasItemMeta()) {
            return;
        }

        ItemMeta meta = currentItem.getItemMeta();
        if (meta == null) {
            return;
        }

        updateInfectionLore(meta, villager);
        currentItem.setItemMeta(meta);
        gui.updateItem(event.getSlot(), currentItem);
    }

    private void updateInfectionLore(ItemMeta meta, String villager) {
        String villagerKey = TradeUtils.formatName(villager);
        boolean disableInfection = TradeManager.Settings.getBoolean("Villager-Trades." + villagerKey + ".Disable-Infection");
        Integer chance = TradeManager.Settings.getInteger("Villager-Trades." + villagerKey + ".Infection-Chance");
        if (chance == null) chance = -1;

        List<String> lore = new ArrayList<>();
        lore.add(YELLOW + " ");
        lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
        lore.add(YELLOW + " ");
        lore.add(WHITE + "- Disable Infection: " + (disableInfection ? RED + "DISABLED" : GREEN + "ENABLED"));
        lore.add(WHITE + "- Chance: " + GOLD + formatChance(chance));
        lore.add(" ");
        lore.add(GOLD + "When disabled, this controls whether");
        lore.add(GOLD + TradeUtils.formatName(villager) + " Villagers can turn into");
        lore.add(GOLD + "Zombie Villagers.");
        lore.add(" ");
        lore.add(YELLOW + "Click: Toggle Setting (Enabled/Disabled)");
        lore.add(YELLOW + "Shift + LMB: (+5%) | Shift + RMB: (-5%)");
        lore.add(" ");
        lore.add(GRAY + "-1 uses vanilla Minecraft behavior.");
        lore.add(RED + "'DISABLED' " + GRAY + "means you're allowing");
        lore.add(GRAY + "zombie villagers.");

        meta.setLore(lore);
    }

    private String formatChance(int chance) {
        if (chance < 0) {
            return "VANILLA";
        }
        if (chance <= 0) {
            return "0%";
        }
        if (chance >= 100) {
            return "100%";
        }
        return chance + "%";
    }
}
