// Stand-in for CraftPlayer: op flag and permissions, inventory and cursor, open views, and a record of what the player
// sees (chat lines, sounds). Action bars sent through adventure-platform need CraftBukkit internals: not shown here.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;

public class StandinPlayer extends StandinEntity implements Player {
    private final String name;
    private boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new StandinInventory(this, InventoryType.CRAFTING, 5, null), this, "Crafting");
    private InventoryView openView;
    private ItemStack cursor;
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();

    public StandinPlayer(StandinServer server, int id, String name, boolean op, Location location) {
        super(server, id, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), EntityType.PLAYER, location, 1.8, 1.62);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Stand-in: grants or denies one permission node (as a permission plug-in would). */
    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(), value);
    }

    /** Set nodes first; then ops have every permission; then the plugin.yml default of the node (undeclared: op only). */
    @Override
    public boolean hasPermission(String node) {
        Boolean granted = permissions.get(node.toLowerCase());
        if (granted != null) {
            return granted;
        }
        // An op passes every node that is not set explicitly, even one whose plugin.yml default is
        // false or not op; Bukkit gives an op false for such a node, and it also expands child
        // permissions, which this lookup does not.
        if (op) {
            return true;
        }
        String permissionDefault = server.permissionDefault(node);
        return "true".equals(permissionDefault) || "not op".equals(permissionDefault) || "!op".equals(permissionDefault)
                || "notop".equals(permissionDefault);
    }

    @Override
    public boolean isPermissionSet(String node) {
        return permissions.containsKey(node.toLowerCase());
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        messages.add(message);
        server.show("[" + name + "] " + ChatColor.stripColor(message));
    }

    void receiveChat(String line) {
        messages.add(line);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound is recorded and shown.
        sounds.add(sound);
        server.show("[" + name + "] (sound) " + sound.name());
    }

    /** Stand-in: the chat lines without colour codes. */
    public List<String> getPlainMessages() {
        return messages.stream().map(ChatColor::stripColor).toList();
    }

    /** Stand-in: the sounds played to the player. */
    public List<Sound> getSounds() {
        return sounds;
    }

    @Override
    public StandinPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = StandinInventory.isEmpty(item) ? null : item.clone();
    }

    /** The window in front of the player: the open one, else the player's own crafting view. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    /** Stand-in: true while a window other than the player's own inventory is open. */
    public boolean hasOpenWindow() {
        return openView != null;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        String title = inventory instanceof StandinInventory s ? s.getTitle() : inventory.getType().getDefaultTitle();
        return open(new InventoryView(inventory, this, title));
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        if (merchant instanceof StandinMerchant m && m.trader != null && m.trader != this && !force) {
            return null;
        }
        String title = merchant instanceof Villager v ? capitalize(v.getProfession().name()) : "Wandering Trader";
        InventoryView view = open(new InventoryView(new StandinMerchantInventory(merchant, title), this, title));
        if (view != null && merchant instanceof StandinMerchant m) {
            m.trader = this;
        }
        return view;
    }

    private static String capitalize(String s) {
        return s.charAt(0) + s.substring(1).toLowerCase();
    }

    private InventoryView open(InventoryView view) {
        if (openView != null) {
            closeInventory();
        }
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        if (view.getTopInventory() instanceof StandinInventory s) {
            s.viewers.add(this);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView != view) {
            return;
        }
        openView = null;
        if (view.getTopInventory() instanceof StandinInventory s) {
            s.viewers.remove(this);
        }
        if (view.getTopInventory() instanceof StandinMerchantInventory m && m.getMerchant() instanceof StandinMerchant merchant) {
            merchant.trader = null;
        }
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    /**
     * Does nothing here, while CraftPlayer resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public boolean isSleeping() {
        // Always false here, where CraftPlayer reports whether the player is actually asleep.
        return false;
    }
}
