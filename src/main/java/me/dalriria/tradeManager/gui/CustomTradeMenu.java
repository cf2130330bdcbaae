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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.components.GuiType;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import dev.triumphteam.gui.guis.PaginatedGui;
import dev.triumphteam.gui.guis.StorageGui;
import com.cryptomorin.xseries.XMaterial;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeDataStore;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.task.StockResetTask;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * GUI for managing custom trades for a specific villager type.
 */
public class CustomTradeMenu {

    private static final String SKULL_TEXTURE_ONE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGQxNTAwZTViMDRjODA1M2Q0MGM3OTY4MzMwODg3ZDI0YjA3M2RhZjFlMjczZmFmNGRiOGI2MmViZDk5ZGE4MyJ9fX0=";
    private static final String SKULL_TEXTURE_TWO = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDlmMTgxYjQxM2RhYTI2NDI0ZmRlMDYzZmYzMmNkOTcxNWM5NTI1NmIwZjI1MDM3YzJmMGVkZTFkNWU1M2I1In19fQ==";

    /**
     * Slot numbers index a six-row, 54-slot chest counted from 0, left to right and top to bottom.
     * Slots 29, 31 and 33 hold the three preview items of a trade (first input, second input,
     * result), with the plus and equals banners between them at 30 and 32. Slot 49 shows the page
     * label between the paging buttons at 48 and 50.
     */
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

    /**
     * Slots 0 to 9 of the custom trade editor hold the ten option buttons. The three parallel
     * arrays share one order, so option n sits in slot n, is named OPTION_NAMES[n], uses
     * OPTION_ICONS[n] and is handled by case n in formatOptionValue, addOptionLore and
     * handleOptionClick. Reordering one array without the others or the switch cases pairs buttons
     * with the wrong settings.
     */
    private static final int[] FIRST_TEN_SLOTS = {0,1,2,3,4,5,6,7,8,9};
    private static final String[] OPTION_NAMES = {"Trade Chance","Max Stock","Cooldown","Level","Experience","Per-Player Limit","Restock Timer","Biome","Weather","Time-Of-Day"};
    private static final XMaterial[] OPTION_ICONS = {XMaterial.SPAWNER,XMaterial.CHEST,XMaterial.BELL,XMaterial.BEACON,XMaterial.EXPERIENCE_BOTTLE,XMaterial.PLAYER_HEAD,XMaterial.CLOCK,XMaterial.LARGE_FERN,XMaterial.GLOBE_BANNER_PATTERN,XMaterial.DAYLIGHT_DETECTOR};

    /**
     * Builds the editor for a profession's custom trades and shows one trade at a time through an
     * index kept apart from the library's own paging. Every handler reads the trade list fresh
     * from TradeManager.Settings, and refreshMenu clamps the index, so a list that changed since
     * the menu was drawn is picked up on the next click. The buttons are placed first, fillPanes
     * then covers every slot not reserved for a button, option or preview, and refreshMenu fills
     * the option, preview and page-label slots last.
     */
    public PaginatedGui createMenu(Player player, String profession, XMaterial parent) throws IOException, ClassNotFoundException {
        String configPath = "Villager-Trades." + TradeUtils.formatVillagerName(profession) + ".Custom-Trades";
        // Mutable holder so the click handlers can change the shown trade
        int[] pageIndex = {0};

        // Six rows give the 54 slots that the slot constants assume. No page items are ever added
        // to this menu, so the library's pages stay unused and paging goes through pageIndex only.
        PaginatedGui menu = Gui.paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + profession + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .create();

        // Cancelling every click by default keeps the displayed items from being taken; only the
        // actions attached to items run their own logic.
        menu.setDefaultClickAction(event -> event.setCancelled(true));
        menu.setOpenGuiAction(event -> {});
        menu.setCloseGuiAction(event -> {});

        // The plus and equals banners only decorate the space between the preview items; their
        // actions just play a click sound.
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

        // Removal targets whatever trade the shared index points at. deleteTrade checks that index
        // against the current list again before deleting anything.
        menu.setItem(REMOVE_BUTTON_SLOT, createButton(XMaterial.BARRIER, "Remove Trade",
                Arrays.asList(ChatColor.GRAY + "Deletes the currently displayed custom trade."), false, event -> {
                    TradeUtils.playClickSound(player);
                    deleteTrade(player, menu, profession, configPath, pageIndex);
                }));

        // Back builds a new villager hub instead of reopening an earlier one, so the toggles shown
        // there are read from the current settings.
        menu.setItem(BACK_BUTTON_SLOT, createButton(XMaterial.RED_DYE, "Back", null, false, event -> {
            TradeUtils.playClickSound(player);
            Gui backMenu = buildMenu(player, profession, parent);
            if (backMenu != null) {
                backMenu.open(player);
            }
        }));

        // Previous stops at index 0 and plays the fail sound instead of moving. This paging
        // changes only pageIndex and never the library page.
        menu.setItem(PREVIOUS_BUTTON_SLOT, createButton(XMaterial.PAPER, "Previous", null, false, event -> {
            TradeUtils.playClickSound(player);
            if (pageIndex[0] > 0) {
                pageIndex[0]--;
                refreshMenu(player, menu, profession, configPath, pageIndex);
            } else {
                TradeUtils.playFailSound(player);
            }
        }));

        // The upper bound is checked against the live list size. Example: with 3 trades and index
        // 2, the test 2 + 1 < 3 fails, so Next plays the fail sound and the index stays at 2.
        menu.setItem(NEXT_BUTTON_SLOT, createButton(XMaterial.PAPER, "Next", null, false, event -> {
            TradeUtils.playClickSound(player);
            List<String> trades = TradeManager.Settings.getStringList(configPath);
            if (pageIndex[0] + 1 < trades.size()) {
                pageIndex[0]++;
                refreshMenu(player, menu, profession, configPath, pageIndex);
            } else {
                TradeUtils.playFailSound(player);
            }
        }));

        // The panes go in first; refreshMenu then writes the option buttons, preview items and
        // page label over the reserved slots that fillPanes skipped.
        fillPanes(menu);
        refreshMenu(player, menu, profession, configPath, pageIndex);
        return menu;
    }

    /**
     * Turns one field of a trade string into display text for option number option. Only the
     * chance gets a percent sign, and only in PERCENT mode, because in WEIGHTED mode the same
     * stored number is a relative weight: a chance of 25 shows "25%" in PERCENT mode and "25" in
     * WEIGHTED mode. Unknown option numbers give "N/A".
     */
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
            case 2: return String.valueOf(TradeUtils.getCooldownSeconds(trade));
            // The level is shown in upper case whatever case it is stored in, which is also the
            // form cycleOption compares against.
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

    /**
     * Appends the control help and description lines for one option after the current-value lines
     * that createOptionItem has already added. The step sizes listed here must match the arguments
     * handleOptionClick passes to adjustAmount; cooldown, for example, uses 1 and 60 in both
     * places. Unknown option numbers append nothing.
     */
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

