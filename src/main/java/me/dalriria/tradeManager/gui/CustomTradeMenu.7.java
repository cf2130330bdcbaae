package me.dalriria.tradeManager.gui;
import java.util.ArrayList;
import java.util.Objects;

import me.dalriria.A.A.A.H.M;
import me.dalriria.A.A.C.B.B_2;
import me.dalriria.A.A.C.C.D;
import me.dalriria.A.A.C.C.H;
import me.dalriria.A.A.D.H_2;
import me.dalriria.tradeManager.task.StockResetTask;
import me.dalriria.tradeManager.util.Utils;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {

    private static final int CENTER_LEFT_SLOT = 29;
    private static final int CENTER_SLOT2 = 49;

    public H buildVillagerTradesMenu(Player player) {
        H villagerMenu = H.gui()
                .A(M.Y(
                                ChatColor.DARK_GRAY + "     ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Villager Trades" + ChatColor.DARK_GRAY + " ✦  "
                        )
                ).A(me.dalriria.A.A.C.B.D.CHEST).A(3).O();

        villagerMenu.setDefaultClickAction(event -> event.setCancelled(true));
        villagerMenu.setOpenGuiAction(event -> {});
        villagerMenu.setCloseGuiAction(event -> {});

        String[] villagers = {
                "Farmer", "Fisherman", "Mason", "Librarian", "Armorer",
                "Weaponsmith", "Toolsmith", "Cleric", "Fletcher",
                "Leatherworker", "Butcher", "Cartographer", "Shepherd", "Wandering-Trader", "Back"
        };

        H_2[] icons = {
                H_2.COMPOSTER, H_2.BARREL, H_2.STONECUTTER, H_2.LECTERN, H_2.BLAST_FURNACE,
                H_2.GRINDSTONE, H_2.SMITHING_TABLE, H_2.BREWING_STAND,
                H_2.FLETCHING_TABLE, H_2.CAULDRON, H_2.SMOKER, H_2.CARTOGRAPHY_TABLE,
                H_2.LOOM, H_2.WANDERING_TRADER_SPAWN_EGG, H_2.RED_DYE
        };

        String[] descriptions = {
                "Trades crops, food items, and farming supplies. Often sells bread, apples, and golden carrots. Great for acquiring emeralds through farm produce trades.",
                "Trades fish, boats, and fishing-related items. Offers various types of fish and enchanted fishing rods. Useful for obtaining fishing gear and resources.",
                "Trades stone-related materials and blocks. Sells polished stone, clay, and terracotta, and buys stone and clay for emeralds. Ideal for building and decorative materials.",
                "Trades enchanted books, paper, and bookshelves. Provides access to a wide range of enchanted books and lanterns. Essential for enchanting gear and obtaining bookshelves.",
                "Trades armor and armor-related materials. Sells iron, chainmail, and diamond armor, and buys iron ingots for emeralds. Great source for high-quality armor and shields.",
                "Trades weapons and weapon-related materials. Offers iron and diamond weapons and buys iron ingots. Key source for obtaining powerful weapons and combat tools.",
                "Trades tools and tool-related materials. Sells iron and diamond tools, and buys iron ingots. Useful for acquiring high-tier tools and various utility items.",
                "Trades magic-related items like ender pearls and potions. Sells glowstone, ender pearls, redstone, and various potions. Vital for acquiring magical items and brewing supplies.",
                "Trades bows, arrows, and crossbows. Offers enchanted bows and crossbows, arrows, and flint. Perfect for ranged combat and archery supplies.",
                "Trades leather and leather armor. Sells saddles, leather armor, and item frames, and buys leather. Important for leather armor and decorative items.",
                "Trades meat and other food items. Offers cooked meats like porkchops and beef, and buys raw meats. Excellent for food supplies and emeralds through meat trades.",
                "Trades maps, banners, and cartography-related items. Sells explorer maps, compasses, and banners, and buys paper. Great for exploration and decorative items.",
                "Trades wool, beds, and banners. Offers colored wool, beds, and shears, and buys wool. Ideal for decorative purposes and wool trades.",
                "The wandering trader is a passive mob that randomly spawns near the player. It can trade, making natural items more available, less dangerous to obtain, and in some cases, renewable.",
                ""
        };

        int lookGlassSlot = 18;
        D[] buttons = new D[villagers.length];
        ArrayList<String> trueLore = new ArrayList<>();

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            ItemStack villagerItem = Utils.getHead(villagers[i]);
            assert villagerItem != null;
            buttons[i] = me.dalriria.A.A.C.A.B.D.C(villagerItem)
                    .A((B_2<InventoryClickEvent>) event -> {
                        Utils.playClickSound(player);
                        if (villagers[index].equalsIgnoreCase("Back")) {
                            H mainMenu = buildMainMenu(player);
                            if (mainMenu != null) {
                                mainMenu.open(player);
                            }
                        } else {
                            H menu = buildMenu(player, villagers[index], icons[index]);
                            if (menu != null) {
                                menu.open(player);
                            }
                        }
                    });
            if ("Back".equalsIgnoreCase(villagers[index])) {
                assert H_2.RED_DYE.C() != null;
                buttons[index].A(new ItemStack(H_2.RED_DYE.C()));
            }
        }

        for (int i = 0; i < buttons.length; i++) {
            trueLore.clear();
            ItemMeta meta = Objects.requireNonNull(buttons[i].A().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + villagers[i]);
            if (!descriptions[i].isEmpty()) {
                Utils.applyLore(meta, ChatColor.GREEN + villagers[i], descriptions[i], 40);
            }
            if (buttons[i] == buttons[buttons.length - 1]) {
                trueLore.clear();
                meta.setLore(trueLore);
            }
            buttons[i].A().setItemMeta(meta);
        }

        ItemStack villagerGuiItem = H_2.LIGHT_GRAY_STAINED_GLASS_PANE.j();
        assert villagerGuiItem != null;
        ItemMeta villagerGuiItemMeta = villagerGuiItem.getItemMeta();
        assert villagerGuiItemMeta != null;
        villagerGuiItemMeta.setDisplayName(" ");
        villagerGuiItem.setItemMeta(villagerGuiItemMeta);
        D villagerBP = new D(villagerGuiItem);

        for (int i = 0; i < 27; i++) {
            if ((i < 1 || i > 7) && (i < 10 || i > 16) && i != lookGlassSlot) {
                villagerMenu.setItem(i, villagerBP);
            }
        }
        villagerMenu.setItem(lookGlassSlot, buttons[buttons.length - 1]);
        for (D button : buttons) {
            if (button != buttons[buttons.length - 1]) {
                villagerMenu.addItem(button);
            }
        }
        return villagerMenu;
    }

    public H buildMainMenu(Player player) {
        H mainMenu = H.gui()
                .A(M.Y(
                                ChatColor.DARK_GRAY + "       ✦ " + ChatColor.GREEN + ChatColor.BOLD + "TradeManager" + ChatColor.DARK_GRAY + " ✦    "
                        )
                ).A(me.dalriria.A.A.C.B.D.CHEST).A(3).O();

        mainMenu.setDefaultClickAction(event -> event.setCancelled(true));
        mainMenu.setOpenGuiAction(event -> {});
        mainMenu.setCloseGuiAction(event -> {});

        String[] menuTitles = {
                "Villager Trades",
                "Settings",
        };

        H_2[] menuIcons  = {
                H_2.EMERALD,
                H_2.WRITABLE_BOOK,
        };

        String[] descriptions = {
                "View all villager types and add/disable trades/spawns.",
                "Edit general settings that revolve around trading with villagers.",
        };

        D[] buttons = new D[menuTitles.length];
        ArrayList<String> lore = new ArrayList<>();

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            Material baseMaterial = menuIcons [i].C();
            assert baseMaterial != null;
            buttons[i] = me.dalriria.A.A.C.A.B.D.A(baseMaterial)
                    .A((B_2<InventoryClickEvent>) event -> {
                      Utils.playClickSound(player);

                      if ("Villager Trades".equalsIgnoreCase(menuTitles[index])) {
                        H menu = buildVillagerTradesMenu(player);
                        menu.open(player);

                      } else if ("Settings".equalsIgnoreCase(menuTitles[index])) {
                        H menu = buildSettingsMenu(player);
                        if (menu != null) {
                          menu.open(player);
                        }

                      }

                    });
        }

        D glassButton = buttons[0];
        glassButton.A(Utils.getHead("DEFAULT"));

        for (int i = 0; i < buttons.length; i++) {
            lore.clear();
            ItemMeta meta = Objects.requireNonNull(buttons[i].A().getItemMeta());
            lore.clear();
            Utils.applyLore(meta, ChatColor.GREEN + menuTitles [i], descriptions [i], 50);
            buttons[i].A().setItemMeta(meta);
        }

        ItemStack menuItem = H_2.LIGHT_GRAY_STAINED_GLASS_PANE.j();
        assert menuItem != null;
        ItemMeta menuItemMeta = menuItem.getItemMeta();
        assert menuItemMeta != null;
        menuItemMeta.setDisplayName(" ");
        menuItem.setItemMeta(menuItemMeta);
        D filler = new D(menuItem);

        for (int i = 0; i < 27; i++) {
            if (i != 12 && i != 14) mainMenu.setItem(i, filler);
        }
        for (D button : buttons) {
            mainMenu.addItem(button);
        }

        return mainMenu;
    }

    public H buildSettingsMenu(Player player) {
        H settingsMenu = H.gui()
                .A(M.Y(
                                ChatColor.DARK_GRAY + "           ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Settings" + ChatColor.DARK_GRAY + " ✦        "
                        )
                ).A(me.dalriria.A.A.C.B.D.CHEST).A(me.dalriria.A.A.C.B.D.CHEST).A(3).O();

        settingsMenu.setDefaultClickAction(event -> event.setCancelled(true));
        settingsMenu.setOpenGuiAction(event -> {});
        settingsMenu.setCloseGuiAction(event -> {});

        String[] menuTitles = {
                "Settings",
                "Villager Stock Reset Timer",
                "Restricted Trading Hours",
                "Prevent Trade Window",
                "Display Disabled Items",
                "Only Display Custom Trades",
                "Disable Zombie Villagers",
                "Disable Villager Rerolling",
                "Back"
        };

        H_2[] menuIcons  = {
                H_2.WRITABLE_BOOK,
                H_2.CLOCK,
                H_2.CLOCK,
                H_2.SPYGLASS,
                H_2.BARRIER,
                H_2.ANVIL,
                H_2.ZOMBIE_HEAD,
                H_2.VILLAGER_SPAWN_EGG,
                H_2.RED_DYE
        };

        D[] buttons = new D[menuTitles.length];

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            Material baseMaterial = menuIcons [i].C();
            assert baseMaterial != null;
            buttons[i] = me.dalriria.A.A.C.A.B.D.A(baseMaterial)
                    .A((B_2<InventoryClickEvent>) event -> {
                      Utils.playClickSound(player);

                      switch (menuTitles[index]) {
                        case "Restricted Trading Hours":

                            if (event.isShiftClick()) {

                              if (!TradeManager.PendingRestrictedHoursReply.contains(player.getUniqueId())) {
                                TradeManager.PendingRestrictedHoursReply.add(player.getUniqueId());
                              }
                              player.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " +
                                      ChatColor.GREEN + "Enter the time in ticks that players will be allowed to trade during. Say '" + ChatColor.YELLOW + "cancel" + ChatColor.GREEN + "' if you wish to cancel.");
                              player.closeInventory();

                            } else {

                            boolean enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();

                        }
                        break;

                        case "Villager Stock Reset Timer":

                            if (event.isShiftClick()) {

                                if (!TradeManager.PendingVillagerTimerReply.contains(player.getUniqueId())) {
                                    TradeManager.PendingVillagerTimerReply.add(player.getUniqueId());
                                }
                                player.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " +
                                        ChatColor.GREEN + "Enter the interval in ticks for how often you'd like to repeat this task. Say '" + ChatColor.YELLOW + "cancel" + ChatColor.GREEN + "' if you wish to cancel.");
                                player.closeInventory();

                            } else {
                            boolean enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            StockResetTask.scheduleStockReset(Utils.parseTicks(TradeManager.Settings.D(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey())));
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();

                        }
                        break;

                        case "Prevent Trade Window":
                            boolean enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Display Disabled Items":
                            enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Only Display Custom Trades":
                            enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Disable Zombie Villagers":

                            if (!Utils.premium) {
                                Utils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                                Utils.playErrorSound(player);
                                return;
                            }

                            enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Disable Villager Rerolling":

                            if (!Utils.premium) {
                                Utils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                                Utils.playErrorSound(player);
                                return;

                            }

                            enabled = TradeManager.Settings.B(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey());
                            TradeManager.Settings.A(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            Utils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Back":
                            H mainMenu = buildMainMenu(player);
                            if (mainMenu != null) {
                                mainMenu.open(player);
                            }
                            break;
                    }
                            });
        }

        D glassButton6 = buttons[6];
        glassButton6.A(Utils.getHead("ZOMBIE_VILLAGER"));

        D glassButton7 = buttons[7];
        glassButton7.A(Utils.getHead("DEFAULT"));

        updateSettingsItems(buttons, menuTitles);

        ItemStack menuItem = H_2.LIGHT_GRAY_STAINED_GLASS_PANE.j();
        assert menuItem != null;
        ItemMeta menuItemMeta = menuItem.getItemMeta();
        assert menuItemMeta != null;
        menuItemMeta.setDisplayName(" ");
        menuItem.setItemMeta(menuItemMeta);
        D filler = new D(menuItem);

        D airItem = new D(Objects.requireNonNull(H_2.AIR.C()));
        settingsMenu.getFiller().D(filler);

        settingsMenu.setItem(1, 5, buttons[0]);
        settingsMenu.setItem(10, buttons[1]);
        settingsMenu.setItem(11, buttons[2]);
        settingsMenu.setItem(12, buttons[3]);
        settingsMenu.setItem(13, buttons[4]);
        settingsMenu.setItem(14, buttons[5]);
        settingsMenu.setItem(15, buttons[6]);
        settingsMenu.setItem(16, buttons[7]);
        settingsMenu.setItem(18, buttons[8]);

        settingsMenu.open(player);

        return settingsMenu;
    }

}
