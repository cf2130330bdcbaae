package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.dalriria.A.A.A.H.M;
import me.dalriria.A.A.C.C.D;
import me.dalriria.A.A.C.C.G;
import me.dalriria.A.A.C.C.H;
import me.dalriria.A.A.D.H_2;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {

    private static final int PREVIOUS_BUTTON_SLOT = 48;
    private static final int CENTER_LEFT_SLOT = 29;
    private static final int CENTER_SLOT = 31;
    private static final int EQUALS_BUTTON_SLOT = 32;
    private static final int LAST_CENTER_SLOT = 33;
    private static final String[] OPTION_NAMES = {"Trade Chance","Max Stock","Cooldown","Level","Experience","Per-Player Limit","Restock Timer","Biome","Weather","Time-Of-Day"};

    public G createTradeMenu(Player player, String profession, H_2 guiItemKind) throws IOException, ClassNotFoundException {
        final String configPath = "Villager-Trade-Stock." + TradeUtils.toConfigKey(profession) + ".Overrides";
        final G gui = H.paginated()
                .A(M.Y(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + profession + ChatColor.DARK_GRAY + " ◆"))
                .A(6)
                .O();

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

        D fillerGlassPane = me.dalriria.A.A.C.A.B.D.C(Objects.requireNonNull(H_2.LIGHT_GRAY_STAINED_GLASS_PANE.j())).D();

        String[] centerButtonTitles = {profession, "+", "=", "Remove", "Previous", "Next"};
        String[] menuOptionTitles = {"Minimum Cost","Max Stock","Cooldown","Price Modifier","Experience","Per-Player Limit","Restock Timer","Biome","Weather","Time-Of-Day","Per-Player Max Uses","Per-Player Max Uses Timer","Custom Currency (Players Give)","Custom Currency (Players Receive)"};
        H_2[] optionIconMaterials = {H_2.SPAWNER, H_2.CHEST, H_2.BELL, H_2.BEACON, H_2.EXPERIENCE_BOTTLE, H_2.PLAYER_HEAD, H_2.CLOCK, H_2.LARGE_FERN, H_2.GLOBE_BANNER_PATTERN, H_2.DAYLIGHT_DETECTOR, H_2.PLAYER_HEAD, H_2.COMPASS, H_2.EMERALD, H_2.EMERALD};
        String[] navButtonTitles = {"Back", " "};
        D[] guiButtons = new D[centerButtonTitles.length + menuOptionTitles.length + navButtonTitles.length];

        int centerStart = centerButtonTitles.length;
        int optionsStart = 0;
        int backButtonIndex = centerButtonTitles.length + menuOptionTitles.length;
        int fillerIndex = backButtonIndex + 1;

        int giveIndex = java.util.Arrays.asList(menuOptionTitles).indexOf("Custom Currency (Players Give)");
        int receiveIndex = java.util.Arrays.asList(menuOptionTitles).indexOf("Custom Currency (Players Receive)");
        int giveBtnIndex = giveIndex >= 0 ? centerStart + giveIndex : -1;
        int receiveBtnIndex = receiveIndex >= 0 ? centerStart + receiveIndex : -1;
        int giveSlot = giveIndex >= 0 ? optionsStart + giveIndex : -1;
        int receiveSlot = receiveIndex >= 0 ? optionsStart + receiveIndex : -1;

        guiButtons[0] = me.dalriria.A.A.C.A.B.D.C(TradeUtils.getProfessionIcon(profession)).D();
        guiButtons[1] =  createBannerButton(Material.WHITE_BANNER, "+", Arrays.asList(new Pattern(DyeColor.BLACK, PatternType.STRAIGHT_CROSS), new Pattern(DyeColor.WHITE, PatternType.BORDER), new Pattern(DyeColor.WHITE, PatternType.STRIPE_TOP), new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM)), null, inventoryClickEvent -> TradeUtils.playClickSound(player));
        guiButtons[2] =  createBannerButton(Material.WHITE_BANNER, "=", Arrays.asList(new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL_MIRROR), new Pattern(DyeColor.WHITE, PatternType.STRIPE_BOTTOM), new Pattern(DyeColor.BLACK, PatternType.HALF_HORIZONTAL), new Pattern(DyeColor.WHITE,PatternType.STRIPE_TOP), new Pattern(DyeColor.WHITE, PatternType.STRIPE_MIDDLE), new Pattern(DyeColor.WHITE, PatternType.BORDER)), null, inventoryClickEvent -> TradeUtils.playClickSound(player));
        guiButtons[3] = me.dalriria.A.A.C.A.B.D.C(Objects.requireNonNull(H_2.BARRIER.j())).A(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;

            if(trades.isEmpty() || index < 0 || index >= trades.size()) {
                TradeUtils.sendError(player, "There is no vanilla trade to delete in this slot.");
                return;
            }

            String trade = trades.get(index);
            Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), () -> {
                try {
                    ItemStack[] tradeIngredients = TradeUtils.parseTradeItems(trade);
                    Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> {
                        for(World world : Bukkit.getWorlds()) {
                            if(TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) continue;
                            if("Wandering-Trader".equalsIgnoreCase(profession)) {
                                for(WanderingTrader villager : world.getEntitiesByClass(WanderingTrader.class)) {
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
                            } else {
                                for(Villager villager : world.getEntitiesByClass(Villager.class)) {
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
                    throw new RuntimeException(e);
                }
            });

            trades.remove(index);
            TradeManager.Settings.set(configPath, trades);
            TradeManager.updateConfigFile(configPath, trades, TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
            TradeUtils.sendSuccess(player, "Deleted trade successfully.");
            H tempGui = buildMenu(player, profession, guiItemKind);
            if(tempGui != null) tempGui.open(player);
        });

        guiButtons[4] = me.dalriria.A.A.C.A.B.D.C(Objects.requireNonNull(H_2.PAPER.j())).A(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            // Previous button
            gui.previous();

            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;
            if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
                String trade = trades.get(index);
                try {
                    if(giveSlot >= 0) gui.updateItem(giveSlot, TradeUtils.deserializeItem(TradeUtils.getCurrencyGive(trade)));
                    if(receiveSlot >= 0) gui.updateItem(receiveSlot, TradeUtils.deserializeItem(TradeUtils.getCurrencyReceive(trade)));
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);
            setPageInfoItem(gui, configPath);
            gui.update();
        });

        guiButtons[5] = me.dalriria.A.A.C.A.B.D.C(Objects.requireNonNull(H_2.PAPER.j())).A(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            // Next button
            gui.next();

            List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
            int index = gui.getCurrentPageNum() - 1;
            if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
                String trade = trades.get(index);
                try {
                    if(giveSlot >= 0) gui.updateItem(giveSlot, TradeUtils.deserializeItem(TradeUtils.getCurrencyGive(trade)));
                    if(receiveSlot >= 0) gui.updateItem(receiveSlot, TradeUtils.deserializeItem(TradeUtils.getCurrencyReceive(trade)));
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);
            setPageInfoItem(gui, configPath);
            gui.update();
        });

        for(int i = 0; i < menuOptionTitles.length; i++) {
            int optionIndex = centerStart + i;
            int fi = i;
            ItemStack item = Objects.requireNonNull(optionIconMaterials[i].j());
            ItemMeta meta = item.getItemMeta();
            if(meta != null) {
                meta.setDisplayName(ChatColor.WHITE + menuOptionTitles[i]);
                meta.addEnchant(Enchantment.LUCK, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
            guiButtons[optionIndex] = me.dalriria.A.A.C.A.B.D.C(item).A(inventoryClickEvent -> {
                TradeUtils.playClickSound(player);
                List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
                int index = gui.getCurrentPageNum() - 1;
                if(trades.isEmpty() || index < 0 || index >= trades.size()) {
                    TradeUtils.sendError(player, "Invalid trade index.");
                    return;
                }

                String trade = trades.get(index);
                int minimumCost = TradeUtils.getMinimumCost(trade);
                int maxStock = TradeUtils.getMaxStock(trade);
                int cooldown = TradeUtils.getCooldown(trade);
                int reputation = TradeUtils.getExperience(trade);
                int limit = TradeUtils.getPerPlayerLimit(trade);
                int restockTimer = TradeUtils.getRestockTimer(trade);
                float priceModifier = TradeUtils.getPriceModifier(trade);
                String biome = TradeUtils.getBiome(trade);
                String weather = TradeUtils.getWeather(trade);
                String timeOfDay = TradeUtils.getTimeOfDay(trade);
                String customCurrencyGive = TradeUtils.getCurrencyGive(trade);
                String customCurrencyReceive = TradeUtils.getCurrencyReceive(trade);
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
                        if (clickType == ClickType.SHIFT_LEFT) minimumCost = Math.min(minimumCost + 5, 64);
                        else if (clickType == ClickType.LEFT) minimumCost = Math.min(minimumCost + 1, 64);
                        else if (clickType == ClickType.SHIFT_RIGHT) minimumCost = Math.max(minimumCost - 5, 0);
                        else if (clickType == ClickType.RIGHT) minimumCost = Math.max(minimumCost - 1, 0);
                        message = "Trade Minimum Cost successfully updated.";
                    }
                    case 1 -> {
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
                            ItemStack emerald = new ItemStack(Objects.requireNonNull(H_2.EMERALD.C()));
                            customCurrencyGive = "EMERALD";
                            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].A(emerald);
                            message = "Trade Custom Currency (Give) has been reset.";
                        } else {
                            ItemStack clone = cursor.clone();
                            try {
                                customCurrencyGive = TradeUtils.serializeItem(clone);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            // apply to button
                            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].A(clone);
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
                            ItemStack emerald = new ItemStack(Objects.requireNonNull(H_2.EMERALD.C()));
                            customCurrencyReceive = "EMERALD";
                            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].A(emerald);
                            message = "Trade Custom Currency (Receive) has been reset.";
                        } else {
                            ItemStack clone = cursor.clone();
                            try {
                                customCurrencyReceive = TradeUtils.serializeItem(clone);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].A(clone);
                            message = "Trade Custom Currency (Receive) has been successfully set.";
                        }
                    }
                    default -> {
                        // Unknown option - do nothing
                        return;
                    }
                }

                try {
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
                    if (giveBtnIndex >= 0) gui.updateItem(giveSlot, guiButtons[giveBtnIndex]);
                }
                if (receiveSlot >= 0) {
                    if (receiveBtnIndex >= 0) gui.updateItem(receiveSlot, guiButtons[receiveBtnIndex]);
                }
                setPageInfoItem(gui, configPath);
                gui.update();
            });
        }

        guiButtons[backButtonIndex] = me.dalriria.A.A.C.A.B.D.C(Objects.requireNonNull(H_2.RED_DYE.j())).A(inventoryClickEvent -> {
            TradeUtils.playClickSound(player);
            H tempGui = buildMenu(player, profession, guiItemKind);
            if(tempGui != null) tempGui.open(player);
        });

        guiButtons[fillerIndex] = fillerGlassPane;

        List<String> trades = new ArrayList<>(TradeManager.Settings.getStringList(configPath));
        int index = gui.getCurrentPageNum() - 1;
        if(!trades.isEmpty() && index >= 0 && index < trades.size()) {
            String trade = trades.get(index);
            if (giveBtnIndex >= 0) guiButtons[giveBtnIndex].A(TradeUtils.deserializeItem(TradeUtils.getCurrencyGive(trade)));
            if (receiveBtnIndex >= 0) guiButtons[receiveBtnIndex].A(TradeUtils.deserializeItem(TradeUtils.getCurrencyReceive(trade)));
        }

        decorateItems(gui, guiButtons, centerButtonTitles, menuOptionTitles, navButtonTitles, profession);

        gui.setItem(30, guiButtons[1]);
        gui.setItem(EQUALS_BUTTON_SLOT, guiButtons[2]);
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

        for(int i = 0; i < 54; i++) {
            if(i >= menuOptionTitles.length && i != 45 && i != PREVIOUS_BUTTON_SLOT && i != 49
                    && i != 50 && i != 53 && (i < CENTER_LEFT_SLOT || i > LAST_CENTER_SLOT)) {
                gui.setItem(i, fillerGlassPane);
            }
        }

        // Items
        List<String> tradeList = TradeManager.Settings.getStringList(configPath);
        for(String trade : tradeList) {
            ItemStack[] tradeItems = TradeUtils.parseTradeItems(trade);
            if(tradeItems == null) continue;
            for(ItemStack item : tradeItems) {
                if(item != null) {
                    D tradeItem = me.dalriria.A.A.C.A.B.D.C(item).D();
                    gui.addItem(tradeItem);
                }
            }
        }
        return gui;
    }

}
