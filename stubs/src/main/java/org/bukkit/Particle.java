// Stand-in for org.bukkit.Particle (1.20.4 names).
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY

}