    /**
     * Applies one click on an option button to the trade at pageIndex: it reads every field of
     * that trade, changes the single field this option controls, rebuilds the string and saves it.
     * The list is copied because it is modified and then handed back to Settings.set. The premium
     * checks and the mode toggle return early, before anything is saved.
     */
    private void handleOptionClick(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex, int option, ClickType type) {
        List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
        // The index is checked again here because the list is reread on every click and may have
        // become shorter than when the button was drawn.
        if (trades.isEmpty() || pageIndex[0] < 0 || pageIndex[0] >= trades.size()) {
            TradeUtils.sendError(player, "Invalid trade index.");
            return;
        }

        // All fields are read even though only one changes, because buildTradeString writes every
        // field back into the new string.
        String tradeString = trades.get(pageIndex[0]);
        int chance = TradeUtils.getTradeChance(tradeString);
        int maxStock = TradeUtils.getMaxStock(tradeString);
        int cooldown = TradeUtils.getCooldownSeconds(tradeString);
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
                    // The mode toggle is premium-only. It changes the profession-wide selection
                    // mode, not this trade, and then redraws so every option's text reflects the
                    // new mode.
                    if (!TradeUtils.premium) {
                        TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                        TradeUtils.playFailSound(player);
                        return;
                    }
                    toggleSelectionMode(player, profession);
                    refreshMenu(player, menu, profession, configPath, pageIndex);
                    return;
                }
                // The same stored chance field is read as either a weight or a percentage; only
                // the clamp range differs, 1 to 9999 for weighted and 1 to 100 for percent.
                // Example: chance 98 in percent mode with Shift+LMB gives min(98 + 5, 100) = 100.
                // Switching modes keeps the stored number as it is.
                if (getSelectionMode(profession).equalsIgnoreCase("WEIGHTED")) {
                    chance = adjustAmount(type, chance, 1, 9999, 1, 5);
                    message = "Trade weight successfully updated.";
                } else {
                    chance = adjustAmount(type, chance, 1, 100, 1, 5);
                    message = "Trade chance successfully updated.";
                }
                break;
            case 1:
                // Max stock moves by 1, or 5 with Shift, within 0 to 100.
                maxStock = adjustAmount(type, maxStock, 0, 100, 1, 5);
                message = "Trade max stock successfully updated.";
                break;
            case 2:
                // Cooldown is in seconds, within 0 to 604800, which is seven days; Shift moves it
                // a minute at a time. Example: 30 with Shift+RMB gives max(30 - 60, 0) = 0.
                cooldown = adjustAmount(type, cooldown, 0, 604800, 1, 60);
                message = "Trade cooldown successfully updated.";
                break;
            case 3:
                // Level moves one step through the five tiers and stops at the ends, so MASTER
                // with LMB stays MASTER. A stored level that is not in the list counts as NOVICE
                // before the step, so LMB turns it into APPRENTICE.
                level = cycleOption(type, level, new String[]{"NOVICE","APPRENTICE","JOURNEYMAN","EXPERT","MASTER"});
                message = "Trade level successfully updated.";
                break;
            case 4:
                // Experience is kept within 0 to 30 with steps of 1 or 5.
                experience = adjustAmount(type, experience, 0, 30, 1, 5);
                message = "Trade experience successfully updated.";
                break;
            case 5:
                perPlayerLimit = adjustAmount(type, perPlayerLimit, 0, 100, 1, 5);
                message = "Trade Per-Player Limit successfully updated.";
                break;
            case 6:
                // The restock timer is in minutes, within 0 to 10080, which is also seven days;
                // Shift moves it by 10.
                restockTimer = adjustAmount(type, restockTimer, 0, 10080, 1, 10);
                message = "Trade Restock Timer successfully updated.";
                break;
            case 7:
                // Biome, weather and time of day are each premium-gated on their own and step
                // through fixed name lists without wrapping around.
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
                // Unknown option numbers save nothing and do not redraw the menu.
                return;
        }

        // Settings.set goes first so that refreshMenu, which reads Settings, sees the new list;
        // updateConfigFile then stores the same list in the main config file. An exception from
        // buildTradeString, such as the IllegalArgumentException for a string with fewer than
        // three parts, is thrown before either write, so it is logged and reported with nothing
        // saved.
        try {
            String newTrade = buildTradeString(tradeString, chance, maxStock, cooldown, level, experience,
                    perPlayerLimit, restockTimer, biome, weather, timeOfDay);
            trades.set(pageIndex[0], newTrade);
            TradeManager.Settings.set(configPath, trades);
            TradeManager.updateConfigFile(configPath, trades, TradeManager.MAIN_CONFIG_FILE);
            TradeUtils.sendMessage(player, ChatColor.GREEN + message);
        } catch (Exception ex) {
            TradeManager.log.warning("Error updating custom trade string: " + ex.getMessage());
            TradeUtils.sendError(player, "Error updating trade. Please try again.");
            return;
        }

        // The redraw only happens after a successful save, so a failed update leaves the old
        // values on screen.
        refreshMenu(player, menu, profession, configPath, pageIndex);
    }

    // Keeps the first three "->" parts (the items) and rewrites the trade settings after them
    private static String buildTradeString(String trade, int chance, int maxStock, int cooldown, String level,
                                           int experience, int perPlayerLimit, int restockTimer, String biome,
                                           String weather, String timeOfDay) {
        // The limit -1 keeps trailing empty parts, so an empty second-input part survives and
        // every field keeps its position. The layout is items at 0 to 2, chance 3, max stock 4,
        // cooldown 5, level 6, experience 7, per-player limit 8, restock timer 9, biome 10,
        // weather 11 and time of day 12; anything from 13 on is joined back unchanged. Example:
        // "a->b->c" becomes "a->b->c->" followed by the ten settings, with nothing after the time
        // of day.
        String[] parts = trade.split("->", -1);
        if (parts.length < 3) {
            throw new IllegalArgumentException("Invalid custom trade format: " + trade);
        }
        // A null level, biome, weather or time of day falls back to NOVICE, ALL, ANY or ANY, so
        // the string never holds the text "null" in those positions.
        return parts[0] + "->" + parts[1] + "->" + parts[2] + "->" + chance + "->" + maxStock + "->" + cooldown + "->" +
                (level == null ? "NOVICE" : level) + "->" + experience + "->" + perPlayerLimit + "->" + restockTimer + "->" +
                (biome == null ? "ALL" : biome) + "->" + (weather == null ? "ANY" : weather) + "->" +
                (timeOfDay == null ? "ANY" : timeOfDay) + (parts.length > 13 ? "->" + String.join("->", Arrays.copyOfRange(parts, 13, parts.length)) : "");
    }

    /**
     * Redraws the option buttons, previews and page label from the current list. The index is
     * clamped first: index 4 with 3 trades becomes 2, and an empty list resets it to 0 so the
     * later reads take their no-trade paths. The final update() redraws the inventory for its
     * viewers.
     */
    private void refreshMenu(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex) {
        List<String> trades = TradeManager.Settings.getStringList(configPath);
        if (trades.isEmpty()) pageIndex[0] = 0;
        else if (pageIndex[0] >= trades.size()) pageIndex[0] = trades.size() - 1;
        else if (pageIndex[0] < 0) pageIndex[0] = 0;

        // Each option button is rebuilt rather than edited, so both its lore and its click action
        // pick up the current values.
        for (int option = 0; option < FIRST_TEN_SLOTS.length; option++) {
            menu.updateItem(FIRST_TEN_SLOTS[option], createOptionItem(player, menu, profession, configPath, pageIndex, option));
        }

        updatePreview(menu, configPath, pageIndex);
        updatePageInfo(menu, configPath, pageIndex);
        menu.update();
    }

    /**
     * Builds one option button whose lore starts with the current value, or N/A when no trade
     * exists at the index, and whose click passes the click type on to handleOptionClick. The
     * lambda captures the menu and pageIndex, not the trade, so a click always acts on the trade
     * shown at that moment.
     */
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

    /**
     * Resets the three preview slots to gray panes before filling them, so an item from the
     * previous trade does not stay when the new trade's part is missing or fails to parse. With no
     * trade at the index the panes remain.
     */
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

    /**
     * Shows one part of the trade as an item. A missing part, a null parse result or a parse
     * exception leaves the pane from updatePreview in place, and an exception is only logged.
     */
    private void updatePreviewSlot(PaginatedGui menu, int slot, String[] parts, int index) {
        if (parts.length <= index) return;
        try {
            ItemStack stack = TradeUtils.parseItem(parts[index]);
            if (stack != null) {
                menu.updateItem(slot, ItemBuilder.from(stack).asGuiItem());
            }
        } catch (Exception ex) {
            TradeManager.log.warning("Failed to create custom trade preview item: " + parts[index]);
        }
    }

    private void updatePageInfo(PaginatedGui menu, String configPath, int[] pageIndex) {
        List<String> trades = TradeManager.Settings.getStringList(configPath);
        // The label is 1-based for the player: index 0 of 4 trades shows "Trade 1 / 4".
        String pageLabel = trades.isEmpty() ? "No Custom Trades" : "Trade " + (pageIndex[0] + 1) + " / " + trades.size();
        menu.updateItem(CENTER_SLOT2, createButton(XMaterial.BOOK, pageLabel,
                Arrays.asList(ChatColor.GRAY + "One custom trade is shown per page."), false, null));
    }

    private String getTradeAt(String configPath, int index) {
        List<String> trades = TradeManager.Settings.getStringList(configPath);
        // Returns null instead of throwing for an empty list or an index outside it; callers treat
        // null as "no trade here".
        if (trades.isEmpty() || index < 0 || index >= trades.size()) {
            return null;
        }
        return trades.get(index);
    }

    /**
     * Deletes the shown trade from the saved list, then strips matching offers from existing
     * merchants through removeCustomTrades, and moves the index back when the deleted trade was
     * the last one. Example: deleting index 2 of 3 leaves 2 trades, so the index becomes 1;
     * deleting the only trade leaves index 0 and an empty editor.
     */
    private void deleteTrade(Player player, PaginatedGui menu, String profession, String configPath, int[] pageIndex) {
        List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
        if (trades.isEmpty() || pageIndex[0] < 0 || pageIndex[0] >= trades.size()) {
            TradeUtils.sendError(player, "There is no custom trade to delete on this page.");
            return;
        }

        String removed = trades.remove(pageIndex[0]);
        TradeManager.Settings.set(configPath, trades);
        TradeManager.updateConfigFile(configPath, trades, TradeManager.MAIN_CONFIG_FILE);
        // The removed string, not its index, is passed on, because the list has already shifted by
        // this point.
        removeCustomTrades(profession, removed);
        if (pageIndex[0] >= trades.size()) {
            pageIndex[0] = Math.max(0, trades.size() - 1);
        }
        TradeUtils.sendSuccess(player, "Deleted trade successfully.");
        refreshMenu(player, menu, profession, configPath, pageIndex);
    }



	/**
	 * Removes a deleted custom trade from the offers of existing villagers of that profession, or
	 * of all wandering traders. The trade string is parsed off the main thread, and the entity
	 * scan is then scheduled back on the main thread, where the Bukkit entity API must be used.
	 * Worlds in the disabled-worlds setting are skipped, and a parse failure is only logged and
	 * leaves every merchant as it was.
	 */
	private void removeCustomTrades(String villagerName, String categoryId) {
		Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), () -> {
			try {
				ItemStack[] target = TradeUtils.parseTradeItems(categoryId);
				Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> {
					for (World world : Bukkit.getWorlds()) {
						if (TradeManager.Settings.getStringList(
									TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
							continue;
						}
						// Wandering traders have no profession, so all of them are scanned;
						// villagers are kept only when TradeUtils.getProfessionKey equals
						// villagerName, ignoring case.
						if ("Wandering-Trader".equalsIgnoreCase(villagerName)) {
							for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) {
								// The recipe list is copied, filtered with removeIf and handed
								// back through setRecipes, so the merchant's list is replaced as a
								// whole.
								List<MerchantRecipe> remaining = new ArrayList<>(trader.getRecipes());
								remaining.removeIf(recipe -> matchesTrade(recipe, target));
								trader.setRecipes(remaining);
							}
						} else {
							for (Villager villager : world.getEntitiesByClass(Villager.class)) {
								if (!TradeUtils.getProfessionKey(villager).equalsIgnoreCase(villagerName)) {
									continue;
								}
								List<MerchantRecipe> remaining = new ArrayList<>(villager.getRecipes());
								remaining.removeIf(recipe -> matchesTrade(recipe, target));
								villager.setRecipes(remaining);
							}
						}
					}
				});
			} catch (IOException | ClassNotFoundException e) {
				TradeManager.log.warning("Failed to remove custom trade from existing villagers: " + e.getMessage());
			}
		});
	}

	// target holds the first input, the second input and the result, in that order
	private boolean matchesTrade(MerchantRecipe recipe, ItemStack[] target) {
		// Needs the three parsed items and at least one ingredient, otherwise nothing matches. The
		// first input must pass TradeUtils.itemsMatch, while the result only needs the same type
		// and amount through sameItem, and the second input is compared only when both sides have
		// one and the parsed one is not a barrier. Example: a recipe whose result is 1 diamond
		// matches a target result of 1 diamond even when the names differ, provided the recipe's
		// result carries a custom trade id.
		if (recipe == null || target == null || target.length < 3 || recipe.getIngredients().isEmpty()) {
			return false;
		}
		ItemStack currentInput = recipe.getIngredients().get(0);
		ItemStack currentSecondary = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
		ItemStack currentResult = recipe.getResult();
		boolean matches = TradeUtils.itemsMatch(currentInput, target[0]) && sameItem(currentResult, target[2]);
		if (currentSecondary != null && target[1] != null && target[1].getType() != Material.BARRIER) {
			matches &= TradeUtils.itemsMatch(currentSecondary, target[1]);
		}
		// only custom trades carry a trade id: vanilla trades of the same shape stay
		matches &= TradeUtils.getCustomTradeId(currentResult) != null;
		return matches;
	}

	/**
	 * Returns currentAmount moved by single for a plain click or by multi for a shift click,
	 * clamped to [minAmount, maxAmount]. Other click types, such as the middle button or the drop
	 * key, return it unchanged. Example: 99 with Shift+LMB, multi 5 and max 100 gives 100; a value
	 * stored above maxAmount drops to maxAmount on any increase.
	 */
	private int adjustAmount(ClickType clickType, int currentAmount, int minAmount, int maxAmount, int single, int multi) {
		if (clickType == ClickType.LEFT) {
			return Math.min(currentAmount + single, maxAmount);
		}
		if (clickType == ClickType.RIGHT) {
			return Math.max(currentAmount - single, minAmount);
		}
		if (clickType == ClickType.SHIFT_LEFT) {
			return Math.min(currentAmount + multi, maxAmount);
		}
		if (clickType == ClickType.SHIFT_RIGHT) {
			return Math.max(currentAmount - multi, minAmount);
		}
		return currentAmount;
	}

	/**
	 * Moves one step through options and stops at the ends instead of wrapping. The stored value
	 * is compared in upper case, so "desert" is found as DESERT. A null or unlisted value starts
	 * at index 0, so a right click gives the first option and a left click the second; Shift makes
	 * no difference and still moves one step.
	 */
	private String cycleOption(ClickType clickType, String current, String[] options) {
		int index = Arrays.asList(options).indexOf(current == null ? "" : current.toUpperCase());
		if (index < 0) {
			index = 0;
		}
		if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
			index = Math.min(index + 1, options.length - 1);
		} else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
			index = Math.max(index - 1, 0);
		}
		return options[index];
	}

	/**
	 * Builds a button item named in white. When material.parseItem() gives null, a barrier is used
	 * instead so the slot is never empty. glow adds a LUCK enchantment with the enchantment list
	 * hidden, which gives the enchanted shimmer without a visible enchantment line. A null action
	 * gives an item with no click handler of its own, so only the menu's default action applies to
	 * it.
	 */
	private GuiItem createButton(
			XMaterial material,
			String name,
			List<String> lore,
			boolean glow,
			Consumer<InventoryClickEvent> action) {
		ItemStack item = material.parseItem();
		if (item == null) {
			item = new ItemStack(Material.BARRIER);
		}
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(ChatColor.WHITE + name);
			if (lore != null) {
				meta.setLore(lore);
			}
			if (glow) {
				meta.addEnchant(Enchantment.LUCK, 1, true);
				meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			}
			meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			item.setItemMeta(meta);
		}
		if (action == null) {
			return ItemBuilder.from(item).asGuiItem();
		}
		return ItemBuilder.from(item).asGuiItem(action::accept);
	}

	/**
	 * Lays panes over every one of the 54 slots that is not reserved for the options, the
	 * previews, the banners, the remove button or the navigation buttons. The third row, slots 18
	 * to 26, gets red panes as a divider and the rest light gray ones. Slot 34 is not reserved, so
	 * a pane sits between the result preview at 33 and the remove button at 35.
	 */
	private void fillPanes(PaginatedGui inventory) {
		Set<Integer> protectedSlots = new HashSet<>();
		for (int slot : FIRST_TEN_SLOTS) {
			protectedSlots.add(slot);
		}
		// CENTER_LEFT_SLOT + 1 and CENTER_SLOT + 1, + 2 and + 4 are slots 30, 32, 33 and 35: the
		// plus and equals banners, the result preview and the remove button.
		protectedSlots.add(CENTER_LEFT_SLOT);
		protectedSlots.add(CENTER_LEFT_SLOT + 1);
		protectedSlots.add(CENTER_SLOT);
		protectedSlots.add(CENTER_SLOT + 1);
		protectedSlots.add(CENTER_SLOT + 2);
		protectedSlots.add(CENTER_SLOT + 4);
		// 45, 48, 49 and 50 are the back, previous, page-label and next slots, written here as
		// plain numbers.
		protectedSlots.add(45);
		protectedSlots.add(48);
		protectedSlots.add(49);
		protectedSlots.add(50);
		GuiItem filler = createButton(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE, " ", null, false, null);
		GuiItem red = createButton(XMaterial.RED_STAINED_GLASS_PANE, " ", null, false, null);
		for (int index = 0; index < 54; index++) {
			if (!protectedSlots.contains(index)) {
				// the third row is filled with red panes
				if (index >= 18 && index <= 26) {
					inventory.setItem(index, red);
				} else {
					inventory.setItem(index, filler);
				}
			}
		}
	}

	/**
	 * Compares only type and amount, so names, enchantments and all other meta are ignored; a null
	 * on either side never matches.
	 */
	private static boolean sameItem(ItemStack first, ItemStack second) {
		if (first == null || second == null) {
			return false;
		}
		return first.getType() == second.getType() && first.getAmount() == second.getAmount();
	}



    /**
     * Builds the vanilla override editor, which shows one override per page and uses the library's
     * page number as the list index. The slots 29, 31 and 33 are left empty so the library places
     * the page items there; each override adds its parsed items in order, so while each override
     * adds three items, page n shows override n - 1. All buttons live in one guiButtons array: the
     * center buttons first, then the fourteen options, then back and filler, and decorateItems
     * renames them and rewrites their lore after every change.
     */
    public PaginatedGui createTradeMenu(Player player, String profession, XMaterial villagerItemKind) throws IOException, ClassNotFoundException {
        final String configPath = "Villager-Trade-Stock." + TradeUtils.formatVillagerName(profession) + ".Overrides";
        final PaginatedGui gui = Gui.paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + profession + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .create();

        // Only clicks in the top inventory are cancelled, so the player can still pick up items
        // from their own inventory; the currency options depend on that, because they read the
        // item held on the cursor.
        gui.setDefaultClickAction(inventoryClickEvent -> {
            Inventory clickedInv = inventoryClickEvent.getClickedInventory();
            if (clickedInv != null && clickedInv.equals(inventoryClickEvent.getView().getTopInventory())) {
                inventoryClickEvent.setCancelled(true);
            }
        });

        gui.setOpenGuiAction(inventoryOpenEvent -> {

        });

        gui.setCloseGuiAction(inventoryCloseEvent -> {

        });

        // This one pane is reused for every filler slot and as guiButtons[fillerIndex].
        GuiItem fillerGlassPane = ItemBuilder.from(Objects.requireNonNull(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.parseItem())).asGuiItem();

        // These title arrays also steer decorateItems: a button at index i takes its name from
        // centerButtonTitles, menuOptionTitles or navButtonTitles depending on which range i falls
        // in, so their lengths fix the layout of guiButtons.
        String[] centerButtonTitles = {profession, "+", "=", "Remove", "Previous", "Next"};
        String[] menuOptionTitles = {"Minimum Cost","Max Stock","Cooldown","Price Modifier","Experience","Per-Player Limit","Restock Timer","Biome","Weather","Time-Of-Day","Per-Player Max Uses","Per-Player Max Uses Timer","Custom Currency (Players Give)","Custom Currency (Players Receive)"};
        XMaterial[] optionIconMaterials = {XMaterial.SPAWNER, XMaterial.CHEST, XMaterial.BELL, XMaterial.BEACON, XMaterial.EXPERIENCE_BOTTLE, XMaterial.PLAYER_HEAD, XMaterial.CLOCK, XMaterial.LARGE_FERN, XMaterial.GLOBE_BANNER_PATTERN, XMaterial.DAYLIGHT_DETECTOR, XMaterial.PLAYER_HEAD, XMaterial.COMPASS, XMaterial.EMERALD, XMaterial.EMERALD};
        String[] navButtonTitles = {"Back", " "};
        GuiItem[] guiButtons = new GuiItem[centerButtonTitles.length + menuOptionTitles.length + navButtonTitles.length];

        // Option k is stored at guiButtons[6 + k] and shown in slot k, since optionsStart is 0;
        // the back button is at index 20 and the filler at 21.
        int centerStart = centerButtonTitles.length;
        int optionsStart = 0;
        int backButtonIndex = centerButtonTitles.length + menuOptionTitles.length;
        int fillerIndex = backButtonIndex + 1;

        // The currency options are found by their titles: give is option 12 (button 18, slot 12)
        // and receive is option 13 (button 19, slot 13). If a renamed title breaks the lookup,
        // these values become -1 and every currency display step is skipped.
        int giveIndex = java.util.Arrays.asList(menuOptionTitles).indexOf("Custom Currency (Players Give)");
        int receiveIndex = java.util.Arrays.asList(menuOptionTitles).indexOf("Custom Currency (Players Receive)");
        int giveBtnIndex = giveIndex >= 0 ? centerStart + giveIndex : -1;
        int receiveBtnIndex = receiveIndex >= 0 ? centerStart + receiveIndex : -1;
        int giveSlot = giveIndex >= 0 ? optionsStart + giveIndex : -1;
        int receiveSlot = receiveIndex >= 0 ? optionsStart + receiveIndex : -1;

        guiButtons[0] = ItemBuilder.from(TradeUtils.getVillagerHead(profession)).asGuiItem();
        guiButtons[1] =  createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS), new Pattern(DyeColor.WHITE, PatternType.BORDER), new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP), new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)), null, inventoryClickEvent -> TradeUtils.playClickSound(player));
        guiButtons[2] =  createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR), new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM), new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL), new Pattern(DyeColor.WHITE,PatternType.STRIPE_TOP), new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE), new Pattern(DyeColor.WHITE, PatternType.BORDER)), null, inventoryClickEvent -> TradeUtils.playClickSound(player));
        // Removal deletes the override shown on the current page and strips matching offers from
        // existing merchants. The list is changed and saved right away, while the merchant scan
        // runs later: the parse happens off the main thread and the scan is then scheduled back on
        // it.
        guiButtons[3] = ItemBuilder.from(Objects.requireNonNull(XMaterial.BARRIER.parseItem())).asGuiItem(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;

            if(trades.isEmpty() || index < 0 || index >= trades.size()) {
                TradeUtils.sendError(player, "There is no vanilla trade to delete in this slot.");
                return;
            }

            String trade = trades.get(index);
            // The trade string was taken from the list before removal, so the delayed scan still
            // has it after the list changes.
            Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), () -> {
                try {
                    ItemStack[] tradeIngredients = TradeUtils.parseTradeItems(trade);
                    Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> {
                        for(World world : Bukkit.getWorlds()) {
                            if(TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) continue;
                            if("Wandering-Trader".equalsIgnoreCase(profession)) {
                                for(WanderingTrader villager : world.getEntitiesByClass(WanderingTrader.class)) {
                                    List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
                                    // A recipe matches when its first input and its result both
                                    // match the override's items through TradeUtils.itemsMatch,
                                    // and its second input as well when both sides have one and
                                    // the override's is not a barrier. Unlike matchesTrade, no
                                    // custom trade id is required here.
                                    recipes.removeIf(merchantRecipe -> {
                                        if(merchantRecipe.getIngredients().isEmpty()) return false;
                                        
                                        ItemStack requiredItemA = merchantRecipe.getIngredients().get(0);
                                        ItemStack requiredItemB = merchantRecipe.getIngredients().size() > 1 ? merchantRecipe.getIngredients().get(1) : null;
                                        ItemStack resultItem = merchantRecipe.getResult();
                                        
                                        boolean matchResult = TradeUtils.itemsMatch(requiredItemA, tradeIngredients[0]) && TradeUtils.itemsMatch(resultItem, tradeIngredients[2]);
                                        if(requiredItemB != null && tradeIngredients[1] != null && tradeIngredients[1].getType() != org.bukkit.Material.BARRIER) matchResult &= TradeUtils.itemsMatch(requiredItemB, tradeIngredients[1]);
                                        return matchResult;
                                    });
                                    villager.setRecipes(recipes);
                                }
                            } else {
                                for(Villager villager : world.getEntitiesByClass(Villager.class)) {
                                    // Villagers are selected by the Bukkit profession's text
                                    // compared, ignoring case, with the menu's profession name.
                                    if(!villager.getProfession().toString().equalsIgnoreCase(profession)) continue;
                                    List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
                                    recipes.removeIf(merchantRecipe -> {
                                        if(merchantRecipe.getIngredients().isEmpty()) return false;
                                        
                                        ItemStack requiredItemA = merchantRecipe.getIngredients().get(0);
                                        ItemStack requiredItemB = merchantRecipe.getIngredients().size() > 1 ? merchantRecipe.getIngredients().get(1) : null;
                                        ItemStack resultItem = merchantRecipe.getResult();
                                        boolean matchResult = TradeUtils.itemsMatch(requiredItemA, tradeIngredients[0]) && TradeUtils.itemsMatch(resultItem, tradeIngredients[2]);
                                        if(requiredItemB != null && tradeIngredients[1] != null && tradeIngredients[1].getType() != org.bukkit.Material.BARRIER) matchResult &= TradeUtils.itemsMatch(requiredItemB, tradeIngredients[1]);
                                        return matchResult;
                                    });
                                    
                                    villager.setRecipes(recipes);
                                }
                            }
                        }
                    });
                } catch (IOException | ClassNotFoundException e) {
                    // A parse failure is rethrown unchecked inside the background task, which ends
                    // that task before any scan is scheduled.
                    throw new RuntimeException(e);
                }
            });

            // The index was read before the background task started, so the deletion applies to
            // the page the player clicked on; the hub is then rebuilt and opened, replacing this
            // editor.
            trades.remove(index);
            TradeManager.Settings.set(configPath, trades);
            TradeManager.updateConfigFile(configPath, trades, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
            TradeUtils.sendSuccess(player, "Deleted trade successfully.");
            Gui tempGui = buildMenu(player, profession, villagerItemKind);
            if(tempGui != null) tempGui.open(player);
        });

        // Previous and Next call the library's paging first and then redraw for the new page
        // number: the currency slots get the new override's items, decorateItems rewrites the
        // option lore for it and setPageInfoItem updates the counter. At the first or last page
        // the library keeps the page, and the redraw simply repeats the current one.
        guiButtons[4] = ItemBuilder.from(Objects.requireNonNull(XMaterial.PAPER.parseItem())).asGuiItem(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            // Previous button
            gui.previous();

            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;
            if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
                String trade = trades.get(index);
                try {
                    // The currency option icons are swapped for the override's currency items;
                    // decorateItems, called next, then names them and writes their lore.
                    if(giveSlot >= 0) gui.updateItem(giveSlot, TradeUtils.parseItem(TradeUtils.getCurrency(trade)));
                    if(receiveSlot >= 0) gui.updateItem(receiveSlot, TradeUtils.parseItem(TradeUtils.getOfferedCurrency(trade)));
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);
            setPageInfoItem(gui, configPath);
            gui.update();
        });

        guiButtons[5] = ItemBuilder.from(Objects.requireNonNull(XMaterial.PAPER.parseItem())).asGuiItem(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            // Next button
            gui.next();

            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;
            if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
                String trade = trades.get(index);
                try {
                    if(giveSlot >= 0) gui.updateItem(giveSlot, TradeUtils.parseItem(TradeUtils.getCurrency(trade)));
                    if(receiveSlot >= 0) gui.updateItem(receiveSlot, TradeUtils.parseItem(TradeUtils.getOfferedCurrency(trade)));
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);
            setPageInfoItem(gui, configPath);
            gui.update();
        });

        // Each option button gets a glowing icon and a click handler closed over fi, its option
        // number. The handler reads every field of the current override, changes one of them
        // according to fi and the click type, rebuilds the whole string and saves it to the
        // vanilla override file.
        for(int i = 0; i < menuOptionTitles.length; i++) {
            int optionIndex = centerStart + i;
            int fi = i;
            ItemStack item = Objects.requireNonNull(optionIconMaterials[i].parseItem());
            ItemMeta meta = item.getItemMeta();
            if(meta != null) {
                meta.setDisplayName(ChatColor.WHITE + menuOptionTitles[i]);
                meta.addEnchant(Enchantment.LUCK, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
            guiButtons[optionIndex] = ItemBuilder.from(item).asGuiItem(inventoryClickEvent -> {
                TradeUtils.playClickSound(player);
                List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
                // The page number serves as the override index, which holds only while each page
                // shows exactly one override.
                int index = gui.getCurrentPageNum() - 1;
                if(trades.isEmpty() || index < 0 || index >= trades.size()) {
                    TradeUtils.sendError(player, "Invalid trade index.");
                    return;
                }

                String trade = trades.get(index);
                // Experience is read into reputation and written back at position 7 of the string.
                int minimumCost = TradeUtils.getMinimumCost(trade);
                int maxStock = TradeUtils.getMaxStock(trade);
                int cooldown = TradeUtils.getCooldownSeconds(trade);
                int reputation = TradeUtils.getExperience(trade);
                int limit = TradeUtils.getPerPlayerLimit(trade);
                int restockTimer = TradeUtils.getRestockTimer(trade);
                float priceModifier = TradeUtils.getPriceMultiplier(trade);
                String biome = TradeUtils.getBiome(trade);
                String weather = TradeUtils.getWeather(trade);
                String timeOfDay = TradeUtils.getTimeOfDay(trade);
                String customCurrencyGive = TradeUtils.getCurrency(trade);
                String customCurrencyReceive = TradeUtils.getOfferedCurrency(trade);
                int perPlayerOutStock = TradeUtils.getPerPlayerMaxUses(trade);
                int perPlayerOutStockTimer = TradeUtils.getPerPlayerMaxUsesTimer(trade);
                String message = "";

                ClickType clickType = inventoryClickEvent.getClick();
                switch (fi) {
                    case 0 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // Minimum cost is premium-only and moves by 1 or 5 within 0 to 64; 62 with
                        // Shift+LMB gives 64.
                        if (clickType == ClickType.SHIFT_LEFT) minimumCost = Math.min(minimumCost + 5, 64);
                        else if (clickType == ClickType.LEFT) minimumCost = Math.min(minimumCost + 1, 64);
                        else if (clickType == ClickType.SHIFT_RIGHT) minimumCost = Math.max(minimumCost - 5, 0);
                        else if (clickType == ClickType.RIGHT) minimumCost = Math.max(minimumCost - 1, 0);
                        message = "Trade Minimum Cost successfully updated.";
                    }
                    case 1 -> {
                        // Max stock and cooldown are the only options in this editor that free
                        // users may change.
                        if (clickType == ClickType.SHIFT_LEFT) maxStock = Math.min(maxStock + 5, 100);
                        else if (clickType == ClickType.LEFT) maxStock = Math.min(maxStock + 1, 100);
                        else if (clickType == ClickType.SHIFT_RIGHT) maxStock = Math.max(maxStock - 5, 0);
                        else if (clickType == ClickType.RIGHT) maxStock = Math.max(maxStock - 1, 0);
                        message = "Trade max stock successfully updated.";
                    }
                    case 2 -> {
                        if (clickType == ClickType.SHIFT_LEFT) cooldown = Math.min(cooldown + 60, 604800);
                        else if (clickType == ClickType.LEFT) cooldown = Math.min(cooldown + 1, 604800);
                        else if (clickType == ClickType.SHIFT_RIGHT) cooldown = Math.max(cooldown - 60, 0);
                        else if (clickType == ClickType.RIGHT) cooldown = Math.max(cooldown - 1, 0);
                        message = "Trade cooldown successfully updated.";
                    }
                    case 3 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // The price modifier steps by 0.01 or 0.1 within 0.0 to 2.0 and is then
                        // rounded to two decimals, which removes float drift: a sum such as
                        // 1.0300001 becomes Math.round(103.00001) / 100 = 1.03.
                        if (clickType == ClickType.SHIFT_LEFT) priceModifier = Math.min(priceModifier + 0.1f, 2.0f);
                        else if (clickType == ClickType.LEFT) priceModifier = Math.min(priceModifier + 0.01f, 2.0f);
                        else if (clickType == ClickType.SHIFT_RIGHT) priceModifier = Math.max(priceModifier - 0.1f, 0.0f);
                        else if (clickType == ClickType.RIGHT) priceModifier = Math.max(priceModifier - 0.01f, 0.0f);
                        priceModifier = Math.round(priceModifier * 100.0f) / 100.0f;
                        message = "Trade Price Modifier successfully updated.";
                    }
                    case 4 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // Experience is bounded to 0 to 30 here, as it is in the custom trade
                        // editor.
                        if (clickType == ClickType.SHIFT_LEFT) reputation = Math.min(reputation + 5, 30);
                        else if (clickType == ClickType.LEFT) reputation = Math.min(reputation + 1, 30);
                        else if (clickType == ClickType.SHIFT_RIGHT) reputation = Math.max(reputation - 5, 0);
                        else if (clickType == ClickType.RIGHT) reputation = Math.max(reputation - 1, 0);
                        message = "Trade experience successfully updated.";
                    }
                    case 5 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        if (clickType == ClickType.SHIFT_LEFT) limit = Math.min(limit + 5, 100);
                        else if (clickType == ClickType.LEFT) limit = Math.min(limit + 1, 100);
                        else if (clickType == ClickType.SHIFT_RIGHT) limit = Math.max(limit - 5, 0);
                        else if (clickType == ClickType.RIGHT) limit = Math.max(limit - 1, 0);
                        message = "Trade Per-Player Limit successfully updated.";
                    }
                    case 6 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        if (clickType == ClickType.SHIFT_LEFT) restockTimer = Math.min(restockTimer + 10, 10080);
                        else if (clickType == ClickType.LEFT) restockTimer = Math.min(restockTimer + 1, 10080);
                        else if (clickType == ClickType.SHIFT_RIGHT) restockTimer = Math.max(restockTimer - 10, 0);
                        else if (clickType == ClickType.RIGHT) restockTimer = Math.max(restockTimer - 1, 0);
                        message = "Trade Restock Timer successfully updated.";
                    }
                    case 7 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        String[] biomes = {"ALL", "DESERT", "JUNGLE", "PLAINS", "SAVANNA", "SNOW", "SWAMP", "TAIGA"};
                        int index0 = Arrays.asList(biomes).indexOf(biome.toUpperCase());
                        if (index0 < 0) index0 = 0;
                        if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) index0 = Math.min(index0 + 1, biomes.length - 1);
                        else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) index0 = Math.max(index0 - 1, 0);
                        biome = biomes[index0];
                        message = "Biome successfully updated.";
                    }
                    case 8 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        String[] weathers = {"ANY", "SUN", "SNOW", "THUNDER", "RAIN"};
                        int index1 = Arrays.asList(weathers).indexOf(weather.toUpperCase());
                        if (index1 < 0) index1 = 0;
                        if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) index1 = Math.min(index1 + 1, weathers.length - 1);
                        else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) index1 = Math.max(index1 - 1, 0);
                        weather = weathers[index1];
                        message = "Weather successfully updated.";
                    }
                    case 9 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        String[] timeOfDays = {"ANY", "DAWN", "DAY", "DUSK", "NIGHT"};
                        int index2 = Arrays.asList(timeOfDays).indexOf(timeOfDay.toUpperCase());
                        if (index2 < 0) index2 = 0;
                        if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) index2 = Math.min(index2 + 1, timeOfDays.length - 1);
                        else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) index2 = Math.max(index2 - 1, 0);
                        timeOfDay = timeOfDays[index2];
                        message = "Time-Of-Day successfully updated.";
                    }
                    case 10 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // Per-player max uses runs from 0 to 100 in steps of 1 or 5.
                        if (clickType == ClickType.SHIFT_LEFT) perPlayerOutStock = Math.min(perPlayerOutStock + 5, 100);
                        else if (clickType == ClickType.LEFT) perPlayerOutStock = Math.min(perPlayerOutStock + 1, 100);
                        else if (clickType == ClickType.SHIFT_RIGHT) perPlayerOutStock = Math.max(perPlayerOutStock - 5, 0);
                        else if (clickType == ClickType.RIGHT) perPlayerOutStock = Math.max(perPlayerOutStock - 1, 0);
                        message = "Trade Per-Player Max Uses successfully updated.";
                    }
                    case 11 -> {
                        if(!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // The max-uses timer moves by 60 seconds, or 3600 with Shift, tops out at
                        // 604800 and does not drop below 600 on a decrease. Example: 900 with
                        // Shift+RMB gives max(900 - 3600, 600) = 600.
                        if (clickType == ClickType.SHIFT_LEFT) perPlayerOutStockTimer = Math.min(perPlayerOutStockTimer + 3600, 604800);
                        else if (clickType == ClickType.LEFT) perPlayerOutStockTimer = Math.min(perPlayerOutStockTimer + 60, 604800);
                        else if (clickType == ClickType.SHIFT_RIGHT) perPlayerOutStockTimer = Math.max(perPlayerOutStockTimer - 3600, 600);
                        else if (clickType == ClickType.RIGHT) perPlayerOutStockTimer = Math.max(perPlayerOutStockTimer - 60, 600);
                        message = "Trade Per-Player Max Uses (Timer) successfully updated.";
                    }
                    case 12 -> {
                        if (!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        // Custom Currency Give: the item held on the cursor sets it, an empty cursor resets it
                        ItemStack cursor = inventoryClickEvent.getCursor();
                        if (cursor == null || cursor.getType() == org.bukkit.Material.AIR) {
                            // reset to emerald
                            ItemStack emerald = new ItemStack(Objects.requireNonNull(XMaterial.EMERALD.parseMaterial()));
                            customCurrencyGive = "EMERALD";
                            // The button's icon changes immediately; its gui slot is refreshed
                            // from this button after the save further down.
                            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].setItemStack(emerald);
                            message = "Trade Custom Currency (Give) has been reset.";
                        } else {
                            // The cursor item is cloned, so the stored currency and the button
                            // icon do not share the player's own stack. A serialization failure is
                            // rethrown unchecked, which ends the handler before anything is saved.
                            ItemStack clone = cursor.clone();
                            try {
                                customCurrencyGive = TradeUtils.serializeItem(clone);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            // apply to button
                            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].setItemStack(clone);
                            message = "Trade Custom Currency (Give) has been successfully set.";
                        }
                    }
                    case 13 -> {
                        if (!TradeUtils.premium) {
                            TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                            TradeUtils.sendPremiumNotice(player);
                            return;
                        }
                        ItemStack cursor = inventoryClickEvent.getCursor();
                        if (cursor == null || cursor.getType() == org.bukkit.Material.AIR) {
                            // reset
                            ItemStack emerald = new ItemStack(Objects.requireNonNull(XMaterial.EMERALD.parseMaterial()));
                            customCurrencyReceive = "EMERALD";
                            // The receive currency follows the same rules as the give currency: an
                            // empty cursor resets it to EMERALD, and any held item is cloned,
                            // serialized and shown on the button.
                            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].setItemStack(emerald);
                            message = "Trade Custom Currency (Receive) has been reset.";
                        } else {
                            ItemStack clone = cursor.clone();
                            try {
                                customCurrencyReceive = TradeUtils.serializeItem(clone);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].setItemStack(clone);
                            message = "Trade Custom Currency (Receive) has been successfully set.";
                        }
                    }
                    default -> {
                        // Unknown option - do nothing
                        return;
                    }
                }

                try {
                    // This split has no limit, so trailing empty parts are dropped, unlike in
                    // buildTradeString. Positions 3 to 16 are rebuilt from the values read above,
                    // and nothing after position 16 is carried over.
                    String[] parts = trade.split("->");
                    if (parts.length < 3) {  // We need at least ingredient1->ingredient2->result structure
                        TradeManager.log.warning("Invalid vanilla trade format: " + trade);
                        TradeUtils.sendError(player, "Invalid trade format. Please re-create this override.");
                        return;
                    }
                    
                    // Preserve the original items in the trade
                    String newTrade = parts[0] + "->" + parts[1] + "->" + parts[2] + "->" +
                            minimumCost + "->" +
                            maxStock + "->" +
                            cooldown + "->" +
                            priceModifier + "->" +
                            reputation + "->" +
                            limit + "->" +
                            restockTimer + "->" +
                            biome + "->" +
                            weather + "->" +
                            timeOfDay + "->" +
                            perPlayerOutStock + "->" +
                            perPlayerOutStockTimer + "->" +
                            customCurrencyGive + "->" +
                            customCurrencyReceive;
                    
                    // The list is set in memory first and then written to the vanilla override
                    // file, so the redraw below reads the new values.
                    trades.set(index, newTrade);
                    TradeManager.Settings.set(configPath, trades);
                    TradeManager.updateConfigFile(configPath, trades, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
                    TradeUtils.sendMessage(player, ChatColor.GREEN + message);
                } catch (Exception e) {
                    TradeManager.log.warning("Error updating trade string: " + e.getMessage());
                    TradeUtils.sendError(player, "Error updating trade. Please try again.");
                    return;
                }

                // Update GUI
                decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);
                // update custom currency display slots if present
                if (giveSlot >= 0) {
                    // Slots 12 and 13 are refreshed from the buttons because cases 12 and 13
                    // replaced those buttons' item stacks directly.
                    if (giveBtnIndex >= 0) gui.updateItem(giveSlot, guiButtons[giveBtnIndex]);
                }
                if (receiveSlot >= 0) {
                    if (receiveBtnIndex >= 0) gui.updateItem(receiveSlot, guiButtons[receiveBtnIndex]);
                }
                setPageInfoItem(gui, configPath);
                gui.update();
            });
        }

        // Back leaves this editor and rebuilds the hub.
        guiButtons[backButtonIndex] = ItemBuilder.from(Objects.requireNonNull(XMaterial.RED_DYE.parseItem())).asGuiItem(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            Gui tempGui = buildMenu(player, profession, villagerItemKind);
            if(tempGui != null) tempGui.open(player);
        });

        guiButtons[fillerIndex] = fillerGlassPane;

        // Before the first draw the currency buttons get the first override's currency items; the
        // library starts on page 1, so the index here is 0.
        List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
        int index = gui.getCurrentPageNum() - 1;
        if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
            String trade = trades.get(index);
            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].setItemStack(TradeUtils.parseItem(TradeUtils.getCurrency(trade)));
            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].setItemStack(TradeUtils.parseItem(TradeUtils.getOfferedCurrency(trade)));
        }

        // decorateItems runs before the buttons are placed, so they go into the menu already named
        // and with their lore.
        decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);

        gui.setItem(30, guiButtons[1]);
        gui.setItem(EQUALS_BUTTON_SLOT, guiButtons[2]);
        // The remove button sits in slot 53 in this editor, not in REMOVE_BUTTON_SLOT.
        gui.setItem(53, guiButtons[3]);
        gui.setItem(PREVIOUS_BUTTON_SLOT, guiButtons[4]);
        gui.setItem(50, guiButtons[5]);
        gui.setItem(45, guiButtons[backButtonIndex]);
        setPageInfoItem(gui, configPath);

        // Apply options and filler slots to gui
        for(int i = 0; i < menuOptionTitles.length; i++) {
            int optionIndex = optionsStart + i;
            int buttonIndex = centerStart + i;
            gui.setItem(optionIndex, guiButtons[buttonIndex]);
        }

        // Every slot from 14 up that is not a button slot and lies outside 29 to 33 gets a pane.
        // Slots 30 and 32 hold the banners, so 29, 31 and 33 are the only empty slots left for
        // page items.
        for(int i = 0; i < 54; i++) {
            if(i >= menuOptionTitles.length && i != 45 && i != PREVIOUS_BUTTON_SLOT && i != 49
                    && i != 50 && i != 53 && (i < CENTER_LEFT_SLOT || i > LAST_CENTER_SLOT)) {
                gui.setItem(i, fillerGlassPane);
            }
        }

        // Items
        List<String> tradeList = TradeManager.Settings.getStringList(configPath);
        // Items are added in list order, three per well-formed override; null items are skipped,
        // and an override whose parse gives null adds nothing.
        for(String trade : tradeList) {
            ItemStack[] tradeItems = TradeUtils.parseTradeItems(trade);
            if(tradeItems == null) continue;
            for(ItemStack item : tradeItems) {
                if(item != null) {
                    GuiItem tradeItem = ItemBuilder.from(item).asGuiItem();
                    gui.addItem(tradeItem);
                }
            }
        }
        return gui;
    }


    /**
     * Renames every button and writes lore for the option buttons from the override on the current
     * page. Indexes below topLabels.length only get a name; the next rowLabels.length indexes get
     * a name and lore chosen by the option number i - topLabels.length; the indexes after those
     * take their names from bottomLabels. The override path is rebuilt from mobId, so it has to
     * match the configPath that createTradeMenu uses.
     */
    private void decorateItems(PaginatedGui gui, GuiItem[] buttons, String[] topLabels, String[] rowLabels, String[] bottomLabels, String mobId) {
        String overridePath = "Villager-Trade-Stock." + TradeUtils.formatVillagerName(mobId) + ".Overrides";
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
                // The top buttons, including the villager head at index 0, only receive a white
                // name; their click actions are untouched.
                meta.setDisplayName("" + ChatColor.WHITE + topLabels[i]);
                item.setItemMeta(meta);
                continue;
            }

            int infoIndex = i - topLabels.length;
            if (infoIndex < 0 || infoIndex >= rowLabels.length) {
                // After the option range come the back button at index 20 and the filler at 21,
                // named from bottomLabels; any index past those is skipped.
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
            // Without an override on this page every value stays N/A. Zero values read as
            // defaults: a 0 minimum cost, max stock, experience or restock timer shows Default,
            // and a 0 cooldown, per-player limit or max uses shows None. Example: a cooldown of 90
            // shows "90 Seconds" and a restock timer of 30 shows "30 Minutes".
            if (currentOverride != null) {
                switch (infoIndex) {
                    case 0:
                        value = String.valueOf(TradeUtils.getMinimumCost(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 1:
                        value = String.valueOf(TradeUtils.getMaxStock(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 2:
                        value = String.valueOf(TradeUtils.getCooldownSeconds(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        } else {
                            value = value + " Seconds";
                        }
                        break;
                    case 3:
                        value = String.valueOf(TradeUtils.getPriceMultiplier(currentOverride));
                        // A price multiplier of exactly 0.0 shows Default; the check is made on
                        // the text that String.valueOf gives for the float.
                        if (value.equalsIgnoreCase("0.0")) {
                            value = "Default";
                        }
                        break;
                    case 4:
                        value = String.valueOf(TradeUtils.getExperience(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        }
                        break;
                    case 5:
                        value = String.valueOf(TradeUtils.getPerPlayerLimit(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        }
                        break;
                    case 6:
                        value = String.valueOf(TradeUtils.getRestockTimer(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "Default";
                        } else {
                            value = value + " Minutes";
                        }
                        break;
                    case 7:
                        value = TradeUtils.getBiome(currentOverride);
                        break;
                    case 8:
                        value = TradeUtils.getWeather(currentOverride);
                        break;
                    case 9:
                        value = TradeUtils.getTimeOfDay(currentOverride);
                        break;
                    case 10:
                        value = String.valueOf(TradeUtils.getPerPlayerMaxUses(currentOverride));
                        if (value.equalsIgnoreCase("0")) {
                            value = "None";
                        }
                        break;
                    case 11:
                        // The max-uses timer always shows in seconds, including 0.
                        value = TradeUtils.getPerPlayerMaxUsesTimer(currentOverride) + " Seconds";
                        break;
                    case 12:
                        // The currency options get an empty value, which the lore shows as "Item
                        // Based", since the value is the item used as the icon.
                        value = "";
                        break;
                    case 13:
                        value = "";
                }
            }

            // Only options 1 and 2, max stock and cooldown, go without the premium tag, matching
            // the two options handled without a premium check in createTradeMenu.
            boolean premiumFeature = !(infoIndex != 0 && infoIndex < 3);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + " ");
            if (premiumFeature) {
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");
                lore.add(ChatColor.YELLOW + " ");
            }

            // The step sizes in this lore must match the amounts in createTradeMenu's click
            // handler; option 11, for example, uses 60 and 3600 in both places.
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

    /**
     * Shows "Vanilla Override page / total" from the library's page number, or a no-overrides
     * label for an empty list. It is refreshed after every page change and every edit, because the
     * page number is not kept anywhere else.
     */
    private void setPageInfoItem(PaginatedGui gui, String overridesPath) {
        List<String> overrides = TradeManager.Settings.getStringList(overridesPath);
        String name = overrides.isEmpty()
                ? "No Vanilla Overrides"
                : "Vanilla Override " + gui.getCurrentPageNum() + " / " + overrides.size();
        List<String> lore = Arrays.asList(
                "" + ChatColor.GRAY + "Displays one vanilla override per page."
        );
        ItemStack item = Objects.requireNonNull(XMaterial.BOOK.parseItem());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("" + ChatColor.WHITE + name);
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }

        gui.updateItem(CENTER_SLOT2, ItemBuilder.from(item).asGuiItem());
    }

    /**
     * Reads the profession's selection mode after trimming and upper-casing it; anything other
     * than PERCENT or WEIGHTED, including a missing key, gives PERCENT. Example: " weighted "
     * gives WEIGHTED and "random" gives PERCENT.
     */
    private String getSelectionMode(String mobId) {
        String path = "Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Custom-Trade-Selection-Mode";
        String value = TradeManager.Settings.getString(path);
        if (value != null && !value.trim().isEmpty()) {
            String mode = value.trim().toUpperCase();
            return mode.equals("PERCENT") || mode.equals("WEIGHTED") ? mode : "PERCENT";
        }
        return "PERCENT";
    }

    /**
     * Flips between the two modes and saves the result in memory and in the main config; an
     * invalid stored value reads as PERCENT and therefore becomes WEIGHTED.
     */
    private void toggleSelectionMode(Player player, String mobId) {
        String path = "Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Custom-Trade-Selection-Mode";
        String nextMode = getSelectionMode(mobId).equalsIgnoreCase("PERCENT") ? "WEIGHTED" : "PERCENT";
        TradeManager.Settings.set(path, nextMode);
        TradeManager.updateConfigFile(path, nextMode, TradeManager.MAIN_CONFIG_FILE);
        TradeUtils.sendSuccess(player, "Custom trade selection mode changed to " + nextMode + ".");
    }

    /**
     * Builds the disabled trades editor, showing two disabled trades per page. The six empty
     * slots, 11, 13 and 15 in the second row and 29, 31 and 33 in the fourth, take the page items
     * at three per trade, so the remove button at 17 targets the upper trade on the page and the
     * one at 35 the lower. Buttons are made in one loop from the parallel names and icons arrays,
     * and banners then replace indexes 1, 2, 4 and 5.
     */
    public PaginatedGui buildTradeMenu(final Player player, final String mobId, XMaterial selectedIcon) throws IOException, ClassNotFoundException {
        PaginatedGui gui = Gui
                .paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + String.valueOf(ChatColor.BOLD) + mobId + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .create();
        gui.setDefaultClickAction(e -> e.setCancelled(true));
        gui.setOpenGuiAction(e -> {
        });
        gui.setCloseGuiAction(e -> {
        });
        // The labels "+", "=" and "Remove" each appear twice, so the handlers tell the two remove
        // buttons apart by their index, 3 or 6, not by their name.
        final String[] names = new String[] { mobId, "+", "=", "Remove", "+", "=", "Remove", "Previous", "Next", "Back", " " };
        final XMaterial[] icons = new XMaterial[] {
                selectedIcon,
                XMaterial.NETHER_STAR,
                XMaterial.ARMOR_STAND,
                XMaterial.BARRIER,
                XMaterial.NETHER_STAR,
                XMaterial.ARMOR_STAND,
                XMaterial.BARRIER,
                XMaterial.PAPER,
                XMaterial.PAPER,
                XMaterial.RED_DYE,
                XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE
        };
        GuiItem[] b = new GuiItem[names.length];

        for (int i = 0; i < b.length; ++i) {
            Material material = icons[i].parseMaterial();
            assert material != null;
            final int index = i;
            b[i] = ItemBuilder.from(material).asGuiItem(e -> {
                TradeUtils.playClickSound(player);
                // Both remove buttons check slots 11 and 15, the upper trade's first input and
                // result, so a page with nothing there gets the incomplete-trade message and
                // nothing is removed.
                if ("Remove".equalsIgnoreCase(names[index]) && (index == 3 || index == 6)) {
                    ItemStack tradeItem = e.getInventory().getItem(11);
                    e.getInventory().getItem(13);
                    ItemStack resultItem = e.getInventory().getItem(15);
                    if (tradeItem == null || resultItem == null) {
                        TradeUtils.sendIncompleteTradeError(player);
                        return;
                    }

                    List<String> disabledTrades = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Disabled-Trades"));
                    // The list index is two per page plus one for the lower button: on page 1 the
                    // upper button removes index 0, and on page 2 the lower button removes 2 * 1 +
                    // 1 = 3.
                    int disableAddIndex = 2 * (gui.getCurrentPageNum() - 1);
                    if (index == 6) {
                        disableAddIndex = 2 * (gui.getCurrentPageNum() - 1) + 1;
                    }

                    if (!disabledTrades.isEmpty()) {
                        if (disableAddIndex < 0 || disableAddIndex >= disabledTrades.size()) {
                            TradeUtils.sendError(player, "There is no disabled trade to delete in this slot.");
                            return;
                        }
                        // Clearing a one-entry list gives the same result as removing index 0,
                        // which the bounds check above has already forced in that case.
                        if (disabledTrades.size() == 1) {
                            disabledTrades.clear();
                        } else {
                            disabledTrades.remove(disableAddIndex);
                        }

                        TradeManager.Settings.set("Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Disabled-Trades", disabledTrades);
                        TradeManager.updateConfigFile("Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Disabled-Trades", disabledTrades, TradeManager.MAIN_CONFIG_FILE);
                        TradeUtils.sendSuccess(player, "Deleted trade successfully.");
                        // After saving, the hub is rebuilt and opened instead of this editor being
                        // redrawn.
                        Gui paginatedGui = this.buildMenu(player, mobId, selectedIcon);
                        if (paginatedGui != null) {
                            paginatedGui.open(player);
                        }
                        return;
                    }

                    TradeUtils.sendError(player, "You don't have any disabled trades to remove.");
                } else {
                    // Back, Previous and Next are recognised by their labels; Previous and Next
                    // rely on the library's paging, which moves through the disabled trades two at
                    // a time.
                    if (names[index].equalsIgnoreCase("Back")) {
                        Gui paginatedGui = this.buildMenu(player, mobId, selectedIcon);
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
        // The head is set before the naming loop so the name is written onto the head's meta.
        b[0].setItemStack(TradeUtils.getVillagerHead(mobId));

        // Every button, the pane included, is named in white; the pane's name is a single space.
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
        // Two button groups serve the two trade rows: the head at 4, the banners at 12 and 14 and
        // remove at 17 for the upper trade, the banners at 30 and 32 and remove at 35 for the
        // lower one, then paging at 48 and 50 and back at 45.
        gui.setItem(4, b[0]);
        gui.setItem(12, b[1]);
        gui.setItem(14, b[2]);
        gui.setItem(17, b[3]);
        gui.setItem(30, b[4]);
        gui.setItem(32, b[5]);
        gui.setItem(35, b[6]);
        gui.setItem(48, b[7]);
        gui.setItem(50, b[8]);
        // names.length - 2 is the Back button and b.length - 1 is the pane.
        gui.setItem(45, b[names.length - 2]);

        // Fill every slot without a button or trade item with the filler pane
        for (int i = 0; i < 54; ++i) {
            if (i != 4 && i != 11 && i != 12 && i != 13 && i != 14 && i != 15 && i != 17 && i != 29 && i != 30
                    && i != 31 && i != 32 && i != 33 && i != 35 && i != 45 && i != 48 && i != 50) {
                gui.setItem(i, b[b.length - 1]);
            }
        }

        // Items are added in list order, three per disabled trade, filling the six open slots of
        // each page in turn.
        for (String disabledTrade : TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(mobId) + ".Disabled-Trades")) {
            ItemStack[] disabledTradeItems = TradeUtils.parseTradeItems(disabledTrade);

            for (ItemStack item : disabledTradeItems) {
                gui.addItem(ItemBuilder.from(item).asGuiItem());
            }
        }

        return gui;
    }

    /**
     * Makes an enchanted book holding the enchantment as a stored one, not as an applied one; a
     * quantity below 1 becomes 1. Example: levelStr "3-5" with quantity 0 gives one book storing
     * level 3. The true flag lets the level go past the enchantment's normal maximum.
     */
    public static ItemStack createEnchantedBook(Enchantment enchant, String levelStr, int quantity) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, Math.max(1, quantity));
        if (book.getItemMeta() instanceof EnchantmentStorageMeta) {
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
            meta.addStoredEnchant(enchant, parseLevel(levelStr), true);
            book.setItemMeta(meta);
        }
        return book;
    }

    /**
     * Reads a level from text, using the part before the first dash when a range is given, so
     * "2-4" gives 2. Blank, null, non-numeric or below-1 input gives 1: "0" gives max(1, 0) = 1
     * and "IV" gives 1.
     */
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


    /**
     * Builds a three-row editor where the admin puts up to three items into slots 11, 13 and 15,
     * the first input, second input and result, and then saves them as a custom trade, a disabled
     * trade or a vanilla override. Clicks are not cancelled by default so items can be placed, and
     * each button cancels its own click instead. Whatever is left in the three slots goes back to
     * the player when the menu closes or when a button saves it.
     */
    public StorageGui buildEditor(Player player, String villagerName, XMaterial backButtonType) {
        StorageGui gui = Gui.storage()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerName + ChatColor.DARK_GRAY + " ◆"))
                .rows(3)
                .create();
        gui.setDefaultClickAction(event -> {});
        gui.setOpenGuiAction(event -> {});
        // On close the three input slots are passed to TradeUtils.returnItems and then cleared, so
        // the items go back to the player and do not stay in the menu.
        gui.setCloseGuiAction(event -> {
            ItemStack villagerItem = event.getInventory().getItem(11);
            ItemStack input = event.getInventory().getItem(13);
            ItemStack result = event.getInventory().getItem(15);
            TradeUtils.returnItems(player, villagerItem, input, result);
            event.getInventory().setItem(11, null);
            event.getInventory().setItem(13, null);
            event.getInventory().setItem(15, null);
        });

        XMaterial[] guiButtonTypes = new XMaterial[]{
                backButtonType,  // Villager Info
                XMaterial.NETHER_STAR,    // Plus
                XMaterial.ARMOR_STAND,    // Equals
                XMaterial.LIME_DYE,       // Add Trade
                XMaterial.RED_DYE,        // Prevent Trade
                XMaterial.CYAN_DYE,       // Add a vanilla trade override
                XMaterial.RED_DYE,        // Back button
                XMaterial.GRAY_STAINED_GLASS_PANE // Filler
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
        // Empty lore entries get no wrapped lore, so only the three action buttons carry an
        // explanation.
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

        GuiItem[] customButtons = new GuiItem[buttonNames.length];
        for (int i = 0; i < customButtons.length; i++) {
            Material material = guiButtonTypes[i].parseMaterial();
            assert material != null;
            int index = i;
            customButtons[i] = ItemBuilder.from(material)
                    .asGuiItem(event -> {
                        TradeUtils.playClickSound(player);
                        event.setCancelled(true);
                        // A custom trade needs a first input and a result, while the second input
                        // may be empty. The trade is serialized with the global defaults for every
                        // setting, so its chance, stock, cooldown and the rest start at those
                        // values and are tuned afterwards in createMenu.
                        if (buttonNames[index].equals("Add Trade")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack result = event.getInventory().getItem(15);
                            if (villagerItem != null && result != null) {
                                try {
                                    String customTrade = TradeUtils.serializeCustomTrade(villagerItem, input, result, TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_WEIGHT.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_MAXSTOCK.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_COOLDOWN.getKey()).intValue(), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_LEVEL.getKey()), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_EXPERIENCE.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_LIMIT.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_RESTOCK_COOLDOWN.getKey()).intValue(), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_BIOME.getKey()), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_WEATHER.getKey()), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_TIME_OF_DAY.getKey()));

                                    // The duplicate check compares the full serialized strings, so
                                    // the same items saved with other settings count as a
                                    // different trade.
                                    if (TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades").contains(customTrade)) {
                                        TradeUtils.sendError(player, "Trade already exists for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                        return;
                                    }

                                    List<String> serializedTrades = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades"));
                                    serializedTrades.add(customTrade);
                                    TradeManager.Settings.set("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades", serializedTrades);
                                    TradeManager.updateConfigFile("Villager-Trades." + TradeUtils.formatVillagerName(villagerName) + ".Custom-Trades", serializedTrades, TradeManager.MAIN_CONFIG_FILE);
                                    TradeUtils.sendSuccess(player, "Successfully added custom trade for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                    // After a successful save the items are returned and the slots
                                    // cleared before the hub opens, so the close action has
                                    // nothing left to return a second time.
                                    TradeUtils.returnItems(player, villagerItem, input, result);
                                    event.getInventory().setItem(11, null);
                                    event.getInventory().setItem(13, null);
                                    event.getInventory().setItem(15, null);
                                    Gui tradeMenu = buildMenu(player, villagerName, backButtonType);
                                    if (tradeMenu != null) {
                                        tradeMenu.open(player);
                                    }
                                } catch (IOException e) {
                                    // When serializing fails, nothing has been saved yet, and the
                                    // click ends with an unchecked exception.
                                    throw new RuntimeException("Failed to serialize and save the custom trade.", e);
                                }
                            } else {
                                TradeUtils.sendError(player, "Invalid trade, you need at least one item in the first slot and a final item that the player is given.");
                            }
                        } else if (buttonNames[index].equals("Prevent Trade")) {
                            ItemStack villagerItem = event.getInventory().getItem(11);
                            ItemStack input = event.getInventory().getItem(13);
                            ItemStack result = event.getInventory().getItem(15);
                            // Disabling a trade only needs a result; leaving the input slots empty
                            // makes the rule apply more broadly, as the button's lore tells the
                            // admin.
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
                                    // When disabled items are not displayed, the new rule is also
                                    // applied to existing merchants at once through
                                    // TradeUtils.hideDisabledTrade.
                                    if (!TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
                                        TradeUtils.hideDisabledTrade(villagerName, serializedTrade);
                                    }
                                    TradeUtils.sendSuccess(player, "Successfully added trade restriction for " + TradeUtils.formatVillagerName(villagerName) + ".");
                                    TradeUtils.returnItems(player, villagerItem, input, result);
                                    event.getInventory().setItem(11, null);
                                    event.getInventory().setItem(13, null);
                                    event.getInventory().setItem(15, null);
                                    Gui preventTradeMenu = buildMenu(player, villagerName, backButtonType);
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
                                    // The override starts from the global vanilla defaults,
                                    // including both currency fields, and is saved to the vanilla
                                    // override file rather than the main config.
                                    String serializedTrade = TradeUtils.serializeVanillaTrade(villagerItem, input, result, TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_MINIMUM_COST.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_MAXSTOCK.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_COOLDOWN.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_PRICE_MULTIPLIER.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_EXPERIENCE.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_PLAYER_LIMIT.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_RESTOCK_COOLDOWN.getKey()).intValue(), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_BIOME.getKey()), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_WEATHER.getKey()), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_TIME_OF_DAY.getKey()), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES.getKey()).intValue(), TradeManager.Settings.getInteger(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES_TIMER.getKey()).intValue(), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_CUSTOM_CURRENCY.getKey()), TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_CUSTOM_OFFERED_CURRENCY.getKey()));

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
                                    Gui vanillaTradeMenu = buildMenu(player, villagerName, backButtonType);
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
                            Gui backMenu = buildMenu(player, villagerName, backButtonType);
                            if (backMenu != null) {
                                backMenu.open(player);
                            }
                        }
                    });
        }
        // The villager head replaces the first icon before the naming loop, so it carries the
        // villager's name.
        customButtons[0].setItemStack(TradeUtils.getVillagerHead(villagerName));

        // Each button is named in white; the three action buttons also get their explanation
        // wrapped under that title with 55 as the wrap width.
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

        // Layout: the head at 4, the banners at 12 and 14 between the input slots, Add Trade at
        // 21, Prevent Trade at 23, Add Vanilla Trade at 26 and Back at 18; every other slot except
        // the three inputs gets a pane.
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



    /**
     * Builds the per-villager hub with its editor entries, a spawn toggle and per-villager trade
     * switches. Clicks are matched by the button's label in description, not by slot. The toggle
     * buttons flip a boolean in memory and on disk and rewrite their own lore in place, so the
     * menu is not rebuilt. The infection button is left out for wandering traders, both in the
     * layout and in the click check.
     */
    public Gui buildMenu(Player player, String villager, XMaterial villagerItemKind) {
        Gui gui = Gui
                .gui()
                .title(Component.text(DARK_GRAY + "◆ " + GREEN + "" + BOLD + villager + DARK_GRAY + " ◆"))
                .rows(3)
                .create();

        gui.setDefaultClickAction(event -> event.setCancelled(true));
        gui.setOpenGuiAction(event -> {
        });
        gui.setCloseGuiAction(event -> {
        });

        // buttons and description are parallel, index for index; after the loop index 7 gets a
        // zombie villager head and index 0 the villager's own head.
        XMaterial[] buttons = new XMaterial[] {
                villagerItemKind,
                XMaterial.BLUE_BANNER,
                XMaterial.BOOK,
                XMaterial.BARRIER,
                XMaterial.WRITABLE_BOOK,
                villagerItemKind,
                XMaterial.ANVIL,
                XMaterial.ZOMBIE_HEAD, // 7
                XMaterial.BELL,
                XMaterial.ENCHANTED_BOOK,
                XMaterial.EMERALD,
                XMaterial.RED_DYE,
                XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE
        };

        String[] description = new String[] {
                villager,
                "Edit Vanilla Trades",
                "Edit Custom Trades",
                "Edit Disabled Trades",
                "New Trade Rule",
                TradeUtils.formatVillagerName(villager) + " Spawn",
                "Only Display Custom Trades",
                "Disable Infection", // 7
                "Disable Villager Discounting",
                "Remove Vanilla Enchantments",
                "Currency",
                "Back",
                " "
        };

        // One lore list is shared by every handler and by the setup loop below; each use clears it
        // before filling it.
        List<String> lore = new ArrayList<>();
        GuiItem[] guiButtons = new GuiItem[description.length];
        for (int i = 0; i < guiButtons.length; i++) {
            Material material = buttons[i].parseMaterial();
            assert material != null;
            int i2 = i;
            guiButtons[i] = ItemBuilder.from(material)
                    .asGuiItem(event -> {
                        TradeUtils.playClickSound(player);

                        // The spawn entry is matched against text built from the villager name,
                        // because its label is computed at run time.
                        if (description[i2].equalsIgnoreCase(TradeUtils.formatVillagerName(villager) + " Spawn")) {
                            String key = "Villager-Spawns." + TradeUtils.formatVillagerName(villager) + ".Enabled";
                            // config holds the value from before the flip, so the lore shows the
                            // new state by inverting it: true before the click means DISABLED now.
                            // The setup loop below reads the value as it stands and uses !config
                            // for the same display.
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

                            // The clicked stack is edited and written back to the same slot, so
                            // only this button changes.
                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Edit Custom Trades")) {
                            // Each editor opens only when there is something to edit; checked
                            // exceptions from its builder are rethrown unchecked.
                            if (!TradeUtils.hasCustomTrades(villager)) {
                                TradeUtils.sendError(player, "You don't have any " + villager + " Custom Trades to edit! Add them with 'New Trade Rule' first.");
                                return;
                            }

                            // Creating the edit custom trade menu
                            PaginatedGui inventory;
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
                            PaginatedGui inventory;
                            try {
                                inventory = buildTradeMenu(player, villager, villagerItemKind);
                            } catch (IOException | ClassNotFoundException e) {
                                throw new RuntimeException(e);
                            }

                            inventory.open(player);
                        } else if (description[i2].equalsIgnoreCase("Edit Vanilla Trades")) {
                            // loadVanillaTrades runs before hasVanillaTrades is asked, and
                            // beginVanillaTradeEdit runs after the editor is built but before it
                            // opens.
                            TradeUtils.loadVanillaTrades(villager);

                            if (!TradeUtils.hasVanillaTrades(villager)) {
                                TradeUtils.sendError(player, "You don't have any " + villager + " Vanilla Trades to edit! Add them with 'New Trade Rule' first.");
                                return;
                            }

                            // Creating the edit Vanilla trade menu
                            PaginatedGui inventory;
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
                            String key = "Villager-Trades." + TradeUtils.formatVillagerName(villager) + ".Only-Display-Custom-Trades";
                            boolean config = TradeManager.Settings.getBoolean(key);

                            TradeManager.Settings.set(key, !config);

                            TradeManager.updateConfigFile(key, !config, TradeManager.MAIN_CONFIG_FILE);

                            lore.clear();
                            lore.add(" ");
                            lore.add(WHITE + "- Currently: " + (config ? RED + "DISABLED" : GREEN + "ENABLED"));
                            lore.add(" ");
                            lore.add(GOLD + "Enabling this setting would make " + TradeUtils.formatVillagerName(villager));
                            lore.add(GOLD + "Trades ONLY display custom trades");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (!villager.equalsIgnoreCase("Wandering-Trader") && description[i2].equalsIgnoreCase("Disable Infection")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playFailSound(player);
                                return;
                            }

                            toggleInfection(player, gui, event, villager);
                        } else if (description[i2].equalsIgnoreCase("Disable Villager Discounting")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playFailSound(player);
                                return;
                            }

                            // The discounting and enchantment-removal switches are stored under
                            // Villager-Trade-Stock in the vanilla override file, unlike the spawn
                            // and display switches, which live in the main config.
                            String key = "Villager-Trade-Stock." + TradeUtils.formatVillagerName(villager) + ".Disable-Villager-Discounting";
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
                            lore.add(GOLD + "discounts from " + TradeUtils.formatVillagerName(villager) + " Villagers");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Remove Vanilla Enchantments")) {
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + AQUA + "premium" + DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playFailSound(player);
                                return;
                            }

                            String key = "Villager-Trade-Stock." + TradeUtils.formatVillagerName(villager) + ".Remove-Vanilla-Enchantments";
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
                            lore.add(GOLD + "and " + "Enchanted Items from " + TradeUtils.formatVillagerName(villager) + " Villagers");

                            ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                            assert meta != null;
                            meta.setLore(lore);
                            event.getCurrentItem().setItemMeta(meta);
                            gui.updateItem(event.getSlot(), event.getCurrentItem());
                        } else if (description[i2].equalsIgnoreCase("Currency")) {
                            // The Currency button only points the admin to the vanilla override
                            // editor.
                            TradeUtils.sendError(player, "Custom Currency has been moved to 'Edit Vanilla Trade' - Click there instead!");
                            TradeUtils.playFailSound(player);
                        } else if (description[i2].equalsIgnoreCase("Back")) {
                            // Back goes one level up, to the list of villager types.
                            Gui tradeGui = buildVillagerTradesMenu(player);
                            if (tradeGui != null)
                                tradeGui.open(player);
                        }
                    });
        }

        // Both head swaps happen before the naming loop so the names land on the heads.
        guiButtons[7].setItemStack(TradeUtils.getVillagerHead("ZOMBIE_VILLAGER")); // Infection item

        guiButtons[0].setItemStack(TradeUtils.getVillagerHead(villager));

        for (int i = 0; i < guiButtons.length; i++) {
            ItemMeta meta = Objects.requireNonNull(guiButtons[i].getItemStack().getItemMeta());
            meta.setDisplayName(WHITE + description[i]);

            // Indexes 5, 6, 8 and 9 are the toggle buttons and 7 the infection button; their lore
            // shows the current saved state. These numbers must follow the order of buttons and
            // description.
            if (i == 5) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Spawns." + TradeUtils.formatVillagerName(villager) + ".Enabled");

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
                boolean config = TradeManager.Settings.getBoolean("Villager-Trades." + TradeUtils.formatVillagerName(villager) + ".Only-Display-Custom-Trades");

                lore.clear();
                lore.add(" ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting would make " + TradeUtils.formatVillagerName(villager));
                lore.add(GOLD + "Trades ONLY display custom trades");

                meta.setLore(lore);
            }

            if (i == 7) {
                updateInfectionLore(meta, villager);
            }

            if (i == 8) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villager) + ".Disable-Villager-Discounting");

                lore.clear();
                lore.add(YELLOW + " ");
                lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                lore.add(YELLOW + " ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting will prevent any sort of");
                lore.add(GOLD + "discounts from " + TradeUtils.formatVillagerName(villager) + " Villagers");

                meta.setLore(lore);
            }

            if (i == 9) {
                boolean config = TradeManager.Settings.getBoolean("Villager-Trade-Stock." + TradeUtils.formatVillagerName(villager) + ".Remove-Vanilla-Enchantments");

                lore.clear();
                lore.add(YELLOW + " ");
                lore.add(AQUA + "" + ITALIC + "PREMIUM FEATURE");
                lore.add(YELLOW + " ");
                lore.add(WHITE + "- Currently: " + (!config ? RED + "DISABLED" : GREEN + "ENABLED"));
                lore.add(" ");
                lore.add(GOLD + "Enabling this setting will remove all Enchanted Books");
                lore.add(GOLD + "and " + "Enchanted Items from " + TradeUtils.formatVillagerName(villager) + " Villagers");

                meta.setLore(lore);
            }

            guiButtons[i].getItemStack().setItemMeta(meta);
        }

        // Layout: the head at 4, the three editors at 9 to 11, New Trade Rule at 13, the toggles
        // at 15 to 17, 24 and 25, Currency at 26 and Back at 18; slot 17 stays a pane for
        // wandering traders.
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


        // These checks must mirror the setItem calls above; a slot missing here would have its
        // button covered by a pane.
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

    /**
     * A shift click changes the infection chance in steps of 5 within -1 to 100, where -1 shows as
     * VANILLA, and a plain click flips the Disable-Infection flag. A missing chance starts at -1,
     * so the first Shift+LMB gives 4 and Shift+RMB from 4 gives -1 again. Either way the clicked
     * item's lore is then rebuilt from the saved values.
     */
    private void toggleInfection(Player player, Gui gui, InventoryClickEvent event, String villager) {
        String villagerKey = TradeUtils.formatVillagerName(villager);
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
                // A shift click that is neither a left nor a right click changes nothing and
                // leaves the lore as it is.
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
            // disableInfection holds the old value, so the message inverts it: true before the
            // click means infection is now enabled.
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

    /**
     * Rebuilds the infection lore from the saved settings; a missing chance shows as VANILLA.
     */
    private void updateInfectionLore(ItemMeta meta, String villager) {
        String villagerKey = TradeUtils.formatVillagerName(villager);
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
        lore.add(GOLD + TradeUtils.formatVillagerName(villager) + " Villagers can turn into");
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
        // Negative values read as VANILLA and anything from 100 up as 100%; the second check can
        // only match 0, since negatives have already returned.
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


    /**
     * Lists the thirteen professions and the wandering trader, each opening its hub with its
     * workstation icon passed along, plus a back button. The pane covers every slot except 1 to 7,
     * 10 to 16 and 18; addItem then places the fourteen villager buttons into those open slots in
     * order, and Back goes into 18.
     */
    public Gui buildVillagerTradesMenu(Player player) {
        Gui villagerMenu = Gui.gui()
                .title(Component.text(
                                ChatColor.DARK_GRAY + "     ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Villager Trades" + ChatColor.DARK_GRAY + " ✦  "
                        )
                ).type(GuiType.CHEST).rows(3).create();

        villagerMenu.setDefaultClickAction(event -> event.setCancelled(true));
        villagerMenu.setOpenGuiAction(event -> {});
        villagerMenu.setCloseGuiAction(event -> {});

        String[] villagers = {
                "Farmer", "Fisherman", "Mason", "Librarian", "Armorer",
                "Weaponsmith", "Toolsmith", "Cleric", "Fletcher",
                "Leatherworker", "Butcher", "Cartographer", "Shepherd", "Wandering-Trader", "Back"
        };

        XMaterial[] icons = {
                XMaterial.COMPOSTER, XMaterial.BARREL, XMaterial.STONECUTTER, XMaterial.LECTERN, XMaterial.BLAST_FURNACE,
                XMaterial.GRINDSTONE, XMaterial.SMITHING_TABLE, XMaterial.BREWING_STAND,
                XMaterial.FLETCHING_TABLE, XMaterial.CAULDRON, XMaterial.SMOKER, XMaterial.CARTOGRAPHY_TABLE,
                XMaterial.LOOM, XMaterial.WANDERING_TRADER_SPAWN_EGG, XMaterial.RED_DYE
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
        GuiItem[] buttons = new GuiItem[villagers.length];
        ArrayList<String> trueLore = new ArrayList<>();

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            ItemStack villagerItem = TradeUtils.getVillagerHead(villagers[i]);
            assert villagerItem != null;
            buttons[i] = ItemBuilder.from(villagerItem)
                    .asGuiItem(event -> {
                        TradeUtils.playClickSound(player);
                        if (villagers[index].equalsIgnoreCase("Back")) {
                            Gui mainMenu = buildMainMenu(player);
                            if (mainMenu != null) {
                                mainMenu.open(player);
                            }
                        } else {
                            // icons[index] becomes the villagerItemKind that every editor below
                            // this menu passes along and hands back to buildMenu.
                            Gui menu = buildMenu(player, villagers[index], icons[index]);
                            if (menu != null) {
                                menu.open(player);
                            }
                        }
                    });
            // Back gets a red dye instead of a head; its lore is cleared in the loop below.
            if ("Back".equalsIgnoreCase(villagers[index])) {
                assert XMaterial.RED_DYE.parseMaterial() != null;
                buttons[index].setItemStack(new ItemStack(XMaterial.RED_DYE.parseMaterial()));
            }
        }

        for (int i = 0; i < buttons.length; i++) {
            trueLore.clear();
            ItemMeta meta = Objects.requireNonNull(buttons[i].getItemStack().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + villagers[i]);
            if (!descriptions[i].isEmpty()) {
                TradeUtils.applyWrappedLore(meta, ChatColor.GREEN + villagers[i], descriptions[i], 40);
            }
            // The identity comparison picks out the last button, Back, whose lore is set to an
            // empty list.
            if (buttons[i] == buttons[buttons.length - 1]) {
                trueLore.clear();
                meta.setLore(trueLore);
            }
            buttons[i].getItemStack().setItemMeta(meta);
        }

        ItemStack villagerGuiItem = XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.parseItem();
        assert villagerGuiItem != null;
        ItemMeta villagerGuiItemMeta = villagerGuiItem.getItemMeta();
        assert villagerGuiItemMeta != null;
        villagerGuiItemMeta.setDisplayName(" ");
        villagerGuiItem.setItemMeta(villagerGuiItemMeta);
        GuiItem villagerBP = new GuiItem(villagerGuiItem);

        for (int i = 0; i < 27; i++) {
            // Example of the test: slots 0, 8, 9 and 17 fall outside both open ranges and get
            // panes, slot 18 is left for Back, and slots 19 to 26 get panes.
            if ((i < 1 || i > 7) && (i < 10 || i > 16) && i != lookGlassSlot) {
                villagerMenu.setItem(i, villagerBP);
            }
        }
        villagerMenu.setItem(lookGlassSlot, buttons[buttons.length - 1]);
        for (GuiItem button : buttons) {
            if (button != buttons[buttons.length - 1]) {
                villagerMenu.addItem(button);
            }
        }
        return villagerMenu;
    }

    /**
     * A two-button entry menu: panes fill every slot except 12 and 14, and addItem puts the
     * buttons into those two in order, villager trades first and settings second.
     */
    public Gui buildMainMenu(Player player) {
        Gui mainMenu = Gui.gui()
                .title(Component.text(
                                ChatColor.DARK_GRAY + "       ✦ " + ChatColor.GREEN + ChatColor.BOLD + "TradeManager" + ChatColor.DARK_GRAY + " ✦    "
                        )
                ).type(GuiType.CHEST).rows(3).create();

        mainMenu.setDefaultClickAction(event -> event.setCancelled(true));
        mainMenu.setOpenGuiAction(event -> {});
        mainMenu.setCloseGuiAction(event -> {});

        String[] menuTitles = {
                "Villager Trades",
                "Settings",
        };

        XMaterial[] menuIcons  = {
                XMaterial.EMERALD,
                XMaterial.WRITABLE_BOOK,
        };

        String[] descriptions = {
                "View all villager types and add/disable trades/spawns.",
                "Edit general settings that revolve around trading with villagers.",
        };

        GuiItem[] buttons = new GuiItem[menuTitles.length];
        ArrayList<String> lore = new ArrayList<>();

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            Material baseMaterial = menuIcons [i].parseMaterial();
            assert baseMaterial != null;
            buttons[i] = ItemBuilder.from(baseMaterial)
                    .asGuiItem(event -> {
                      TradeUtils.playClickSound(player);

                      if ("Villager Trades".equalsIgnoreCase(menuTitles[index])) {
                        Gui menu = buildVillagerTradesMenu(player);
                        menu.open(player);

                      } else if ("Settings".equalsIgnoreCase(menuTitles[index])) {
                        Gui menu = buildSettingsMenu(player);
                        if (menu != null) {
                          menu.open(player);
                        }

                      }

                    });
        }

        // The first button shows a default villager head instead of an emerald.
        buttons[0].setItemStack(TradeUtils.getVillagerHead("DEFAULT"));

        for (int i = 0; i < buttons.length; i++) {
            lore.clear();
            ItemMeta meta = Objects.requireNonNull(buttons[i].getItemStack().getItemMeta());
            lore.clear();
            TradeUtils.applyWrappedLore(meta, ChatColor.GREEN + menuTitles [i], descriptions [i], 50);
            buttons[i].getItemStack().setItemMeta(meta);
        }

        ItemStack menuItem = XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.parseItem();
        assert menuItem != null;
        ItemMeta menuItemMeta = menuItem.getItemMeta();
        assert menuItemMeta != null;
        menuItemMeta.setDisplayName(" ");
        menuItem.setItemMeta(menuItemMeta);
        GuiItem filler = new GuiItem(menuItem);

        for (int i = 0; i < 27; i++) {
            if (i != 12 && i != 14) mainMenu.setItem(i, filler);
        }
        for (GuiItem button : buttons) {
            mainMenu.addItem(button);
        }

        return mainMenu;
    }

    /**
     * Builds the global settings menu. Plain clicks flip a boolean in memory and on disk and then
     * redraw every button's text through updateSettingsItems; a shift click on either of the two
     * timed settings asks for a value in chat and closes the menu. The menu is opened here as well
     * as returned.
     */
    public Gui buildSettingsMenu(Player player) {
        Gui settingsMenu = Gui.gui()
                .title(Component.text(
                                ChatColor.DARK_GRAY + "           ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Settings" + ChatColor.DARK_GRAY + " ✦        "
                        )
                ).type(GuiType.CHEST).rows(3).create();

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

        XMaterial[] menuIcons  = {
                XMaterial.WRITABLE_BOOK,
                XMaterial.CLOCK,
                XMaterial.CLOCK,
                XMaterial.SPYGLASS,
                XMaterial.BARRIER,
                XMaterial.ANVIL,
                XMaterial.ZOMBIE_HEAD,
                XMaterial.VILLAGER_SPAWN_EGG,
                XMaterial.RED_DYE
        };

        GuiItem[] buttons = new GuiItem[menuTitles.length];

        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            Material baseMaterial = menuIcons [i].parseMaterial();
            assert baseMaterial != null;
            buttons[i] = ItemBuilder.from(baseMaterial)
                    .asGuiItem(event -> {
                      TradeUtils.playClickSound(player);

                      switch (menuTitles[index]) {
                        case "Restricted Trading Hours":

                            if (event.isShiftClick()) {

                              // The player is added to the pending set at most once, and the
                              // inventory closes so the chat prompt can be answered.
                              if (!TradeManager.PendingRestrictedHoursReply.contains(player.getUniqueId())) {
                                TradeManager.PendingRestrictedHoursReply.add(player.getUniqueId());
                              }
                              player.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " +
                                      ChatColor.GREEN + "Enter the time in ticks that players will be allowed to trade during. Say '" + ChatColor.YELLOW + "cancel" + ChatColor.GREEN + "' if you wish to cancel.");
                              player.closeInventory();

                            } else {

                            // A plain click only flips whether the trading-hours restriction is
                            // on; the hours themselves are entered through the chat prompt.
                            boolean enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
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
                            boolean enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            // After the stock reset setting flips, the reset task is scheduled
                            // again from the saved interval text.
                            StockResetTask.scheduleStockReset(TradeUtils.parseDuration(TradeManager.Settings.getString(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey())));
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();

                        }
                        break;

                        case "Prevent Trade Window":
                            // enabled is declared in this case and reassigned by the later cases,
                            // which share the scope of the switch block.
                            boolean enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Display Disabled Items":
                            enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Only Display Custom Trades":
                            enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Disable Zombie Villagers":

                            // The premium-only toggles return before touching any setting, so
                            // nothing is saved or redrawn for free users.
                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playFailSound(player);
                                return;
                            }

                            enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Disable Villager Rerolling":

                            if (!TradeUtils.premium) {
                                TradeUtils.sendError(player, "This is a " + ChatColor.AQUA + "premium" + ChatColor.DARK_RED + " only feature. You're running the free version.");
                                TradeUtils.playFailSound(player);
                                return;

                            }

                            enabled = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey());
                            TradeManager.Settings.set(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey(), !enabled);
                            TradeManager.updateConfigFile(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey(), !enabled, TradeManager.MAIN_CONFIG_FILE);
                            TradeUtils.playToggleSound(player);
                            updateSettingsItems(buttons, menuTitles);
                            settingsMenu.update();
                            break;

                        case "Back":
                            Gui mainMenu = buildMainMenu(player);
                            if (mainMenu != null) {
                                mainMenu.open(player);
                            }
                            break;
                    }
                            });
        }

        buttons[6].setItemStack(TradeUtils.getVillagerHead("ZOMBIE_VILLAGER"));

        buttons[7].setItemStack(TradeUtils.getVillagerHead("DEFAULT"));

        updateSettingsItems(buttons, menuTitles);

        ItemStack menuItem = XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.parseItem();
        assert menuItem != null;
        ItemMeta menuItemMeta = menuItem.getItemMeta();
        assert menuItemMeta != null;
        menuItemMeta.setDisplayName(" ");
        menuItem.setItemMeta(menuItemMeta);
        GuiItem filler = new GuiItem(menuItem);

        // The filler fills every slot that is empty at this point, which is all 27; the buttons
        // set next replace the panes in their slots. setItem(1, 5) takes a row and a column, and
        // row 1, column 5 is slot 4.
        settingsMenu.getFiller().fill(filler);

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

