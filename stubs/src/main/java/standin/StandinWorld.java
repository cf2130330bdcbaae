// Stand-in for CraftWorld: the time of day and the loaded entities; particles and sounds are recorded.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Holds world state in memory: time moves one tick per tick() call, entities are a plain list, and
 * particles and sounds are recorded as text rather than sent to players.
 */
public class StandinWorld implements World {
    private final StandinServer server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> particles = new ArrayList<>();
    private long fullTime;

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTime() {
        return fullTime % 24000;
    }

    @Override
    public void setTime(long time) {
        long ticksAhead = (time - fullTime) % 24000;
        if (ticksAhead < 0) {
            ticksAhead += 24000;
        }
        fullTime += ticksAhead;
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    @Override
    public Location getSpawnLocation() {
        // The spawn is always 0.5, 64, 0.5 here, where CraftWorld returns the world's own spawn
        // point.
        return new Location(this, 0.5, 64, 0.5);
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    boolean contains(Entity entity) {
        return entities.contains(entity);
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (cls.isInstance(entity)) {
                found.add(cls.cast(entity));
            }
        }
        return found;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(particle.name() + " x" + count + " at " + location.getX() + "," + location.getY() + "," + location.getZ());
    }

    /** Stand-in: the particles spawned so far ("NAME xCOUNT at X,Y,Z"). */
    public List<String> getParticles() {
        return particles;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return server.drop(location, item);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.show("(sound at " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + ") " + sound.name());
    }

    void tick() {
        fullTime++;
    }
}
