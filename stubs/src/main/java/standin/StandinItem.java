// Stand-in for CraftItem: an item stack dropped in the world.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandinItem extends StandinEntity implements Item {
    private final ItemStack stack;

    StandinItem(StandinServer server, int id, Location location, ItemStack stack) {
        super(server, id, UUID.randomUUID(), EntityType.DROPPED_ITEM, location, 0.25, 0.2125);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }
}