// Purchase window for money trades, matching of custom trades,
// and the villager experience and level-up helpers.

	/**
	 * Opens the money-based purchase confirmation screen and handles the actual purchase.
	 */
	// -----------------------------
	// Purchase Menu
	// -----------------------------
	public static Gui openPurchaseGui(
		Player player,
		MerchantRecipe recipe,
		Merchant merchant,
		Integer price
	) {

		// Create GUI
		Gui gui = Gui.gui()
			.title(Component.text(
				ChatColor.DARK_GRAY + "\u25c6 "
					+ ChatColor.GREEN + "" + ChatColor.BOLD + "Purchase for "
					+ ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "$" + price
					+ ChatColor.GREEN + "?"
					+ ChatColor.DARK_GRAY + " \u25c6"
	
			))
			.rows(2)
			.create();
	
		gui.setDefaultClickAction(event -> event.setCancelled(true));
		gui.setOpenGuiAction(event -> {
		});
		gui.setCloseGuiAction(event -> {
		});
	
		// Button items
		XMaterial[] colorList = {
				XMaterial.DIRT,
				XMaterial.LIME_DYE,
				XMaterial.RED_DYE,
				XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE
		};
		// buttonNames and colorList are parallel; index 0 is given the recipe's result as its icon
		// after the loop, so its material only matters until then.
		String[] buttonNames = {
			"DIRT",
			"Purchase",
			"Exit",
			" "
		};
		GuiItem[] buttons = new GuiItem[buttonNames.length];
	
		// Create buttons
		for (int i = 0; i < buttons.length; i++) {
			Material material = colorList[i].parseMaterial();
			assert material != null;
			int index = i; // effectively final for lambda
			buttons[i] = ItemBuilder.from(material).asGuiItem(event -> {
				TradeUtils.playClickSound(player);
	
				if ("Purchase".equalsIgnoreCase(buttonNames[index])) {
					// Every failure path of the purchase closes the menu, so a failed attempt
					// always ends the screen.
					if (!(merchant instanceof LivingEntity)) {
						player.closeInventory();
						return;
					}
	
					// Cooldowns and limits use the live merchant recipe and its index,
					// not only the clicked copy of the recipe.
					LivingEntity villagerEntity = (LivingEntity) merchant;
					// indexOf finds the clicked recipe when the merchant's list holds one equal to
					// it. Otherwise the loop looks for the custom trade id stored on the result,
					// and failing that for the same ingredients and result; the first hit supplies
					// both the index and the live recipe. With no hit the index stays -1, and the
					// steps below have their own paths for that case.
					List<MerchantRecipe> existingRecipes = merchant.getRecipes();
					int tradeIndex = existingRecipes.indexOf(recipe);
					MerchantRecipe liveRecipe = recipe;
					if (tradeIndex < 0) {
						String desiredId = null;
						if (liveRecipe != null && liveRecipe.getResult() != null && liveRecipe.getResult().hasItemMeta()) {
							ItemMeta im = liveRecipe.getResult().getItemMeta();
							if (im != null) {
								desiredId = im.getPersistentDataContainer().get(TradeUtils.CUSTOM_TRADE_KEY, PersistentDataType.STRING);
							}
						}
						for (int j = 0; j < existingRecipes.size(); j++) {
							MerchantRecipe r = existingRecipes.get(j);
							if (r == null || r.getResult() == null) {
								continue;
							}
							// For each recipe the id is tried first; when it differs or is absent,
							// the same recipe is then tried by its signature before the loop moves
							// on.
							if (desiredId != null && r.getResult().hasItemMeta()) {
								ItemMeta im = r.getResult().getItemMeta();
								if (im != null) {
									String candidateId = im.getPersistentDataContainer().get(TradeUtils.CUSTOM_TRADE_KEY, PersistentDataType.STRING);
									if (desiredId.equals(candidateId)) {
										tradeIndex = j;
										liveRecipe = r;
										break;
									}
								}
							}
							// Fallback: compare recipe signature (ingredients + result) when the IDs don't match.
							if (liveRecipe != null && TradeUtils.recipeMatches(
								r,
								liveRecipe.getIngredients().isEmpty() ? null : liveRecipe.getIngredients().get(0),
								liveRecipe.getIngredients().size() > 1 ? liveRecipe.getIngredients().get(1) : null,
								liveRecipe.getResult()
							)) {
								tradeIndex = j;
								liveRecipe = r;
								break;
							}
						}
					}
	
					// A missing price also stops the purchase here, before anything is checked or
					// charged.
					if (liveRecipe == null || liveRecipe.getResult() == null || price == null) {
						player.closeInventory();
						return;
					}
	
					List<ItemStack> neededIngredients = liveRecipe.getIngredients();
					ItemStack c1 = neededIngredients.isEmpty() ? null : neededIngredients.get(0);
					ItemStack c2 = neededIngredients.size() > 1 ? neededIngredients.get(1) : null;
					ItemStack result = liveRecipe.getResult();
	
					// Enforce "Out of Stock" / max uses before charging.
					if (liveRecipe.getUses() >= liveRecipe.getMaxUses()) {
						TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_OUT_OF_STOCK.getKey()));
						player.closeInventory();
						return;
					}
	
					// Economy gate: do nothing when the economy is disabled.
					if (!TradeManager.isEconomyEnabled()) {
						TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.MONEY_TRADE_DISABLED.getKey()));
						player.closeInventory();
						return;
					}
	
					// At least one cost slot must hold a custom cost; the other slot
					// (if it is the only non-custom one) becomes the extra second cost.
					boolean c1Custom = TradeUtils.getCustomValue(c1) != null;
					boolean c2Custom = TradeUtils.getCustomValue(c2) != null;
					if (!c1Custom && !c2Custom) {
						player.closeInventory();
						return;
					}
	
					ItemStack secondCostForMoney = null;
					if (c1Custom && !c2Custom) {
						secondCostForMoney = c2;
					} else if (!c1Custom && c2Custom) {
						secondCostForMoney = c1;
					}
	
					// The price is a whole number, unboxed once and compared with the balance as a
					// double.
					int price0 = price.intValue();
	
					// Must have enough money.
					if (TradeManager.getEconomy().getBalance(player) < price0) {
						TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_NOT_ENOUGH_MONEY.getKey()));
						player.closeInventory();
						return;
					}
					// Must have the extra second cost, before the cooldown and the limit are stored.
					if (secondCostForMoney != null && secondCostForMoney.getType() != Material.AIR && secondCostForMoney.getAmount() > 0) {
						int removeAmount = secondCostForMoney.getAmount();
						if (!player.getInventory().containsAtLeast(secondCostForMoney, removeAmount)) {
							TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_NOT_ENOUGH_SECOND_COST.getKey())
								.replace("{item}", TradeUtils.formatMaterialName(secondCostForMoney.getType()))
								.replace("{amount}", String.valueOf(removeAmount))
							);
							player.closeInventory();
							return;
						}
					}
					// Cooldown check
					NamespacedKey lastTradeTimeKey = new NamespacedKey(TradeManager.getPlugin(), "trademanager_tradeCooldown_" + tradeIndex);
					PersistentDataContainer villagerData = villagerEntity.getPersistentDataContainer();
					// With index -1 the key is built but neither read nor written, so a purchase
					// whose recipe could not be located has no cooldown.
					if (tradeIndex >= 0 && villagerData.has(lastTradeTimeKey, PersistentDataType.LONG)) {
						long lastRecipeTradeTime = villagerData.get(lastTradeTimeKey, PersistentDataType.LONG);
						long current = System.currentTimeMillis();
						if (current < lastRecipeTradeTime) {
							long remainingSeconds = (lastRecipeTradeTime - current) / 1000;
							TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_COOLDOWN.getKey()).replace("{seconds}", String.valueOf(remainingSeconds)));
							player.closeInventory();
							return;
						}
					}
	
					// The profession name picks the custom trade list; a non-villager merchant, a
					// blank name or "none" all use the wandering trader list.
					String villagerName = merchant instanceof Villager vv ? TradeUtils.getProfessionName(vv) : "Wandering-Trader";
					if (villagerName == null || villagerName.trim().isEmpty() || villagerName.equalsIgnoreCase("none")) {
						villagerName = "Wandering-Trader";
					}
					String villagerKey = TradeUtils.formatVillagerName(villagerName);
					String wanderingPath = "Villager-Trades." + villagerKey + ".Custom-Trades";
					// ConfigKey holds the matching trade string itself; when it is null, no
					// cooldown or limit applies and the purchase goes on.
					String ConfigKey = findMatchingCustomTrade(
						TradeManager.Settings.getStringList(wanderingPath),
						c1,
						c2,
						result
					);
					if (ConfigKey != null) {
						int cdSeconds = TradeUtils.getCooldownSeconds(ConfigKey);
						// Start the cooldown (only when there is a recipe index).
						if (tradeIndex >= 0 && cdSeconds > 0) {
							long currentMs = System.currentTimeMillis();
							long lastTradeTime = currentMs + cdSeconds * 1000L;
							villagerData.set(lastTradeTimeKey, PersistentDataType.LONG, lastTradeTime);
						}
	
						// Enforce Trade-Limits.
						UUID playerUuid = player.getUniqueId();
						String tradeData;
						try {
							// The limit record is keyed by the serialized extra cost and result,
							// with null as the second input; entries in TradeDataStore are that
							// text followed by "->" and a count.
							tradeData = TradeUtils.serializeTrade(secondCostForMoney, null, result);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						int tradeLimit = TradeUtils.getPerPlayerLimit(ConfigKey);
						if (tradeLimit > 0) {
							List<String> playerTrades = TradeDataStore.getTrades(playerUuid);
							int g = 0;
							if (playerTrades != null) {
								// The first entry that starts with the key gives the count from
								// its fourth part, or 1 when it has none. Example: a stored count
								// of 2 with a limit of 2 blocks the purchase, and the message
								// shows 2 and 2.
								for (String t : playerTrades) {
									if (t.startsWith(tradeData)) {
										String[] parts = t.split("->");
										g = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
										break;
									}
								}
							}
							if (g >= tradeLimit) {
								TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_LIMIT.getKey())
									.replace("{amount}", String.valueOf(g))
									.replace("{limit}", String.valueOf(tradeLimit))
								);
								player.closeInventory();
								return;
							}
							if (playerTrades == null) {
								playerTrades = new ArrayList<>();
							}
							// The old entry is replaced by one holding the count plus one; with no
							// earlier entry g is 0, removed is false and the count starts at 1.
							boolean removed = playerTrades.removeIf(t -> t.startsWith(tradeData));
							playerTrades.add(tradeData + "->" + (removed ? g + 1 : 1));
							TradeDataStore.setTrades(playerUuid, playerTrades);
						}
					}
	
					// Remove the additional second cost if it exists.
					if (secondCostForMoney != null && secondCostForMoney.getType() != Material.AIR && secondCostForMoney.getAmount() > 0) {
						int removeAmount = secondCostForMoney.getAmount();
						ItemStack removeStack = secondCostForMoney.clone();
						removeStack.setAmount(removeAmount);
						// removeItem returns whatever it could not remove, so a non-empty map
						// means the player no longer held enough of the item.
						if (!player.getInventory().removeItem(removeStack).isEmpty()) {
							TradeUtils.sendError(player, TradeManager.Settings.getString(TradeManager.MessageSetting.TRADE_NOT_ENOUGH_SECOND_COST.getKey())
								.replace("{item}", TradeUtils.formatMaterialName(secondCostForMoney.getType()))
								.replace("{amount}", String.valueOf(removeAmount))
							);
							player.closeInventory();
							return;
						}
						player.updateInventory();
					}
	
					// Charge money and give result.
					TradeManager.getEconomy().withdrawPlayer(player, price0);
					TradeUtils.sendSuccess(player, TradeManager.Settings.getString(TradeManager.MessageSetting.MONEY_TRADE_SUCCESS.getKey()).replace("{amount}", String.valueOf(price0)));
					TradeUtils.giveItems(player, new ItemStack[]{TradeUtils.prepareResult(result)});
					
					grantVillagerExperience(merchant, liveRecipe, ConfigKey);
	
					// Increment Minecraft uses for the trade.
					if (tradeIndex >= 0) {
						liveRecipe.setUses(liveRecipe.getUses() + 1);
						merchant.setRecipe(tradeIndex, liveRecipe);
						if (liveRecipe.getUses() >= liveRecipe.getMaxUses()) {
							player.closeInventory();
						}
					} else {
						// Fallback: if we couldn't identify the index, try to increment the matching recipe signature.
						List<MerchantRecipe> recipes = merchant.getRecipes();
						for (int j = 0; j < recipes.size(); j++) {
							MerchantRecipe r = recipes.get(j);
							if (r == null || r.getResult() == null) {
								continue;
							}
							if (TradeUtils.recipeMatches(r, c1, c2, result)) {
								r.setUses(r.getUses() + 1);
								merchant.setRecipe(j, r);
								if (r.getUses() >= r.getMaxUses()) {
									player.closeInventory();
								}
								break;
							}
						}
					}
	
					return;
				}
	
				// Exit only closes the menu; any other button, including the result display, does
				// nothing.
				if ("Exit".equalsIgnoreCase(buttonNames[index])) {
					player.closeInventory();
					return;
				}
	
				// Other buttons: do nothing.
			});
		}
	
		// Customize buttons
		for (int i = 0; i < buttons.length; i++) {
			ItemMeta meta = Objects.requireNonNull(buttons[i].getItemStack().getItemMeta());
			meta.setDisplayName(ChatColor.WHITE + buttonNames[i]);
			buttons[i].getItemStack().setItemMeta(meta);
		}
		// The recipe's result is shown in the top middle slot as the item being bought.
		buttons[0].setItemStack(recipe.getResult());
	
		// Filler item
		ItemStack filler = XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.parseItem();
		assert filler != null;
		ItemMeta fillerMeta = filler.getItemMeta();
		assert fillerMeta != null;
		fillerMeta.setDisplayName(" ");
		filler.setItemMeta(fillerMeta);
	
		GuiItem fillerbuttons = new GuiItem(filler);
		// Panes fill all 18 slots first; the three buttons then take slots 4, 12 and 14.
		gui.getFiller().fill(fillerbuttons);
	
		// Center Buttons
		gui.setItem(4, buttons[0]);
	
		// Left Buttons
		gui.setItem(12, buttons[1]);
	
		// Right Buttons
		gui.setItem(14, buttons[2]);
	
		// Open GUI
		gui.open(player);
		return gui;
	}

	/**
 * Finds the custom trade config entry (if any) that matches the given recipe costs and result.
 *
 * Matching rules:
 *  - The parsed custom trade result must equal the given result.
 *  - Both the config entry and the given costs must hold at least one custom cost.
 *  - The remaining (non-custom, non-air) cost items must be the same on both sides,
 *    regardless of slot order.
 */
