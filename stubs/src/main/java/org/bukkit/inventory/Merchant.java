// Stand-in for org.bukkit.inventory.Merchant: getRecipes() answers the live recipe objects.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);

    MerchantRecipe getRecipe(int i);

    void setRecipe(int i, MerchantRecipe recipe);

    int getRecipeCount();

}
