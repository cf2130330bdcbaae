// Stand-in for org.bukkit.inventory.meta.BannerMeta (the meta of every *_BANNER).
package org.bukkit.inventory.meta;

import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {
    void addPattern(Pattern pattern);

}
