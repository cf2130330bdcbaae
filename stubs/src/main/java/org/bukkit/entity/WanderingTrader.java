// Stand-in for org.bukkit.entity.WanderingTrader.
package org.bukkit.entity;

public interface WanderingTrader extends AbstractVillager {
}