// -----------------------------
// Find matching custom trade
// -----------------------------
private static String findMatchingCustomTrade(List<String> tradeData, ItemStack c1, ItemStack c2, ItemStack result) {
	// Without a result nothing can match, so the list is not scanned.
	if (tradeData == null || tradeData.isEmpty() || result == null) {
		return null;
	}
	for (String entry : tradeData) {
		try {
			ItemStack[] i = TradeUtils.parseTradeItems(entry);
			// Entries that do not parse into exactly three items, or that throw while parsing, are
			// skipped instead of failing the purchase.
			if (i == null || i.length != 3) continue;
			ItemStack t1 = i[0];    // ADD slot
			ItemStack t2 = i[1];    // SECOND slot
			ItemStack tResult = i[2]; // Result

			if(tResult == null) continue;

			// Results are compared first, so an entry for another item is dropped before its costs
			// are looked at.
			if (!itemsMatch(result, tResult)) {
				continue;
			}

			// Both the config entry and the given costs must carry a custom cost.
			boolean tradeHasCustomCost1 = TradeUtils.getCustomValue(t1) != null;
			boolean tradeHasCustomCost2 = TradeUtils.getCustomValue(t2) != null;
			boolean inventoryHasCustomCost1 = TradeUtils.getCustomValue(c1) != null;
			boolean inventoryHasCustomCost2 = TradeUtils.getCustomValue(c2) != null;
			if ((!tradeHasCustomCost1 && !tradeHasCustomCost2) || (!inventoryHasCustomCost1 && !inventoryHasCustomCost2)) {
				continue;
			}

			// Match the remaining cost items regardless of slot order.
			List<ItemStack> requiredCost = collectTradeItems(t1, t2);
			List<ItemStack> playerProvided = collectTradeItems(c1, c2);
			
			if (requiredCost.size() != playerProvided.size()) {
				continue;
			}
			if (!containsAllItems(requiredCost, playerProvided)) {
				continue;
			}

			return entry;
		} catch (Exception ignored) {
			// ignore invalid entries
		}
	}
	return null;
}

