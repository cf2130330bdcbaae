// Stand-in for org.bukkit.inventory.PlayerInventory: 36 slots (0-8 the hotbar), the held slot is the main hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    int getHeldItemSlot();

    @Override
    HumanEntity getHolder();
}
