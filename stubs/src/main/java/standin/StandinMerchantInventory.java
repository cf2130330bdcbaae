// Stand-in for CraftInventoryMerchant: the open trading window of a merchant (slots 0-1 costs, 2 result).
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

public class StandinMerchantInventory extends StandinInventory implements MerchantInventory {
    private final Merchant merchant;
    private int selected = -1;

    public StandinMerchantInventory(Merchant merchant, String title) {
        super(null, InventoryType.MERCHANT, 3, title);
        this.merchant = merchant;
    }

    void setSelectedRecipeIndex(int index) {
        selected = index;
    }

    @Override
    public MerchantRecipe getSelectedRecipe() {
        return selected >= 0 && selected < merchant.getRecipeCount() ? merchant.getRecipe(selected) : null;
    }

    @Override
    public Merchant getMerchant() {
        return merchant;
    }
}
