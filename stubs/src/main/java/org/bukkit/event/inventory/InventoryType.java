// Stand-in for org.bukkit.event.inventory.InventoryType.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), WORKBENCH(10, "Crafting"), BREWING(5, "Brewing"), HOPPER(5, "Item Hopper"),
    /**
     * PLAYER has 36 slots here, while Bukkit gives 41, counting armor and off-hand.
     */
    PLAYER(36, "Player"), CRAFTING(5, "Crafting"), MERCHANT(3, "Villager");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
