// Stand-in for CraftInventoryPlayer: 36 slots, 0-8 the hotbar; the held slot is the main hand.
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private final HumanEntity owner;
    private int heldSlot;

    public StandinPlayerInventory(HumanEntity owner) {
        // Only the 36 main slots exist here; Bukkit's player inventory has 41, adding armour and
        // off-hand.
        super(null, InventoryType.PLAYER, 36, "Inventory");
        this.owner = owner;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
