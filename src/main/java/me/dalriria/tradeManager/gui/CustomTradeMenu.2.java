package me.dalriria.tradeManager.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import me.dalriria.A.A.C.B.B_2;
import me.dalriria.A.A.C.C.D;
import me.dalriria.A.A.C.C.G;
import me.dalriria.A.A.D.H_2;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomTradeMenu {

	private static final int[] FIRST_TEN_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	private static final int CENTER_LEFT_SLOT = 29;
	private static final int CENTER_SLOT = 31;

	private void removeCustomTrades(String villagerName, String categoryId) {
		Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), () -> {
			try {
				ItemStack[] target = TradeUtils.deserializeItems(categoryId);
				Bukkit.getScheduler().runTask(TradeManager.getPlugin(), () -> {
					for (World world : Bukkit.getWorlds()) {
						if (TradeManager.Settings.getStringList(
									TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
							continue;
						}
						if ("Wandering-Trader".equalsIgnoreCase(villagerName)) {
							for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) {
								List<MerchantRecipe> remaining = new ArrayList<>(trader.getRecipes());
								remaining.removeIf(recipe -> matchesTrade(recipe, target));
								trader.setRecipes(remaining);
							}
						} else {
							for (Villager villager : world.getEntitiesByClass(Villager.class)) {
								if (!TradeUtils.getVillagerType(villager).equalsIgnoreCase(villagerName)) {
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
		return matches;
	}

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

	private D createButton(
			H_2 material,
			String name,
			List<String> lore,
			boolean glow,
			Consumer<InventoryClickEvent> action) {
		ItemStack item = material.j();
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
			return me.dalriria.A.A.C.A.B.D.C(item).D();
		}
		return me.dalriria.A.A.C.A.B.D.C(item).A((B_2<InventoryClickEvent>) action::accept);
	}

	private void fillPanes(G inventory) {
		Set<Integer> protectedSlots = new HashSet<>();
		for (int slot : FIRST_TEN_SLOTS) {
			protectedSlots.add(slot);
		}
		protectedSlots.add(CENTER_LEFT_SLOT);
		protectedSlots.add(CENTER_LEFT_SLOT + 1);
		protectedSlots.add(CENTER_SLOT);
		protectedSlots.add(CENTER_SLOT + 1);
		protectedSlots.add(CENTER_SLOT + 2);
		protectedSlots.add(CENTER_SLOT + 4);
		protectedSlots.add(45);
		protectedSlots.add(48);
		protectedSlots.add(49);
		protectedSlots.add(50);
		D filler = createButton(H_2.LIGHT_GRAY_STAINED_GLASS_PANE, " ", null, false, null);
		D red = createButton(H_2.RED_STAINED_GLASS_PANE, " ", null, false, null);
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

	private static boolean sameItem(ItemStack first, ItemStack second) {
		if (first == null || second == null) {
			return false;
		}
		return first.getType() == second.getType() && first.getAmount() == second.getAmount();
	}

}
