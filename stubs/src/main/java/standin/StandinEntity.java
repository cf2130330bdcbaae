// Stand-in for CraftEntity (and CraftLivingEntity's members, which players and merchants take up): id, position, world,
// persistent data and the AI flag.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public abstract class StandinEntity implements Entity {
    protected final StandinServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private final double height;
    private final double eyeHeight;
    private Location location;
    private boolean dead;
    private boolean ai = true;
    private final StandinDataContainer data = new StandinDataContainer();

    protected StandinEntity(StandinServer server, int id, UUID uuid, EntityType type, Location location, double height, double eyeHeight) {
        this.server = server;
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.location = location;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isValid() {
        return !dead && ((StandinWorld) getWorld()).contains(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        // No other plug-in runs here to mark an entity.
        return false;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight, 0);
    }

    /**
     * Only checks the world in this stub, while Bukkit traces a line through the blocks between
     * the two entities.
     */
    public boolean hasLineOfSight(Entity other) {
        return other.getWorld() == getWorld();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.getLocation();
            // Compares entity positions against the given distances, while Bukkit intersects
            // entity bounding boxes with this entity's box grown by x, y and z.
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(e);
            }
        }
        return near;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    /** Stand-in: the AI flag. */
    public boolean hasAI() {
        return ai;
    }

    @Override
    public StandinDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        // Fixed names by type, with "Item" for anything else, while Bukkit gives the custom name
        // or the entity type's own name.
        return type == EntityType.WANDERING_TRADER ? "Wandering Trader" : type == EntityType.VILLAGER ? "Villager" : "Item";
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return isOp();
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{#" + id + ", " + getName() + "}";
    }
}