/**
 * Keeps only real, non-custom items; nulls, air and custom cost items drop out, so the list holds
 * zero to two entries.
 */
private static List<ItemStack> collectTradeItems(ItemStack c1, ItemStack c2) {
	List<ItemStack> items = new ArrayList<>();
	if (c1 != null && !TradeUtils.isAir(c1) && TradeUtils.getCustomValue(c1) == null) {
		items.add(c1);
	}
	if (c2 != null && !TradeUtils.isAir(c2) && TradeUtils.getCustomValue(c2) == null) {
		items.add(c2);
	}
	return items;
}

/**
 * Matches the two lists as multisets: each provided item can satisfy only one required item.
 * Example: required [A, A] against provided [A, B] fails on the second A. The final isEmpty test
 * rejects leftover provided items.
 */
private static boolean containsAllItems(List<ItemStack> requiredItems, List<ItemStack> providedItems) {
	List<ItemStack> remaining = new ArrayList<>(providedItems);
	for (ItemStack required : requiredItems) {
		boolean found = false;
		for (Iterator<ItemStack> it = remaining.iterator(); it.hasNext();) {
			ItemStack candidate = it.next();
			if (itemsMatch(candidate, required)) {
				found = true;
				it.remove();
				break;
			}
		}
		if (!found) {
			return false;
		}
	}
	return remaining.isEmpty();
}

