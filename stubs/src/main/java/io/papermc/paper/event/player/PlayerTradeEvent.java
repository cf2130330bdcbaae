// Stand-in for Paper's io.papermc.paper.event.player.PlayerTradeEvent (fired only when the stand-in runs as Paper).
package io.papermc.paper.event.player;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.MerchantRecipe;

public class PlayerTradeEvent extends PlayerEvent implements Cancellable {
    private final AbstractVillager villager;
    private final MerchantRecipe trade;
    private boolean cancelled;

    /**
     * rewardExp and increaseTradeUses are dropped here; Paper's event stores both and exposes
     * them.
     */
    public PlayerTradeEvent(Player player, AbstractVillager villager, MerchantRecipe trade, boolean rewardExp, boolean increaseTradeUses) {
        super(player);
        this.villager = villager;
        this.trade = trade;
    }

    public AbstractVillager getVillager() {
        return villager;
    }

    public MerchantRecipe getTrade() {
        return trade;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
