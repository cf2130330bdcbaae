// Stand-in for CraftInventory: slots hold live stacks (getItem), setItem stores a copy; chest GUIs, merchant windows and
// player inventories build on it.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    public StandinInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
    }

    public String getTitle() {
        return title;
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack ends in a NullPointerException here; CraftInventory rejects null items
            // with an IllegalArgumentException.
            int left = stack.getAmount();
            // Stacks are capped only by the material's maximum, not also by the inventory's own
            // maximum stack size as in CraftInventory.
            int max = stack.getType().getMaxStackSize();
            for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(stack) && here.getAmount() < max) {
                    int move = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + move);
                    left -= move;
                }
            }
            for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, max));
                    items[slot] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(stack)) {
                    int take = Math.min(left, here.getAmount());
                    here.setAmount(here.getAmount() - take);
                    left -= take;
                    if (here.getAmount() <= 0) {
                        items[slot] = null;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    protected int getStorageSize() {
        return items.length;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, getStorageSize());
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        for (ItemStack here : items) {
            if (here != null && here.isSimilar(item)) {
                found += here.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].equals(item)) {
                items[i] = null;
            }
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

}
