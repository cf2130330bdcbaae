// Stand-in for org.bukkit.block.banner.Pattern: a banner layer (colour and pattern type), a value object.
package org.bukkit.block.banner;

import java.io.Serializable;
import org.bukkit.DyeColor;

/**
 * Bukkit's Pattern is ConfigurationSerializable, not java.io.Serializable.
 */
public class Pattern implements Serializable {
    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pattern p && p.color == color && p.pattern == pattern;
    }

    @Override
    public int hashCode() {
        return 31 * color.hashCode() + pattern.hashCode();
    }
}
