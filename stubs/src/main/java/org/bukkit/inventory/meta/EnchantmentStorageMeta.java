// Stand-in for org.bukkit.inventory.meta.EnchantmentStorageMeta (the meta of ENCHANTED_BOOK).
package org.bukkit.inventory.meta;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    boolean hasStoredEnchants();

    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeStoredEnchant(Enchantment ench);

    @Override
    EnchantmentStorageMeta clone();
}
