// Stand-in for org.bukkit.event.entity.VillagerAcquireTradeEvent: one event per recipe a merchant gains.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.MerchantRecipe;

public class VillagerAcquireTradeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager what, MerchantRecipe recipe) {
        super(what);
        this.recipe = recipe;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    public void setRecipe(MerchantRecipe recipe) {
        this.recipe = recipe;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public AbstractVillager getEntity() {
        return (AbstractVillager) entity;
    }
}
