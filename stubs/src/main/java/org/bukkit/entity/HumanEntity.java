// Stand-in for org.bukkit.entity.HumanEntity: inventory, cursor and open views.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bukkit's HumanEntity also extends AnimalTamer, which this one leaves out.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView openMerchant(Merchant merchant, boolean force);

    void closeInventory();

    boolean isSleeping();
}
