// Stand-in for org.bukkit.entity.AbstractVillager: villagers and wandering traders are merchants.
package org.bukkit.entity;

import org.bukkit.inventory.Merchant;

public interface AbstractVillager extends LivingEntity, Merchant {
}
