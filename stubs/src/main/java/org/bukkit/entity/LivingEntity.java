// Stand-in for org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    Location getEyeLocation();

    boolean hasLineOfSight(Entity other);

    void setAI(boolean ai);

}