/**
 * Two nulls match and a single null does not. Items with a custom value match only another item
 * with the same value, whatever else differs; plain items use isSimilar, which compares everything
 * but the stack size, so 5 and 3 iron ingots match.
 */
private static boolean itemsMatch(ItemStack a, ItemStack b) {
	if (a == null || b == null) {
		return a == null && b == null;
	}
	Integer aCustom = TradeUtils.getCustomValue(a);
	Integer bCustom = TradeUtils.getCustomValue(b);
	if (aCustom == null && bCustom == null) {
		return a.isSimilar(b);
	}
	return aCustom != null && bCustom != null && aCustom.equals(bCustom);
}

/**
 * Grants villager trade XP for money trades, mirroring vanilla's behavior:
 *   - Don't exceed the next level threshold
 *   - Increase level when threshold is reached (below level 5)
 */
private static void grantVillagerExperience(Merchant merchant, MerchantRecipe recipe, String ConfigKey) {
	// Only villagers gain experience; any other merchant, such as a wandering trader, returns
	// here.
	if (!(merchant instanceof Villager villager)) {
		return;
	}
	// The configured experience wins when it is positive, otherwise the recipe's own value is
	// used; with neither positive nothing changes.
	int xp = 0;
	if (ConfigKey != null && !ConfigKey.trim().isEmpty()) {
		xp = TradeUtils.getExperience(ConfigKey);
	}
	if (xp <= 0) {
		xp = recipe.getVillagerExperience();
	}
	if (xp <= 0) {
		return;
	}

	int level = villager.getVillagerLevel();
	int xpNow = villager.getVillagerExperience();

	// The gain is capped at the threshold of the current level. Example: at level 2 with 60 xp and
	// a gain of 15, min(75, 70) = 70 reaches the threshold, so the villager levels up. At level 5,
	// or any level without a threshold, the gain is added uncapped.
	int maxXpForLevel = experienceForLevel(level);
	if (maxXpForLevel < 0) {
		villager.setVillagerExperience(Math.max(0, xpNow + xp));
		return;
	}

	int newXp = Math.min(xpNow + xp, maxXpForLevel);
	villager.setVillagerExperience(Math.max(0, newXp));

	if (newXp >= maxXpForLevel) {
		if (level < 5) {
			levelUpVillager(villager);
		}
	}
}

