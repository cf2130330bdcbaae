// Stand-in for org.bukkit.inventory.ItemFlag (1.20.4 names).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_POTION_EFFECTS
}
