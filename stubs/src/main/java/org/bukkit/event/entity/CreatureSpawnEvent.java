// Stand-in for org.bukkit.event.entity.CreatureSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private boolean canceled;

    /**
     * The spawn reason is dropped here, while Bukkit's event keeps it for getSpawnReason.
     */
    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        canceled = cancel;
    }

    public enum SpawnReason {
        NATURAL, SPAWNER_EGG, BREEDING, CURED, COMMAND, CUSTOM, DEFAULT
    }
}