/**
 * Tries the server's increaseLevel(int) by reflection; if it is missing, throws or returns false,
 * the level is set one higher through setLevelClamped instead. A dead or invalid villager is left
 * alone.
 */
private static void levelUpVillager(Villager villager) {
	if (villager == null || villager.isDead() || !villager.isValid()) {
		return;
	}
	int before = villager.getVillagerLevel();
	boolean increased = false;

	// Try increaseLevel(int) if the server implementation has it.
	try {
		Method m = villager.getClass().getMethod("increaseLevel", int.class);
		Object r = m.invoke(villager, 1);
		// A void method makes invoke return null, which lands in the else branch and counts as
		// success.
		if (r instanceof Boolean b) {
			increased = b;
		} else {
			// If method exists but doesn't return a boolean, assume it attempted to work.
			increased = true;
		}
	} catch (Exception ignored) {
		// Fall back to clamped set
	}

	if (!increased) {
		setLevelClamped(villager, before + 1);
	}

	// Refresh the villager's recipes on the next tick.
	Bukkit.getScheduler().runTaskLater(TradeManager.getPlugin(), () -> {
		if (!villager.isValid() || villager.isDead()) {
			return;
		}
		try {
			villager.getRecipes();
		} catch (Exception e) {
			TradeManager.log.warning("[TradeManager] Failed to refresh villager recipes after money trade level-up: " + e.getMessage());
		}
	}, 1L);
}

