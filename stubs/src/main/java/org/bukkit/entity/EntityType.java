// Stand-in for org.bukkit.entity.EntityType.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, VILLAGER, WANDERING_TRADER, DROPPED_ITEM
}
