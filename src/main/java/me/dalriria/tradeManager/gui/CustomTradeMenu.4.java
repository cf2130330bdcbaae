package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.dalriria.libs.core.text.component.TitleText;
import me.dalriria.libs.core.gui.action.ClickHandler;
import me.dalriria.libs.core.gui.builder.item.ButtonBuilder;
import me.dalriria.libs.core.gui.components.GuiButton;
import me.dalriria.libs.core.gui.components.GuiInventory;
import me.dalriria.libs.core.gui.components.TradeGui;
import me.dalriria.libs.core.material.GuiItemKind;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {
    private static final int PREVIOUS_BUTTON_SLOT = 48;
    private static final int CENTER_SLOT = 31;
    private static final int CENTER_LEFT_SLOT = 29;

    private void decorateItems(GuiInventory gui, GuiButton[] buttons, String[] topLabels, String[] rowLabels, String[] bottomLabels, String mobId) {
        String overridePath = "Villager-Trade-Stock." + TradeUtils.toConfigKey(mobId) + ".Overrides";
        List<String> overrides = new ArrayList<>(TradeManager.Settings.getStringList(overridePath));
        int currentIndex = gui.getCurrentPageNum() - 1;
        String currentOverride = null;
        if (!overrides.isEmpty() && currentIndex >= 0 && currentIndex < overrides.size()) {
            currentOverride = overrides.get(currentIndex);
        }

        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null || buttons[i].getItemStack() == null) {
                continue;
            }

            ItemStack item = buttons[i].getItemStack();
            ItemMeta meta = item.getItemMeta();
            if (meta == null) {
                continue;
            }

            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
            if (i < topLabels.length) {
                meta.setDisplayName("" + ChatColor.WHITE + topLabels[i]);
                item.setItemMeta(meta);
                continue;
            }

            int infoIndex = i - topLabels.length;
            if (infoIndex < 0 || infoIndex >= rowLabels.length) {
                int optionIndex = i - topLabels.length - rowLabels.length;
                if (optionIndex < 0 || optionIndex >= bottomLabels.length) {
                    continue;
                }

                meta.setDisplayName("" + ChatColor.WHITE + bottomLabels[optionIndex]);
                item.setItemMeta(meta);
                continue;
            }

            String label = rowLabels[infoIndex];
            String value = "N/A";
            if (currentOverride != null) {
                switch (infoIndex) {
                    case 0:
                        value = String.valueOf(TradeUtils.getOverridePrice(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 1:
                        value = String.valueOf(TradeUtils.getOverrideMaxUses(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 2:
                        value = String.valueOf(TradeUtils.getOverrideCooldown(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        } else {
                            value = value + " Seconds";
                        }
                        break;
                    case 3:
                        value = String.valueOf(TradeUtils.getOverridePriceMultiplier(currentOverride));
                        if (value.equalsIgnoreCase("0.0")) {
                            value = "Default";
                        }
                        break;
                    case 4:
                        value = String.valueOf(TradeUtils.getOverrideVillagerLevel(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 5:
                        value = String.valueOf(TradeUtils.getOverrideExperience(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        }
                        break;
                    case 6:
                        value = String.valueOf(TradeUtils.getOverrideRestockTime(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        } else {
                            value = value + " Minutes";
                        }
                        break;
                    case 7:
                        value = TradeUtils.getOverrideBiome(currentOverride);
                        break;
                    case 8:
                        value = TradeUtils.getOverrideWeather(currentOverride);
                        break;
                    case 9:
                        value = TradeUtils.getOverrideTimeOfDay(currentOverride);
                        break;
                    case 10:
                        value = String.valueOf(TradeUtils.getOverridePlayerMaxUses(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        }
                        break;
                    case 11:
                        value = TradeUtils.getOverridePlayerResetTime(currentOverride) + " Seconds";
                        break;
                    case 12:
                        value = "";
                        break;
                    case 13:
                        value = "";
                }
            }

            boolean premiumFeature = !(infoIndex != 0 && infoIndex < 3);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + " ");
            if (premiumFeature) {
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                lore.add(ChatColor.YELLOW + " ");
            }

            switch (infoIndex) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 10:
                    lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                    lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                    break;
                case 2:
                    lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                    lore.add(ChatColor.YELLOW + "Shift + LMB (+60) | Shift + RMB (-60)");
                    break;
                case 3:
                    lore.add(ChatColor.YELLOW + "LMB (+0.01) | RMB (-0.01)");
                    lore.add(ChatColor.YELLOW + "Shift + LMB (+0.1) | Shift + RMB (-0.1)");
                    break;
                case 6:
                    lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                    lore.add(ChatColor.YELLOW + "Shift + LMB (+10) | Shift + RMB (-10)");
                    break;
                case 7:
                    lore.add(ChatColor.YELLOW + "LMB (Next Biome) | RMB (Previous Biome)");
                    break;
                case 8:
                    lore.add(ChatColor.YELLOW + "LMB (Next Weather) | RMB (Previous Weather)");
                    break;
                case 9:
                    lore.add(ChatColor.YELLOW + "LMB (Next Time-Of-Day) | RMB (Previous Time-Of-Day)");
                    break;
                case 11:
                    lore.add(ChatColor.YELLOW + "LMB (+60) | RMB (-60)");
                    lore.add(ChatColor.YELLOW + "Shift + LMB (+3600) | Shift + RMB (-3600)");
                    break;
                case 12:
                case 13:
                    lore.add(ChatColor.YELLOW + "Click with an item to set it.");
                    lore.add(ChatColor.YELLOW + "Click with no item to reset it.");
                    break;
                default:
                    lore.add(ChatColor.YELLOW + "LMB / RMB to adjust this setting.");
            }

            lore.add(ChatColor.YELLOW + " ");
            lore.add(ChatColor.GOLD + "Current Value: " + ChatColor.WHITE + (value.isEmpty() ? "Item Based" : value));
            if (infoIndex == 0) {
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) This applies to discounts as well.");
            }

            if (infoIndex == 4 || infoIndex == 7) {
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't apply to Wandering Traders.");
            }

            if (infoIndex == 11) {
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Requires Per-Player Max Uses.");
            }

            if (infoIndex == 12) {
                lore.add(ChatColor.YELLOW + " ");
            }

            if (infoIndex == 13) {
                lore.add(ChatColor.YELLOW + " ");
            }

            meta.setDisplayName("" + ChatColor.WHITE + label);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }

    private void setPageInfoItem(GuiInventory gui, String overridesPath) {
        List<String> overrides = TradeManager.Settings.getStringList(overridesPath);
        String name = overrides.isEmpty()
                ? "No Vanilla Overrides"
                : "Vanilla Override " + gui.getCurrentPageNum() + " / " + overrides.size();
        List<String> lore = Arrays.asList(
                "" + ChatColor.GRAY + "Displays one vanilla override per page."
        );
        ItemStack item = Objects.requireNonNull(GuiItemKind.BOOK.toItemStack());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("" + ChatColor.WHITE + name);
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }

        gui.updateItem(49, ButtonBuilder.fromItem(item).build());
    }

    private String getSelectionMode(String mobId) {
        String path = "Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Custom-Trade-Selection-Mode";
        String value = TradeManager.Settings.getString(path);
        if (value != null && !value.trim().isEmpty()) {
            String mode = value.trim().toUpperCase();
            return mode.equals("PERCENT") || mode.equals("WEIGHTED") ? mode : "PERCENT";
        }
        return "PERCENT";
    }

    private void toggleSelectionMode(Player player, String mobId) {
        String path = "Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Custom-Trade-Selection-Mode";
        String nextMode = getSelectionMode(mobId).equalsIgnoreCase("PERCENT") ? "WEIGHTED" : "PERCENT";
        TradeManager.Settings.set(path, nextMode);
        TradeManager.updateConfigFile(path, nextMode, TradeManager.MAIN_CONFIG_FILE);
        TradeUtils.sendSuccess(player, "Custom trade selection mode changed to " + nextMode + ".");
    }

    public GuiInventory buildTradeMenu(final Player player, final String mobId, GuiItemKind selectedIcon) throws IOException, ClassNotFoundException {
        GuiInventory gui = TradeGui
                .paginated()
                .title(TitleText.of(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + String.valueOf(ChatColor.BOLD) + mobId + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .create();
        gui.setDefaultClickAction(e -> e.setCancelled(true));
        gui.setOpenGuiAction(e -> {
        });
        gui.setCloseGuiAction(e -> {
        });
        final String[] names = new String[] { mobId, "+", "=", "Remove", "+", "=", "Remove", "Previous", "Next", "Back", " " };
        final GuiItemKind[] itemsKinds = new GuiItemKind[] {
                selectedIcon,
                GuiItemKind.NETHER_STAR,
                GuiItemKind.ARMOR_STAND,
                GuiItemKind.BARRIER,
                GuiItemKind.NETHER_STAR,
                GuiItemKind.ARMOR_STAND,
                GuiItemKind.BARRIER,
                GuiItemKind.PAPER,
                GuiItemKind.PAPER,
                GuiItemKind.RED_DYE,
                GuiItemKind.LIGHT_GRAY_STAINED_GLASS_PANE
        };
        GuiButton[] b = new GuiButton[names.length];

        for (int i = 0; i < b.length; ++i) {
            Material material = itemsKinds[i].toMaterial();
            assert material != null;
            final int index = i;
            b[i] = ButtonBuilder.fromMaterial(material).asButton((ClickHandler<InventoryClickEvent>) e -> {
                TradeUtils.playClickSound(player);
                if ("Remove".equalsIgnoreCase(names[index]) && (index == 3 || index == 6)) {
                    ItemStack tradeItem = e.getInventory().getItem(11);
                    e.getInventory().getItem(13);
                    ItemStack resultItem = e.getInventory().getItem(15);
                    if (tradeItem == null || resultItem == null) {
                        TradeUtils.sendIncompleteTradeError(player);
                        return;
                    }

                    List<String> disabledTrades = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Disabled-Trades"));
                    int disableAddIndex = 2 * (gui.getCurrentPageNum() - 1);
                    if (index == 6) {
                        disableAddIndex = 2 * (gui.getCurrentPageNum() - 1) + 1;
                    }

                    if (!disabledTrades.isEmpty()) {
                        if (disabledTrades.size() == 1) {
                            disabledTrades.clear();
                        } else {
                            if (disableAddIndex < 0 || disableAddIndex >= disabledTrades.size()) {
                                TradeUtils.sendError(player, "There is no disabled trade to delete in this slot.");
                                return;
                            }

                            disabledTrades.remove(disableAddIndex);
                        }

                        TradeManager.Settings.set("Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Disabled-Trades", disabledTrades);
                        TradeManager.updateConfigFile("Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Disabled-Trades", disabledTrades, TradeManager.MAIN_CONFIG_FILE);
                        TradeUtils.sendSuccess(player, "Deleted trade successfully.");
                        TradeGui paginatedGui = this.buildMenu(player, mobId, selectedIcon);
                        if (paginatedGui != null) {
                            paginatedGui.open(player);
                        }
                        return;
                    }

                    TradeUtils.sendError(player, "You don't have any disabled trades to remove.");
                } else {
                    if (names[index].equalsIgnoreCase("Back")) {
                        TradeGui paginatedGui = this.buildMenu(player, mobId, selectedIcon);
                        if (paginatedGui != null) {
                            paginatedGui.open(player);
                            return;
                        }
                        return;
                    }
                    if (names[index].equalsIgnoreCase("Previous")) {
                        gui.previous();
                    } else {
                        if (names[index].equalsIgnoreCase("Next")) {
                            gui.next();
                        }

                    }
                }
            });
        }
        b[0].setItemStack(TradeUtils.getEntityIcon(mobId));

        for (int j = 0; j < b.length; ++j) {
            ItemMeta meta = Objects.requireNonNull(b[j].getItemStack().getItemMeta());
            meta.setDisplayName("" + ChatColor.WHITE + names[j]);
            b[j].getItemStack().setItemMeta(meta);
        }

        b[1] = createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS),
                new Pattern(DyeColor.WHITE, PatternType.BORDER),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)
        ), null, event -> TradeUtils.playClickSound(player));
        b[2] = createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM),
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE),
                new Pattern(DyeColor.WHITE, PatternType.BORDER)
        ), null, event -> TradeUtils.playClickSound(player));
        b[4] = createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS),
                new Pattern(DyeColor.WHITE, PatternType.BORDER),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)
        ), null, event -> TradeUtils.playClickSound(player));
        b[5] = createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM),
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE),
                new Pattern(DyeColor.WHITE, PatternType.BORDER)
        ), null, event -> TradeUtils.playClickSound(player));
        gui.setItem(4, b[0]);
        gui.setItem(12, b[1]);
        gui.setItem(14, b[2]);
        gui.setItem(17, b[3]);
        gui.setItem(30, b[4]);
        gui.setItem(32, b[5]);
        gui.setItem(35, b[6]);
        gui.setItem(48, b[7]);
        gui.setItem(50, b[8]);
        gui.setItem(45, b[names.length - 2]);

        // Fill every slot without a button or trade item with the filler pane
        for (int i = 0; i < 54; ++i) {
            if (i != 4 && i != 11 && i != 12 && i != 13 && i != 14 && i != 15 && i != 17 && i != 29 && i != 30
                    && i != 31 && i != 32 && i != 33 && i != 35 && i != 45 && i != 48 && i != 50) {
                gui.setItem(i, b[b.length - 1]);
            }
        }

        for (String disabledTrade : TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.toConfigKey(mobId) + ".Disabled-Trades")) {
            List<ItemStack> disabledTradeItems = TradeUtils.parseTradeItems(disabledTrade);

            for (ItemStack item : disabledTradeItems) {
                gui.addItem(ButtonBuilder.fromItem(item).build());
            }
        }

        return gui;
    }

    public static ItemStack createEnchantedBook(Enchantment enchant, String levelStr, int quantity) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, Math.max(1, quantity));
        if (book.getItemMeta() instanceof EnchantmentStorageMeta) {
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
            meta.addStoredEnchant(enchant, parseLevel(levelStr), true);
            book.setItemMeta(meta);
        }
        return book;
    }

    private static int parseLevel(String levelStr) {
        if (levelStr != null && !levelStr.trim().isEmpty()) {
            String normalized = levelStr.trim();
            if (normalized.contains("-")) {
                normalized = normalized.substring(0, normalized.indexOf("-")).trim();
            }

            try {
                return Math.max(1, Integer.parseInt(normalized));
            } catch (NumberFormatException e) {
                return 1;
            }
        } else {
            return 1;
        }
    }

}
