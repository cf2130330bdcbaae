// Stand-in for org.bukkit.block.banner.PatternType (an enum with the 1.20.4 names).
package org.bukkit.block.banner;

public enum PatternType {
    STRIPE_BOTTOM, STRIPE_TOP, STRIPE_MIDDLE, STRAIGHT_CROSS, HALF_HORIZONTAL, HALF_HORIZONTAL_MIRROR, BORDER
}