/**
 * Keeps the level within 1 to 5 and never lowers it: a desired 6 at level 5 clamps to 5, which is
 * not above 5, so nothing is set.
 */
private static void setLevelClamped(Villager villager, int desiredLevel) {
	if (villager == null || villager.isDead() || !villager.isValid()) {
		return;
	}
	int current = villager.getVillagerLevel();
	int next = Math.max(1, Math.min(5, desiredLevel));
	if (next <= current) {
		return;
	}
	villager.setVillagerLevel(next);
}

/**
 * Returns the experience needed to finish each level from 1 to 4; level 5 and any other value,
 * such as 0, give -1.
 */
private static int experienceForLevel(int level) {
	return switch (level) {
		case 1 -> 10;
		case 2 -> 70;
		case 3 -> 150;
		case 4 -> 250;
		default -> -1; // no further threshold
	};
}


    /**
     * Writes the name and, for the toggle settings, lore showing the saved state for each settings
     * button; display gives each item's title at the same index. It runs at build time and after
     * every toggle, so the texts always follow the saved values.
     */
    private void updateSettingsItems(GuiItem[] items, String[] display) {
        ArrayList<String> lore = new ArrayList<>();
        for(int i = 0; i < items.length; i++) {
            lore.clear();
            ItemMeta itemMeta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            switch(display[i]) {
                // lore is cleared for every item but only set on items whose case calls setLore,
                // so Settings and Back get a name only.
                case "Settings" -> itemMeta.setDisplayName(ChatColor.GREEN+"Settings");
                case "Back" -> itemMeta.setDisplayName("Back");

                case "Villager Stock Reset Timer" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(ChatColor.WHITE + "Interval: " + ChatColor.YELLOW + TradeManager.Settings.getString(TradeManager.GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This enables a timer that resets all villager ");
                    lore.add(ChatColor.GOLD + "stock after a certain amount of time.");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW+"» Shift + LMB To Edit Interval «");
                    itemMeta.setDisplayName("Villager Stock Reset Timer");
                    itemMeta.setLore(lore);
                }

                case "Restricted Trading Hours" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(ChatColor.WHITE + "Time (Ticks): " + ChatColor.YELLOW + TradeManager.Settings.getString(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This settings makes trading only allowed");
                    lore.add(ChatColor.GOLD + "a specific time of day (ticks).");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW+"» Shift + LMB To Edit Time «");
                    itemMeta.setDisplayName("Restricted Trading Hours");
                    itemMeta.setLore(lore);
                }
                case "Prevent Trade Window" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey());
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
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (bool_result ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Disabling this setting prevents disabled trades");
                    lore.add(ChatColor.GOLD + "from being shown in the trader GUI");
                    itemMeta.setDisplayName(ChatColor.WHITE + "Display Disabled Items");
                    itemMeta.setLore(lore);
                }

                case "Only Display Custom Trades" -> {
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey());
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
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_ZOMBIE_VILLAGERS.getKey());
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
                    boolean bool_result = TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISABLE_VILLAGER_REROLLING.getKey());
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
            items[i].getItemStack().setItemMeta(itemMeta);
        }

    }

    /**
     * Picks the property a button shows from its slot, and the trade from the page and the slot.
     * Slots come in pairs from 9: 9 and 10 give weight, 11 and 12 max stock, and so on up to 25
     * and 26 for weather, while any other slot gives time of day. Example: slot 13 gives 13 - 9 =
     * 4, so the index is length - 8 = 2, cooldown. The trade index is two per page plus one for
     * even slots: on page 1, slot 10 gives 1 and slot 9 gives 0.
     */
    private void setTradeEntryItem(GuiItem[] items, int slot, PaginatedGui tradeManagerMenu, String inventoryTitle, String tradeType) {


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
        // VANILLA reads the override list; any other type reads the custom trade list.
        if (tradeType.equalsIgnoreCase("VANILLA")) { custom_trades_chances = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trade-Stock."+TradeUtils.formatVillagerName(inventoryTitle)+".Overrides")); }
        else { custom_trades_chances = new ArrayList<>(TradeManager.Settings.getStringList("Villager-Trades."+TradeUtils.formatVillagerName(inventoryTitle)+".Custom-Trades")); }

        int trade_index = (2 * (tradeManagerMenu.getCurrentPageNum() - 1) + (slot % 2 == 0 ? 1 : 0));
        if (trade_index >= 0 && trade_index < custom_trades_chances.size()) {
            String trade = custom_trades_chances.get(trade_index);
            setTradeDetailLore(items[slot], item, trade);
        } else {
            setTradeDetailLore(items[slot], item, null);
        }

    }

    /**
     * Rebuilds one button's name and lore for a property key: the name shows the value taken from
     * the given trade string, or N/A when it is null, and the lore shows the controls and a
     * description. An unknown key falls to the default branch, which shows the level.
     */
    private void setTradeDetailLore(GuiItem item, String info, String result) {
        // Get Item Meta
        ItemMeta meta = Objects.requireNonNull(item.getItemStack().getItemMeta());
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
                // The chance always shows with a percent sign here, whatever the selection mode.
                display = result != null ? "Trade Chance: "+ TradeUtils.getTradeChance(result)+"%" : "Trade Chance: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "These are the odds of this custom trade appearing.");
            }
            case "maxStock" -> {
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                display = result != null ? "Max Stock: "+ TradeUtils.getMaxStock(result) : "Max Stock: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the max amount a player can trade");
                lore.add(ChatColor.GOLD + "before having to wait for a re-stock.");
            }
            case "cooldown" -> {
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+60) | Shift + RMB (-60)");
                display = result != null ? "Cooldown: "+ TradeUtils.getCooldownSeconds(result) : "Cooldown: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade cooldown a player would");
                lore.add(ChatColor.GOLD + "have to wait in seconds before trading again.");
            }
            case "level" -> {
                lore.add(ChatColor.YELLOW + "LMB (Increase Level) | RMB (Decrease Level)");
                display = result != null ? "Level: "+ TradeUtils.getLevel(result).toUpperCase() : "Level: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade level a villager will");
                lore.add(ChatColor.GOLD + "require to be for a chance to get the trade.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "experience" -> {
                display = result != null ? "Experience: "+ TradeUtils.getExperience(result) : "Experience: N/A";
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade experience a villager will");
                lore.add(ChatColor.GOLD + "get when the trade is successfully made.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "per-player-limit" -> {
                display = result != null ? "Per-Player Limit: "+ TradeUtils.getPerPlayerLimit(result) : "Per-Player Limit: N/A";
                lore.add(ChatColor.YELLOW+"LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW+"Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade limit that represents the amount");
                lore.add(ChatColor.GOLD + "of times a trade can be done by a player.");
            }
            case "restock-timer" -> {
                display = result != null ?  "Restock Timer: "+TradeUtils.getRestockTimer(result) : "Restock Timer: N/A";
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
                display = result != null ? "Biome: "+ TradeUtils.getBiome(result) : "Biome: N/A";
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
                display = result != null ? "Weather: "+ TradeUtils.getWeather(result) : "Weather: N/A";
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Next Weather) | RMB (Previous Weather)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the weather type the villager needs");
                lore.add(ChatColor.GOLD + "to be in order to get this trade.");
            }
            case "time-of-day" -> {
                display = result != null ? "Time-Of-Day: "+ TradeUtils.getTimeOfDay(result) : "Time-Of-Day: N/A";
                lore.add(ChatColor.AQUA + "" + ChatColor.ITALIC + "PREMIUM FEATURE");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Next Time-Of-Day) | RMB (Previous Time-Of-Day)");

                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the Time Of Day it needs to be in order to");
                lore.add(ChatColor.GOLD + "get this trade.");
            }
            default -> {
                lore.add(ChatColor.YELLOW + "ERROR");
                display = result != null ? "Level: "+ TradeUtils.getLevel(result).toUpperCase() : "ERROR: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is.. wait this is an error huh.");
                lore.add(ChatColor.GOLD + "report this to the discord please!");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) THIS IS AN ERROR, PLEASE REPORT ON DISCORD.");
            }
        }

        meta.setDisplayName(ChatColor.WHITE +""+ display);
        meta.setLore(lore);
        item.getItemStack().setItemMeta(meta);

    }

    /**
     * Builds a named banner with the patterns added in list order, so later patterns are drawn
     * over earlier ones; a null action gives an item with no click handler of its own.
     */
    private GuiItem createBannerButton(Material type, String name, List<Pattern> patterns, List<String> lore, Consumer<InventoryClickEvent> action) {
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
                ItemBuilder.from(bannerItem).asGuiItem() :
                ItemBuilder.from(bannerItem).asGuiItem(action::accept);
    }
}
