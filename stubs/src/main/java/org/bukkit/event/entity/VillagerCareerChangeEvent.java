// Stand-in for org.bukkit.event.entity.VillagerCareerChangeEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.event.Cancellable;

public class VillagerCareerChangeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private Profession profession;
    private final ChangeReason reason;

    public VillagerCareerChangeEvent(Villager what, Profession profession, ChangeReason reason) {
        super(what);
        this.profession = profession;
        this.reason = reason;
    }

    @Override
    public Villager getEntity() {
        return (Villager) entity;
    }

    /**
     * There is no setProfession here, unlike Bukkit's event, so a listener cannot change the new
     * profession.
     */
    public Profession getProfession() {
        return profession;
    }

    public ChangeReason getReason() {
        return reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum ChangeReason {
        LOSING_JOB, EMPLOYED
    }
}
