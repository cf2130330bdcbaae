// Stand-in for org.bukkit.inventory.InventoryView: an open window, the top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    public static final int OUTSIDE = -999;
    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getType();
    }

    public String getTitle() {
        return title;
    }

    public int countSlots() {
        return top.getSize() + getBottomInventory().getSize();
    }

    public Inventory getInventory(int rawSlot) {
        // Any out-of-range slot gives null here, while Bukkit gives null only for -999 and -1 and
        // throws otherwise.
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** Raw slots past the top inventory: player storage rows (slots 9-35) first, then the hotbar (0-8), as in the game. */
    public int convertSlot(int rawSlot) {
        int size = top.getSize();
        if (rawSlot < size) {
            return rawSlot;
        }
        int slot = rawSlot - size;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        // Bukkit drops a non-null item at the player when the slot is outside the view, while this
        // stub ignores it.
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    public void close() {
        player.closeInventory();
    }
}
