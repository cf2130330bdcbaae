package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import me.dalriria.libs.shaded.text.format.TextFormatter;
import me.dalriria.libs.shaded.gui.components.ClickAction;
import me.dalriria.libs.shaded.gui.builder.item.ButtonBuilder;
import me.dalriria.libs.shaded.gui.menus.MenuItem;
import me.dalriria.libs.shaded.gui.menus.TradeGui;
import me.dalriria.libs.shaded.materials.CompatMaterial;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.data.TradeDataStore;
import me.dalriria.tradeManager.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

// Purchase window for money trades, matching of custom trades,
// and the villager experience and level-up helpers.
public class CustomTradeMenu {
	private static final int CENTER_LEFT_SLOT = 29;
	private static final int LAST_CENTER_SLOT = 33;
	private static final int CENTER_SLOT2 = 49;

	/**
	 * Opens the money-based purchase confirmation screen and handles the actual purchase.
	 */
	// -----------------------------
	// Purchase Menu
	// -----------------------------
	public static TradeGui openPurchaseGui(
		Player player,
		MerchantRecipe recipe,
		Merchant merchant,
		Integer price
	) {

		// Create GUI
		TradeGui gui = TradeGui.gui()
			.title(TextFormatter.format(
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
		CompatMaterial[] colorList = {
				CompatMaterial.DIRT,
				CompatMaterial.LIME_DYE,
				CompatMaterial.RED_DYE,
				CompatMaterial.LIGHT_GRAY_STAINED_GLASS_PANE
		};
		String[] buttonNames = {
			"DIRT",
			"Purchase",
			"Exit",
			" "
		};
		MenuItem[] buttons = new MenuItem[buttonNames.length];
	
		// Create buttons
		for (int i = 0; i < buttons.length; i++) {
			Material material = colorList[i].toMaterial();
			assert material != null;
			int index = i; // effectively final for lambda
			buttons[i] = ButtonBuilder.from(material).asMenuItem((ClickAction<InventoryClickEvent>) event -> {
				TradeUtils.onMenuClick(player);
	
				if ("Purchase".equalsIgnoreCase(buttonNames[index])) {
					if (!(merchant instanceof LivingEntity)) {
						player.closeInventory();
						return;
					}
	
					// Cooldowns and limits use the live merchant recipe and its index,
					// not only the clicked copy of the recipe.
					LivingEntity villagerEntity = (LivingEntity) merchant;
					List<MerchantRecipe> existingRecipes = merchant.getRecipes();
					int tradeIndex = existingRecipes.indexOf(recipe);
					MerchantRecipe liveRecipe = recipe;
					if (tradeIndex < 0) {
						String desiredId = null;
						if (liveRecipe != null && liveRecipe.getResult() != null && liveRecipe.getResult().hasItemMeta()) {
							ItemMeta im = liveRecipe.getResult().getItemMeta();
							if (im != null) {
								desiredId = im.getPersistentDataContainer().get(TradeUtils.TRADE_ID_KEY, PersistentDataType.STRING);
							}
						}
						for (int j = 0; j < existingRecipes.size(); j++) {
							MerchantRecipe r = existingRecipes.get(j);
							if (r == null || r.getResult() == null) {
								continue;
							}
							if (desiredId != null && r.getResult().hasItemMeta()) {
								ItemMeta im = r.getResult().getItemMeta();
								if (im != null) {
									String candidateId = im.getPersistentDataContainer().get(TradeUtils.TRADE_ID_KEY, PersistentDataType.STRING);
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
						TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_OUT_OF_STOCK.getKey()));
						player.closeInventory();
						return;
					}
	
					// Economy gate: do nothing when the economy is disabled.
					if (!TradeManager.isEconomyEnabled()) {
						TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.MONEY_TRADE_DISABLED.getKey()));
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
	
					int price0 = price.intValue();
	
					// Must have enough money.
					if (TradeManager.getEconomy().getBalance(player) < price0) {
						TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_NOT_ENOUGH_MONEY.getKey()));
						player.closeInventory();
						return;
					}
					// Cooldown check
					NamespacedKey lastTradeTimeKey = new NamespacedKey(TradeManager.getPlugin(), "trademanager_tradeCooldown_" + tradeIndex);
					PersistentDataContainer villagerData = villagerEntity.getPersistentDataContainer();
					if (tradeIndex >= 0 && villagerData.has(lastTradeTimeKey, PersistentDataType.LONG)) {
						long lastRecipeTradeTime = villagerData.get(lastTradeTimeKey, PersistentDataType.LONG);
						long current = System.currentTimeMillis();
						if (current < lastRecipeTradeTime) {
							long remainingSeconds = (lastRecipeTradeTime - current) / 1000;
							TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_COOLDOWN.getKey()).replace("{seconds}", String.valueOf(remainingSeconds)));
							player.closeInventory();
							return;
						}
					}
	
					String villagerName = merchant instanceof Villager vv ? TradeUtils.getProfessionName(vv) : "Wandering-Trader";
					if (villagerName == null || villagerName.trim().isEmpty() || villagerName.equalsIgnoreCase("none")) {
						villagerName = "Wandering-Trader";
					}
					String villagerKey = TradeUtils.toConfigName(villagerName);
					String wanderingPath = "Villager-Trades." + villagerKey + ".Custom-Trades";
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
							tradeData = TradeUtils.serializeTrade(secondCostForMoney, null, result);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						int tradeLimit = TradeUtils.getTradeLimit(ConfigKey);
						if (tradeLimit > 0) {
							List<String> playerTrades = TradeDataStore.getTrades(playerUuid);
							int g = 0;
							if (playerTrades != null) {
								for (String t : playerTrades) {
									if (t.startsWith(tradeData)) {
										String[] parts = t.split("->");
										g = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
										break;
									}
								}
							}
							if (g >= tradeLimit) {
								TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_LIMIT.getKey())
									.replace("{amount}", String.valueOf(g))
									.replace("{limit}", String.valueOf(tradeLimit))
								);
								player.closeInventory();
								return;
							}
							if (playerTrades == null) {
								playerTrades = new ArrayList<>();
							}
							boolean removed = playerTrades.removeIf(t -> t.startsWith(tradeData));
							playerTrades.add(tradeData + "->" + (removed ? g + 1 : 1));
							TradeDataStore.setTrades(playerUuid, playerTrades);
						}
					}
	
