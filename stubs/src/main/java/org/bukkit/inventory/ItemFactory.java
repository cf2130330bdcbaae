// Stand-in for org.bukkit.inventory.ItemFactory.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    ItemMeta getItemMeta(Material material);

    boolean equals(ItemMeta meta1, ItemMeta meta2);
}
