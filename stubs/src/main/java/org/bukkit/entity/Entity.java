// Stand-in for org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Bukkit's Entity also extends Nameable; this one has no custom-name methods.
 */
public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();

    World getWorld();

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    boolean isValid();

    boolean isDead();

    double getHeight();

    List<Entity> getNearbyEntities(double x, double y, double z);
}