					// Remove the additional second cost if it exists.
					if (secondCostForMoney != null && secondCostForMoney.getType() != Material.AIR && secondCostForMoney.getAmount() > 0) {
						int removeAmount = secondCostForMoney.getAmount();
						if (!player.getInventory().containsAtLeast(secondCostForMoney, removeAmount)) {
							TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_NOT_ENOUGH_SECOND_COST.getKey())
								.replace("{item}", TradeUtils.formatMaterialName(secondCostForMoney.getType()))
								.replace("{amount}", String.valueOf(removeAmount))
							);
							player.closeInventory();
							return;
						}
						ItemStack removeStack = secondCostForMoney.clone();
						removeStack.setAmount(removeAmount);
						if (!player.getInventory().removeItem(removeStack).isEmpty()) {
							TradeUtils.sendError(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.TRADE_NOT_ENOUGH_SECOND_COST.getKey())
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
					TradeUtils.sendSuccess(player, TradeManager.Settings.getMessage(TradeManager.MessageKey.MONEY_TRADE_SUCCESS.getKey()).replace("{amount}", String.valueOf(price0)));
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
		buttons[0].setItemStack(recipe.getResult());
	
		// Filler item
		ItemStack filler = CompatMaterial.LIGHT_GRAY_STAINED_GLASS_PANE.toItem();
		assert filler != null;
		ItemMeta fillerMeta = filler.getItemMeta();
		assert fillerMeta != null;
		fillerMeta.setDisplayName(" ");
		filler.setItemMeta(fillerMeta);
	
		MenuItem fillerbuttons = new MenuItem(filler);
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
	if (tradeData == null || tradeData.isEmpty() || result == null) {
		return null;
	}
	for (String entry : tradeData) {
		try {
			ItemStack[] i = TradeUtils.parseTrade(entry);
			if (i == null || i.length != 3) continue;
			ItemStack t1 = i[0];    // ADD slot
			ItemStack t2 = i[1];    // SECOND slot
			ItemStack tResult = i[2]; // Result

			if(tResult == null) continue;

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
	if (!(merchant instanceof Villager villager)) {
		return;
	}
	int xp = 0;
	if (ConfigKey != null && !ConfigKey.trim().isEmpty()) {
		xp = TradeUtils.getTradeExperience(ConfigKey);
	}
	if (xp <= 0) {
		xp = recipe.getVillagerExperience();
	}
	if (xp <= 0) {
		return;
	}

	int level = villager.getVillagerLevel();
	int xpNow = villager.getVillagerExperience();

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

private static int experienceForLevel(int level) {
	return switch (level) {
		case 1 -> 10;
		case 2 -> 70;
		case 3 -> 150;
		case 4 -> 250;
		default -> -1; // no further threshold
	};
}
}
