// Stand-in for org.bukkit.inventory.MerchantInventory: slots 0 and 1 take the costs, slot 2 shows the result.
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {

    MerchantRecipe getSelectedRecipe();

    Merchant getMerchant();
}
