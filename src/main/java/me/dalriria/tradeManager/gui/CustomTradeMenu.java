package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dalriria.libs.shaded.adventure.text.Component;
import me.dalriria.libs.shaded.gui.builder.item.ItemBuilder;
import me.dalriria.libs.shaded.gui.guis.Gui;
import me.dalriria.libs.shaded.gui.guis.GuiItem;
import me.dalriria.libs.shaded.gui.guis.PaginatedGui;
import me.dalriria.libs.shaded.xseries.XMaterial;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeUtils;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class CustomTradeMenu {

    private static final String SKULL_TEXTURE_ONE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGQxNTAwZTViMDRjODA1M2Q0MGM3OTY4MzMwODg3ZDI0YjA3M2RhZjFlMjczZmFmNGRiOGI2MmViZDk5ZGE4MyJ9fX0=";
    private static final String SKULL_TEXTURE_TWO = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDlmMTgxYjQxM2RhYTI2NDI0ZmRlMDYzZmYzMmNkOTcxNWM5NTI1NmIwZjI1MDM3YzJmMGVkZTFkNWU1M2I1In19fQ==";

    private static final int CENTER_LEFT_SLOT = 29;
    private static final int ADD_BUTTON_SLOT = 30;
    private static final int CENTER_SLOT = 31;
    private static final int EQUALS_BUTTON_SLOT = 32;
    private static final int LAST_CENTER_SLOT = 33;
    private static final int REMOVE_BUTTON_SLOT = 35;
    private static final int BACK_BUTTON_SLOT = 45;
    private static final int PREVIOUS_BUTTON_SLOT = 48;
    private static final int CENTER_SLOT2 = 49;
    private static final int NEXT_BUTTON_SLOT = 50;

    private static final int[] FIRST_TEN_SLOTS = {0,1,2,3,4,5,6,7,8,9};
    private static final String[] OPTION_NAMES = {"Trade Chance","Max Stock","Cooldown","Level","Experience","Per-Player Limit","Restock Timer","Biome","Weather","Time-Of-Day"};
    private static final XMaterial[] OPTION_ICONS = {XMaterial.SPAWNER,XMaterial.CHEST,XMaterial.BELL,XMaterial.BEACON,XMaterial.EXPERIENCE_BOTTLE,XMaterial.PLAYER_HEAD,XMaterial.CLOCK,XMaterial.LARGE_FERN,XMaterial.GLOBE_BANNER_PATTERN,XMaterial.DAYLIGHT_DETECTOR};

    public PaginatedGui createMenu(Player player, String profession, XMaterial parent) throws IOException, ClassNotFoundException {
        String configPath = "Villager-Trades." + TradeUtils.toConfigKey(profession) + ".Custom-Trades";
        // Mutable holder so the click handlers can change the shown trade
        int[] pageIndex = {0};

        PaginatedGui menu = Gui.paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + profession + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .create();

        menu.setDefaultClickAction(event -> event.setCancelled(true));
        menu.setOpenGuiAction(event -> {});
        menu.setCloseGuiAction(event -> {});

        menu.setItem(ADD_BUTTON_SLOT, createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS),
                new Pattern(DyeColor.WHITE, PatternType.BORDER),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)), null, event -> TradeUtils.playClickSound(player)));

        menu.setItem(EQUALS_BUTTON_SLOT, createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM),
                new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP),
                new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE),
                new Pattern(DyeColor.WHITE, PatternType.BORDER)), null, event -> TradeUtils.playClickSound(player)));

        menu.setItem(REMOVE_BUTTON_SLOT, createButton(XMaterial.BARRIER, "Remove Trade",
                Arrays.asList(ChatColor.GRAY + "Deletes the currently displayed custom trade."), false, event -> {
                    TradeUtils.playClickSound(player);
                    deleteTrade(player, menu, profession, configPath, pageIndex);
                }));

        menu.setItem(BACK_BUTTON_SLOT, createButton(XMaterial.RED_DYE, "Back", null, false, event -> {
            TradeUtils.playClickSound(player);
            Gui backMenu = buildMenu(player, profession, parent);
            if (backMenu != null) {
                backMenu.open(player);
            }
        }));

        menu.setItem(PREVIOUS_BUTTON_SLOT, createButton(XMaterial.PAPER, "Previous", null, false, event -> {
            TradeUtils.playClickSound(player);
            if (pageIndex[0] > 0) {
                pageIndex[0]--;
                refreshMenu(player, menu, profession, configPath, pageIndex);
            } else {
                TradeUtils.playFailSound(player);
            }
        }));

        menu.setItem(NEXT_BUTTON_SLOT, createButton(XMaterial.PAPER, "Next", null, false, event -> {
            TradeUtils.playClickSound(player);
            List<String> trades = TradeManager.Settings.getList(configPath);
            if (pageIndex[0] + 1 < trades.size()) {
                pageIndex[0]++;
                refreshMenu(player, menu, profession, configPath, pageIndex);
            } else {
                TradeUtils.playFailSound(player);
            }
        }));

        fillPanes(menu);
        refreshMenu(player, menu, profession, configPath, pageIndex);
        return menu;
    }

    private String formatOptionValue(String trade, String profession, int option) {
        switch (option) {
            case 0:
                String mode = getSelectionMode(profession);
                int chance = TradeUtils.getTradeChance(trade);
                if (mode.equalsIgnoreCase("WEIGHTED")) {
                    return String.valueOf(chance);
                }
                return chance + "%";
            case 1: return String.valueOf(TradeUtils.getMaxStock(trade));
            case 2: return String.valueOf(TradeUtils.getCooldown(trade));
            case 3: return TradeUtils.getLevel(trade).toUpperCase();
            case 4: return String.valueOf(TradeUtils.getExperience(trade));
            case 5: return String.valueOf(TradeUtils.getPerPlayerLimit(trade));
            case 6: return String.valueOf(TradeUtils.getRestockTimer(trade));
            case 7: return TradeUtils.getBiome(trade);
            case 8: return TradeUtils.getWeather(trade);
            case 9: return TradeUtils.getTimeOfDay(trade);
            default: return "N/A";
        }
    }

    private void addOptionLore(List<String> lore, String profession, int option) {
        switch (option) {
            case 0:
                String mode = getSelectionMode(profession);
                lore.add(ChatColor.DARK_GRAY + "Selection Mode: " + ChatColor.WHITE + mode);
                lore.add("");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + "Drop Key (Toggle Mode)");
                lore.add("");
                if (mode.equalsIgnoreCase("WEIGHTED")) {
                    lore.add(ChatColor.GOLD + "Weight controls how likely this trade");
                    lore.add(ChatColor.GOLD + "is compared to the other custom trades.");
                } else {
                    lore.add(ChatColor.GOLD + "Percent controls the independent");
                    lore.add(ChatColor.GOLD + "chance this trade is selected.");
                }
                break;
            case 1:
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Maximum uses before restocking.");
                break;
            case 2:
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+60) | Shift + RMB (-60)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Cooldown in seconds before");
                lore.add(ChatColor.GOLD + "this trade can be used again.");
                break;
            case 3:
                lore.add(ChatColor.YELLOW + "LMB (Next Level) | RMB (Previous Level)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Required villager level.");
                lore.add("");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
                break;
            case 4:
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Experience given to the villager");
                lore.add(ChatColor.GOLD + "when this trade is completed.");
                lore.add("");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
                break;
            case 5:
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Maximum uses per player.");
                break;
            case 6:
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+10) | Shift + RMB (-10)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Restock timer in minutes.");
                break;
            case 7:
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                lore.add("");
                lore.add(ChatColor.YELLOW + "LMB (Next Biome) | RMB (Previous Biome)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Required villager biome/type.");
                lore.add("");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
                break;
            case 8:
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                lore.add("");
                lore.add(ChatColor.YELLOW + "LMB (Next Weather) | RMB (Previous Weather)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Required weather.");
                break;
            case 9:
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                lore.add("");
                lore.add(ChatColor.YELLOW + "LMB (Next Time) | RMB (Previous Time)");
                lore.add("");
                lore.add(ChatColor.GOLD + "Required time of day.");
                break;
        }
    }

    private void handleOptionClick(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex, int option, ClickType type) {
        List<String> trades = new ArrayList<>(TradeManager.Settings.getList(configPath));
        if (trades.isEmpty() || pageIndex[0] < 0 || pageIndex[0] >= trades.size()) {
            TradeUtils.sendError(player, "Invalid trade index.");
            return;
        }

        String tradeString = trades.get(pageIndex[0]);
        int chance = TradeUtils.getTradeChance(tradeString);
        int maxStock = TradeUtils.getMaxStock(tradeString);
        int cooldown = TradeUtils.getCooldown(tradeString);
        int experience = TradeUtils.getExperience(tradeString);
        int perPlayerLimit = TradeUtils.getPerPlayerLimit(tradeString);
        int restockTimer = TradeUtils.getRestockTimer(tradeString);
        String level = TradeUtils.getLevel(tradeString);
        String biome = TradeUtils.getBiome(tradeString);
        String weather = TradeUtils.getWeather(tradeString);
        String timeOfDay = TradeUtils.getTimeOfDay(tradeString);
        String message;

        switch (option) {
            case 0:
                // The drop key toggles between weighted and percent selection
                if (type == ClickType.DROP || type == ClickType.CONTROL_DROP) {
                    if (!TradeUtils.premium) {
                        TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                        TradeUtils.playFailSound(player);
                        return;
                    }
                    toggleSelectionMode(player, profession);
                    refreshMenu(player, menu, profession, configPath, pageIndex);
                    return;
                }
                if (getSelectionMode(profession).equalsIgnoreCase("WEIGHTED")) {
                    chance = adjustAmount(type, chance, 1, 9999, 1, 5);
                    message = "Trade weight successfully updated.";
                } else {
                    chance = adjustAmount(type, chance, 1, 100, 1, 5);
                    message = "Trade chance successfully updated.";
                }
                break;
            case 1:
                maxStock = adjustAmount(type, maxStock, 0, 100, 1, 5);
                message = "Trade max stock successfully updated.";
                break;
            case 2:
                cooldown = adjustAmount(type, cooldown, 0, 604800, 1, 60);
                message = "Trade cooldown successfully updated.";
                break;
            case 3:
                level = cycleOption(type, level, new String[]{"NOVICE","APPRENTICE","JOURNEYMAN","EXPERT","MASTER"});
                message = "Trade level successfully updated.";
                break;
            case 4:
                experience = adjustAmount(type, experience, 0, 30, 1, 5);
                message = "Trade experience successfully updated.";
                break;
            case 5:
                perPlayerLimit = adjustAmount(type, perPlayerLimit, 0, 100, 1, 5);
                message = "Trade Per-Player Limit successfully updated.";
                break;
            case 6:
                restockTimer = adjustAmount(type, restockTimer, 0, 10080, 1, 10);
                message = "Trade Restock Timer successfully updated.";
                break;
            case 7:
                if (!TradeUtils.premium) {
                    TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                    TradeUtils.playFailSound(player);
                    return;
                }
                biome = cycleOption(type, biome, new String[]{"ALL","DESERT","JUNGLE","PLAINS","SAVANNA","SNOW","SWAMP","TAIGA"});
                message = "Biome successfully updated.";
                break;
            case 8:
                if (!TradeUtils.premium) {
                    TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                    TradeUtils.playFailSound(player);
                    return;
                }
                weather = cycleOption(type, weather, new String[]{"ANY","SUN","SNOW","THUNDER","RAIN"});
                message = "Weather successfully updated.";
                break;
            case 9:
                if (!TradeUtils.premium) {
                    TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                    TradeUtils.playFailSound(player);
                    return;
                }
                timeOfDay = cycleOption(type, timeOfDay, new String[]{"ANY","DAWN","DAY","DUSK","NIGHT"});
                message = "Time-Of-Day successfully updated.";
                break;
            default:
                return;
        }

        try {
            String newTrade = buildTradeString(tradeString, chance, maxStock, cooldown, level, experience,
                    perPlayerLimit, restockTimer, biome, weather, timeOfDay);
            trades.set(pageIndex[0], newTrade);
            TradeManager.Settings.setList(configPath, trades);
            TradeManager.updateConfigFile(configPath, trades, TradeManager.MAIN_CONFIG_FILE);
            TradeUtils.sendMessage(player, ChatColor.GREEN + message);
        } catch (Exception ex) {
            TradeManager.log.warning("Error updating custom trade string: " + ex.getMessage());
            TradeUtils.sendError(player, "Error updating trade. Please try again.");
            return;
        }

        refreshMenu(player, menu, profession, configPath, pageIndex);
    }

    // Keeps the first three "->" parts (the items) and rewrites the trade settings after them
    private static String buildTradeString(String trade, int chance, int maxStock, int cooldown, String level,
                                           int experience, int perPlayerLimit, int restockTimer, String biome,
                                           String weather, String timeOfDay) {
        String[] parts = trade.split("->", -1);
        if (parts.length < 3) {
            throw new IllegalArgumentException("Invalid custom trade format: " + trade);
        }
        return parts[0] + "->" + parts[1] + "->" + parts[2] + "->" + chance + "->" + maxStock + "->" + cooldown + "->" +
                (level == null ? "NOVICE" : level) + "->" + experience + "->" + perPlayerLimit + "->" + restockTimer + "->" +
                (biome == null ? "ALL" : biome) + "->" + (weather == null ? "ANY" : weather) + "->" +
                (timeOfDay == null ? "ANY" : timeOfDay);
    }

    private void refreshMenu(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex) {
        List<String> trades = TradeManager.Settings.getList(configPath);
        if (trades.isEmpty()) pageIndex[0] = 0;
        else if (pageIndex[0] >= trades.size()) pageIndex[0] = trades.size() - 1;
        else if (pageIndex[0] < 0) pageIndex[0] = 0;

        for (int option = 0; option < FIRST_TEN_SLOTS.length; option++) {
            menu.updateItem(FIRST_TEN_SLOTS[option], createOptionItem(player, menu, profession, configPath, pageIndex, option));
        }

        updatePreview(menu, configPath, pageIndex);
        updatePageInfo(menu, configPath, pageIndex);
        menu.update();
    }

    private GuiItem createOptionItem(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex, int option) {
        String trade = getTradeAt(configPath, pageIndex[0]);
        String currentValue = trade == null ? "N/A" : formatOptionValue(trade, profession, option);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.DARK_GRAY + "Current Value: " + ChatColor.WHITE + currentValue);
        lore.add("");
        addOptionLore(lore, profession, option);
        return createButton(OPTION_ICONS[option], OPTION_NAMES[option], lore, true, event -> {
            TradeUtils.playClickSound(player);
            handleOptionClick(player, menu, profession, configPath, pageIndex, option, event.getClick());
        });
    }

    private void updatePreview(PaginatedGui menu, String configPath, int[] pageIndex) {
        GuiItem filler = createButton(XMaterial.GRAY_STAINED_GLASS_PANE, " ", null, false, null);
        menu.updateItem(CENTER_LEFT_SLOT, filler);
        menu.updateItem(CENTER_SLOT, filler);
        menu.updateItem(LAST_CENTER_SLOT, filler);

        String tradeString = getTradeAt(configPath, pageIndex[0]);
        if (tradeString == null) return;

        String[] parts = tradeString.split("->", -1);
        updatePreviewSlot(menu, CENTER_LEFT_SLOT, parts, 0);
        updatePreviewSlot(menu, CENTER_SLOT, parts, 1);
        updatePreviewSlot(menu, LAST_CENTER_SLOT, parts, 2);
    }

    private void updatePreviewSlot(PaginatedGui menu, int slot, String[] parts, int index) {
        if (parts.length <= index) return;
        try {
            ItemStack stack = TradeUtils.parseItem(parts[index]);
            if (stack != null) {
                menu.updateItem(slot, ItemBuilder.from(stack).D());
            }
        } catch (Exception ex) {
            TradeManager.log.warning("Failed to create custom trade preview item: " + parts[index]);
        }
    }

    private void updatePageInfo(PaginatedGui menu, String configPath, int[] pageIndex) {
        List<String> trades = TradeManager.Settings.getList(configPath);
        String pageLabel = trades.isEmpty() ? "No Custom Trades" : "Trade " + (pageIndex[0] + 1) + " / " + trades.size();
        menu.updateItem(CENTER_SLOT2, createButton(XMaterial.BOOK, pageLabel,
                Arrays.asList(ChatColor.GRAY + "One custom trade is shown per page."), false, null));
    }

    private String getTradeAt(String configPath, int index) {
        List<String> trades = TradeManager.Settings.getList(configPath);
        if (trades.isEmpty() || index < 0 || index >= trades.size()) {
            return null;
        }
        return trades.get(index);
    }

    private void deleteTrade(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex) {
        List<String> trades = new ArrayList<>(TradeManager.Settings.getList(configPath));
        if (trades.isEmpty() || pageIndex[0] < 0 || pageIndex[0] >= trades.size()) {
            TradeUtils.sendError(player, "There is no custom trade to delete on this page.");
            return;
        }

        String removed = trades.remove(pageIndex[0]);
        TradeManager.Settings.setList(configPath, trades);
        TradeManager.updateConfigFile(configPath, trades, TradeManager.MAIN_CONFIG_FILE);
        removeCustomTrades(profession, removed);
        if (pageIndex[0] >= trades.size()) {
            pageIndex[0] = Math.max(0, trades.size() - 1);
        }
        TradeUtils.sendSuccess(player, "Deleted trade successfully.");
        refreshMenu(player, menu, profession, configPath, pageIndex);
    }

}
