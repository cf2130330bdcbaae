package me.dalriria.tradeManager.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import me.dalriria.tradeManager.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Shared helpers: item tokens and trade lines of the config files, villagers and worlds, messages and sounds.
 */
public final class TradeUtils {
    // Free edition: the premium and Plus features stay off.
    public static final boolean isPlus = false;
    public static final boolean premium = false;
    public static final boolean featuresEnabled = false;

    /**
     * Tags the result of a custom trade with the id of its config line (see extractCustomTradeId).
     * The namespace is the plugin's own ("trademanager"), so the key needs no plugin instance.
     */
    public static final NamespacedKey CUSTOM_TRADE_KEY = NamespacedKey.fromString("trademanager:custom_trade_id");
    // The amount of money a money item stands for
    private static final NamespacedKey MONEY_KEY = NamespacedKey.fromString("trademanager:money_amount");

    private static final String PREFIX = ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » ";
    private static final String EMPTY_SLOT = "EMPTY_SLOT";
    private static final Random RANDOM = new Random();

    private TradeUtils() {
    }

    /**
     * Reads an item token: MATERIAL:AMOUNT, MATERIAL (amount 1), EMPTY_SLOT (a BARRIER placeholder), MONEY:AMOUNT,
     * MATERIAL{amount=MIN-MAX,enchants=...}:AMOUNT or an ItemStackCodec value. Enchant entries are ENCHANT:LEVEL
     * (always applied), ENCHANT(25%):LEVEL (rolled independently) and ENCHANT(80):LEVEL (one picked from the weighted
     * pool; on an ENCHANTED_BOOK every chance entry is weighted); LEVEL may be MIN-MAX. Rolls anew on every call.
     *
     * @param token The item token.
     * @return the item, or null when the token names no item
     */
    public static ItemStack parseItem(String token) throws IOException, ClassNotFoundException {
        // A codec value is taken whole before readToken, which would split it at its first colon.
        if (token != null && token.trim().startsWith("TM_ITEM_V2:")) {
            return ItemStackCodec.decode(token.trim());
        }
        return readToken(token);
    }

    private static ItemStack readToken(String token) {
        if (token == null || token.isBlank()) return null;
        String text = token.trim();
        int open = text.indexOf('{');
        int close = text.lastIndexOf('}');
        // The {...} block is cut out before splitting on ':' so the colons of enchant entries
        // never reach the amount. Example: "DIAMOND_SWORD{enchants=SHARPNESS:5}:2" splits as
        // "DIAMOND_SWORD" and "2".
        String[] parts = (open >= 0 && close > open ? text.substring(0, open) + text.substring(close + 1) : text).split(":", 2);
        // A missing or bad amount reads as 1.
        int amount = number(parts.length > 1 ? parts[1] : null, 1);
        String name = parts[0].trim();
        if (name.equalsIgnoreCase(EMPTY_SLOT)) return new ItemStack(Material.BARRIER);
        // The money amount is not clamped, so MONEY:0 is money worth 0.
        if (name.equalsIgnoreCase("MONEY")) return createMoneyItem(null, amount);

        Material material = Material.matchMaterial(name);
        if (material == null || material.isAir()) return null;
        // A zero or negative amount becomes 1.
        ItemStack item = new ItemStack(material, Math.max(1, amount));
        List<String> options = options(text);
        if (options.isEmpty()) return item;

        ItemMeta meta = item.getItemMeta();
        Enchantment picked = null;
        int pickedLevel = 0;
        double totalWeight = 0;
        for (String option : options) {
            if (option.regionMatches(true, 0, "amount=", 0, 7)) {
                // The amount option replaces the token's amount with a roll from its range.
                item.setAmount(Math.max(1, roll(range(option.substring(7), 1))));
                continue;
            }
            String[] entry = enchantEntry(option);
            Enchantment enchantment = enchantment(entry[0]);
            // An unknown enchantment name is skipped.
            if (enchantment == null) continue;
            // The level is rolled for every entry, even one that loses its chance or its weighted
            // pick; "3-5" gives 3, 4 or 5 and a missing level gives 1.
            int level = roll(range(entry[2], 1));
            if (entry[1] == null) {
                addEnchant(meta, enchantment, level);
            } else if (entry[1].endsWith("%") && !(meta instanceof EnchantmentStorageMeta)) {
                if (RANDOM.nextDouble() * 100 < decimal(entry[1].replace("%", ""))) addEnchant(meta, enchantment, level);
            } else {
                // Weighted pick in one pass: each entry replaces the pick with chance weight / total so far
                double weight = Math.max(0, decimal(entry[1].replace("%", "")));
                // Weighted pick in one pass: each positive weight joins the running total and
                // takes the pick with chance weight / total so far. Example: weights 80 then 20
                // give 80/80 = 1 for the first, then 20/100 for the second, so 80% and 20% in the
                // end.
                totalWeight += weight;
                if (weight > 0 && RANDOM.nextDouble() * totalWeight < weight) {
                    picked = enchantment;
                    pickedLevel = level;
                }
            }
        }
        // Applied after the loop because only the last entry to win the weighted pick counts.
        if (picked != null) addEnchant(meta, picked, pickedLevel);
        // The meta changes reach the item only through setItemMeta.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Writes an item as its readable token (MATERIAL:AMOUNT, with {enchants=NAME:LEVEL,...}; EMPTY_SLOT; MONEY:AMOUNT)
     * when that token reads back to the same item, else as an ItemStackCodec value.
     */
    public static String serializeItem(ItemStack item) throws IOException {
        // Any BARRIER item is written as EMPTY_SLOT, since isEmptySlot treats BARRIER as the
        // placeholder.
        if (isEmptySlot(item)) return EMPTY_SLOT;
        Integer money = getCustomValue(item);
        // Checked before the material, so a money item is written by its amount whatever material
        // it has.
        if (money != null) return "MONEY:" + money;

        List<String> enchants = new ArrayList<>();
        // Only the key's path is written, upper-cased: minecraft:sharpness becomes "SHARPNESS:5".
        enchants(item).forEach((enchantment, level) -> enchants.add(enchantment.getKey().getKey().toUpperCase(Locale.ROOT) + ":" + level));
        String token = item.getType().name() + (enchants.isEmpty() ? "" : "{enchants=" + String.join(",", enchants) + "}") + ":" + item.getAmount();
        // The readable token is kept only when reading it back gives an item isSimilar to this one
        // (the amount aside); a name, lore, other meta or an enchantment outside the minecraft
        // namespace makes it fall back to the codec.
        return item.isSimilar(readToken(token)) ? token : ItemStackCodec.encode(item);
    }

    /**
     * Creates the money item of Custom-Trades.Vault (Item: a material or a serialized item; Name and Symbol),
     * carrying its amount for getCustomValue.
     */
    public static ItemStack createMoneyItem(Player player, Integer amount) {
        ItemStack item;
        try {
            item = parseItem(TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_VAULT_ITEM.getKey()));
        } catch (IOException | ClassNotFoundException e) {
            item = null;
        }
        // PAPER when the setting is missing or unreadable.
        if (item == null) item = new ItemStack(Material.PAPER);
        // The stack always holds one; the money it stands for is in the tag.
        item.setAmount(1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_VAULT_NAME.getKey())
                + " " + TradeManager.Settings.getString(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_VAULT_SYMBOL.getKey()) + amount);
        meta.getPersistentDataContainer().set(MONEY_KEY, PersistentDataType.INTEGER, amount);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * @return the amount of money the item stands for, or null when it is no money item
     */
    public static Integer getCustomValue(ItemStack item) {
        return tag(item, MONEY_KEY, PersistentDataType.INTEGER);
    }

    /**
     * @return the custom trade id the item is tagged with (CUSTOM_TRADE_KEY), or null
     */
    public static String getCustomTradeId(ItemStack item) {
        return tag(item, CUSTOM_TRADE_KEY, PersistentDataType.STRING);
    }

    /**
     * EcoItems is not part of this edition, so no EcoItems id can be read.
     */
    public static String getEcoItemId(ItemStack item) {
        return null;
    }

    public static boolean isAir(ItemStack item) {
        return item == null || item.getType().isAir();
    }

    /**
     * @return true for nothing, air or the BARRIER placeholder of EMPTY_SLOT
     */
    public static boolean isEmptySlot(ItemStack item) {
        return isAir(item) || item.getType() == Material.BARRIER;
    }

    /**
     * Whether an item matches a configured item, the amount aside: money items by their amount of money, others
     * by material, plus the display name and enchantments when the configured item has them.
     *
     * @param item The item of a trade.
     * @param configured The item read from a trade line.
     */
    public static boolean itemsMatch(ItemStack item, ItemStack configured) {
        // Two empty items match; one empty and one not never do.
        if (isAir(item) || isAir(configured)) return isAir(item) && isAir(configured);
        Integer money = getCustomValue(configured);
        // A money item matches only a money item of the same amount, never a plain item of its
        // material.
        if (money != null || getCustomValue(item) != null) return Objects.equals(money, getCustomValue(item));
        if (item.getType() != configured.getType()) return false;
        ItemMeta expected = configured.getItemMeta();
        ItemMeta actual = item.getItemMeta();
        // The name is checked only when the configured item has one; lore is never compared.
        if (expected.hasDisplayName() && !(actual.hasDisplayName() && actual.getDisplayName().equals(expected.getDisplayName()))) return false;
        // A configured item without enchantments matches any enchantments; with them they must be
        // exactly equal.
        return enchants(configured).isEmpty() || enchants(configured).equals(enchants(item));
    }

    /**
     * @return a copy of a trade result without the plugin's trade id, so it stacks with like items
     */
    public static ItemStack prepareResult(ItemStack result) {
        // Cloned so the recipe's own result keeps its trade id.
        ItemStack prepared = result.clone();
        if (prepared.hasItemMeta()) {
            ItemMeta meta = prepared.getItemMeta();
            meta.getPersistentDataContainer().remove(CUSTOM_TRADE_KEY);
            prepared.setItemMeta(meta);
        }
        return prepared;
    }

    /**
     * @return exactly COST_1->COST_2->RESULT; an empty or missing item is written EMPTY_SLOT
     */
    public static String serializeTrade(ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        // A null or air item is written as EMPTY_SLOT.
        return serializeItem(cost1) + "->" + serializeItem(cost2) + "->" + serializeItem(result);
    }

    /**
     * Builds a custom trade line (15 fields); Per-Player Max Uses starts at 0 (off) and its timer at 600 seconds.
     */
    public static String serializeCustomTrade(ItemStack cost1, ItemStack cost2, ItemStack result, int weight, int maxUses,
                                              int cooldown, String level, int experience, int perPlayerLimit, int restockCooldown,
                                              String biome, String weather, String timeOfDay) throws IOException {
        // Fields 13 and 14 (Per-Player Max Uses and its timer) are always written as 0 and 600.
        return serializeTrade(cost1, cost2, result) + "->" + weight + "->" + maxUses + "->" + cooldown + "->" + level + "->"
                + experience + "->" + perPlayerLimit + "->" + restockCooldown + "->" + biome + "->" + weather + "->" + timeOfDay
                + "->0->600";
    }

    /**
     * Builds a vanilla override line (17 fields); the price multiplier is written as a decimal.
     */
    public static String serializeVanillaTrade(ItemStack cost1, ItemStack cost2, ItemStack result, int minimumCost, int maxUses,
                                               int cooldown, float priceMultiplier, int experience, int perPlayerLimit,
                                               int restockCooldown, String biome, String weather, String timeOfDay,
                                               int perPlayerMaxUses, int perPlayerMaxUsesTimer, String currency,
                                               String offeredCurrency) throws IOException {
        return serializeTrade(cost1, cost2, result) + "->" + minimumCost + "->" + maxUses + "->" + cooldown + "->"
                + priceMultiplier + "->" + experience + "->" + perPlayerLimit + "->" + restockCooldown + "->" + biome
                + "->" + weather + "->" + timeOfDay + "->" + perPlayerMaxUses + "->" + perPlayerMaxUsesTimer + "->" + currency
                + "->" + offeredCurrency;
    }

    /**
     * @return the COST_1, COST_2 and RESULT items of a trade line (null where a field names no item)
     */
    public static ItemStack[] parseTradeItems(String line) throws IOException, ClassNotFoundException {
        // -1 keeps trailing empty fields; an empty field reads as null.
        String[] fields = line.split("->", -1);
        ItemStack[] items = new ItemStack[3];
        // A line with fewer than three fields leaves the missing items null.
        for (int i = 0; i < items.length && i < fields.length; i++) {
            items[i] = parseItem(fields[i]);
        }
        return items;
    }

    /**
     * Finds the override line of a trade: the one matching its costs and result, else a result-only line
     * (EMPTY_SLOT->EMPTY_SLOT->RESULT).
     *
     * @return the line, or null
     */
    public static String findOverride(List<String> overrides, ItemStack in1, ItemStack in2, ItemStack out) {
        String byResult = null;
        for (String line : overrides) {
            ItemStack[] items = tradeItems(line);
            if (matches(items, in1, in2, out)) return line;
            // The first result-only line is kept as a fallback, but a full match later in the list
            // still wins.
            if (byResult == null && isEmptySlot(items[0]) && isEmptySlot(items[1]) && itemsMatch(out, items[2])) byResult = line;
        }
        return byResult;
    }

    /**
     * Finds the custom trade line of a trade: by the trade id on its result, else by its costs and result.
     *
     * @return the line, or null
     */
    public static String findCustomTrade(List<String> customTrades, ItemStack in1, ItemStack in2, ItemStack out) {
        String tradeId = getCustomTradeId(out);
        for (String line : customTrades) {
            // A tagged result is looked up by its id alone and its costs are ignored; an id that
            // no line produces gives null even when the items would match.
            if (tradeId != null ? tradeId.equals(extractCustomTradeId(line)) : matches(tradeItems(line), in1, in2, out)) return line;
        }
        return null;
    }

    /**
     * Finds the custom trade line a result was made from, by the trade id it is tagged with.
     *
     * @return the line, or null for an untagged result
     */
    public static String findCustomTradeByResult(List<String> customTrades, ItemStack out) {
        // The null costs are never read, because a tagged result is looked up by id only.
        return getCustomTradeId(out) == null ? null : findCustomTrade(customTrades, null, null, out);
    }

    public static boolean recipeMatches(MerchantRecipe recipe, ItemStack in1, ItemStack in2, ItemStack out) {
        // The arguments are given items first and recipe items second, so the given items act as
        // the configured side: an empty given cost needs an empty recipe slot, and a given name or
        // enchantments are required of the recipe.
        return matches(new ItemStack[]{in1, in2, out}, ingredient(recipe, 0), ingredient(recipe, 1), recipe.getResult());
    }

    /**
     * The id of a custom trade line, the value CUSTOM_TRADE_KEY holds: the hex hash of its lower-cased
     * COST_1->COST_2->RESULT part, so it stays the same when the line's settings change.
     */
    public static String extractCustomTradeId(String line) {
        String[] fields = line.split("->", -1);
        // A line with fewer than three fields hashes as a whole. Lower-casing keeps the id the
        // same when only token case changes; two lines with the same three items share an id, and
        // the first one is found.
        String items = fields.length < 3 ? line : fields[0] + "->" + fields[1] + "->" + fields[2];
        return Integer.toHexString(items.toLowerCase(Locale.ROOT).hashCode());
    }

    /**
     * Whether a disabled line removes a trade entirely: it names the trade (by result only when both costs are
     * EMPTY_SLOT) and disables the base item, not only some enchantments.
     */
    public static boolean isTradeDisabled(MerchantRecipe recipe, String disabledLine) {
        return disabledLineHits(recipe, disabledLine) && options(field(disabledLine, 2)).isEmpty();
    }

    /**
     * Applies a disabled line to a trade: strips the disabled enchantments (ALL, ENCHANT, ENCHANT:LEVEL or
     * ENCHANT:MIN-MAX; any of them) from its result.
     *
     * @return the same recipe when the line does not change it, a stripped copy, or null to remove the trade
     * (the base item is disabled, or an enchanted book is left without enchantments)
     */
    public static MerchantRecipe applyDisabledTrade(MerchantRecipe recipe, String disabledLine) {
        if (!disabledLineHits(recipe, disabledLine)) return recipe;
        List<String> entries = options(field(disabledLine, 2));
        // A line without enchant entries disables the base item, so the trade is removed.
        if (entries.isEmpty()) return null;

        ItemStack result = recipe.getResult().clone();
        ItemMeta meta = result.getItemMeta();
        boolean stripped = false;
        for (Map.Entry<Enchantment, Integer> enchant : enchants(result).entrySet()) {
            for (String option : entries) {
                String[] entry = enchantEntry(option);
                // The fallback is the enchantment's own level, so an entry without a level hits
                // any level. Example: "SHARPNESS" on Sharpness 3 reads as {3, 3}.
                int[] levels = range(entry[2], enchant.getValue());
                // ALL is tested first and matches every enchantment.
                if ((entry[0].equalsIgnoreCase("ALL") || enchant.getKey().equals(enchantment(entry[0])))
                        && enchant.getValue() >= levels[0] && enchant.getValue() <= levels[1]) {
                    if (meta instanceof EnchantmentStorageMeta book) book.removeStoredEnchant(enchant.getKey());
                    else meta.removeEnchant(enchant.getKey());
                    stripped = true;
                    // One matching entry is enough for an enchantment; the rest are skipped.
                    break;
                }
            }
        }
        if (!stripped) return recipe;
        // Only a book emptied of enchantments removes the trade; another item stripped of all its
        // enchantments stays on sale as the plain item.
        if (meta instanceof EnchantmentStorageMeta book && !book.hasStoredEnchants()) return null;
        result.setItemMeta(meta);

        // The copy keeps uses, max uses, experience and price multiplier; demand, special price
        // and ingredients are set after, and without setIngredients the copy would have no costs.
        MerchantRecipe changed = new MerchantRecipe(result, recipe.getUses(), recipe.getMaxUses(), recipe.hasExperienceReward(),
                recipe.getVillagerExperience(), recipe.getPriceMultiplier());
        changed.setDemand(recipe.getDemand());
        changed.setSpecialPrice(recipe.getSpecialPrice());
        changed.setIngredients(recipe.getIngredients());
        return changed;
    }

    /**
     * Applies a newly disabled line to the loaded merchants of a villager type (custom trades are left alone).
     */
    public static void hideDisabledTrade(String villager, String disabledLine) {
        String villagerKey = formatVillagerName(villager);
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerKey + ".Custom-Trades");
        for (World world : Bukkit.getWorlds()) {
            if (isWorldDisabled(world.getName())) continue;
            for (AbstractVillager merchant : world.getEntitiesByClass(AbstractVillager.class)) {
                // Compared with the config key form, so villagerKey has to be formatted as
                // getProfessionKey formats it.
                if (!getProfessionKey(merchant).equals(villagerKey)) continue;
                List<MerchantRecipe> recipes = new ArrayList<>();
                for (MerchantRecipe recipe : merchant.getRecipes()) {
                    // A trade found as a custom trade, by its id or its items, is kept unchanged.
                    MerchantRecipe kept = findCustomTrade(customTrades, ingredient(recipe, 0), ingredient(recipe, 1), recipe.getResult()) != null
                            ? recipe : applyDisabledTrade(recipe, disabledLine);
                    if (kept != null) recipes.add(kept);
                }
                // As in VillagerTradeListener, an empty recipe list is never applied to a merchant.
                if (!recipes.isEmpty()) merchant.setRecipes(recipes);
            }
        }
    }

    public static boolean hasCustomTrades(String villager) {
        return !TradeManager.Settings.getStringList("Villager-Trades." + formatVillagerName(villager) + ".Custom-Trades").isEmpty();
    }

    public static boolean hasDisabledTrades(String villager) {
        return !TradeManager.Settings.getStringList("Villager-Trades." + formatVillagerName(villager) + ".Disabled-Trades").isEmpty();
    }

    public static boolean hasVanillaTrades(String villager) {
        return !TradeManager.Settings.getStringList("Villager-Trade-Stock." + formatVillagerName(villager) + ".Overrides").isEmpty();
    }

    /**
     * Loads the vanilla overrides from their config file again, so edits made to the file are shown.
     */
    public static void loadVanillaTrades(String villager) {
        // The whole file is reloaded for every villager type.
        TradeManager.getPlugin().loadConfigFile(TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
    }

    /**
     * Nothing to prepare: the vanilla override editor reads and writes the config itself.
     */
    public static void beginVanillaTradeEdit(String villager) {
    }

    // Trade line fields (see TradeManager CUSTOM_TRADE_FIELDS / VANILLA_TRADE_FIELDS); a missing or bad field reads as 0 or its default.

    public static int getTradeChance(String line) {
        // Index 3 is the chance of a custom line and the minimum cost of a vanilla line; which
        // applies depends on the kind of line.
        return number(field(line, 3), 0);
    }

    public static int getMinimumCost(String line) {
        return number(field(line, 3), 0);
    }

    public static int getMaxStock(String line) {
        return number(field(line, 4), 0);
    }

    public static int getCooldownSeconds(String line) {
        return number(field(line, 5), 0);
    }

    public static String getLevel(String line) {
        return Objects.requireNonNullElse(field(line, 6), "NOVICE");
    }

    public static float getPriceMultiplier(String line) {
        // Index 6 is the level on a custom line and this multiplier on a vanilla line; a missing
        // or bad value reads as 0.
        return (float) decimal(field(line, 6));
    }

    public static int getExperience(String line) {
        return number(field(line, 7), 0);
    }

    public static int getPerPlayerLimit(String line) {
        return number(field(line, 8), 0);
    }

    public static int getRestockTimer(String line) {
        return number(field(line, 9), 0);
    }

    public static String getBiome(String line) {
        return Objects.requireNonNullElse(field(line, 10), "ALL");
    }

    public static String getWeather(String line) {
        return Objects.requireNonNullElse(field(line, 11), "ANY");
    }

    public static String getTimeOfDay(String line) {
        return Objects.requireNonNullElse(field(line, 12), "ANY");
    }

    public static int getPerPlayerMaxUses(String line) {
        return number(field(line, 13), 0);
    }

    public static int getPerPlayerMaxUsesTimer(String line) {
        return number(field(line, 14), 0);
    }

    public static String getCurrency(String line) {
        return Objects.requireNonNullElse(field(line, 15), "EMERALD");
    }

    public static String getOfferedCurrency(String line) {
        return Objects.requireNonNullElse(field(line, 16), "EMERALD");
    }

    /**
     * @return the config segment of a merchant: "Farmer", "Wandering-Trader", "Nitwit", or "Unemployed" for NONE
     */
    public static String getProfessionKey(Entity entity) {
        if (entity instanceof Villager villager) {
            // NONE gets "Unemployed" here, while getProfessionName gives "none".
            return villager.getProfession() == Villager.Profession.NONE ? "Unemployed" : formatVillagerName(villager.getProfession().name());
        }
        // Other merchants go by entity type: WANDERING_TRADER gives "Wandering-Trader".
        return formatVillagerName(entity.getType().name());
    }

    /**
     * @return the profession in lower case, "none" for an unemployed villager
     */
    public static String getProfessionName(Villager villager) {
        return villager.getProfession().name().toLowerCase(Locale.ROOT);
    }

    public static String getTradePermission(Villager.Profession profession) {
        return "trademanager.trade." + profession.name().toLowerCase(Locale.ROOT);
    }

    /**
     * @return a villager name as its config key: "FARMER" -> "Farmer", "WANDERING_TRADER" / "wandering trader" -> "Wandering-Trader"
     */
    public static String formatVillagerName(String villager) {
        return capitalize(villager, "-");
    }

    /**
     * @return a readable material name: IRON_SHOVEL -> "Iron Shovel"
     */
    public static String formatMaterialName(Material material) {
        return capitalize(material.name(), " ");
    }

    /**
     * @return the menu icon of a villager type: its job site block, a spawn egg, or a zombie head for ZOMBIE_VILLAGER
     */
    public static ItemStack getVillagerHead(String villager) {
        // Switching on the formatted name lets any spelling handled by formatVillagerName pick its
        // icon.
        return new ItemStack(switch (formatVillagerName(villager)) {
            case "Farmer" -> Material.COMPOSTER;
            case "Fisherman" -> Material.BARREL;
            case "Mason" -> Material.STONECUTTER;
            case "Librarian" -> Material.LECTERN;
            case "Armorer" -> Material.BLAST_FURNACE;
            case "Weaponsmith" -> Material.GRINDSTONE;
            case "Toolsmith" -> Material.SMITHING_TABLE;
            case "Cleric" -> Material.BREWING_STAND;
            case "Fletcher" -> Material.FLETCHING_TABLE;
            case "Leatherworker" -> Material.CAULDRON;
            case "Butcher" -> Material.SMOKER;
            case "Cartographer" -> Material.CARTOGRAPHY_TABLE;
            case "Shepherd" -> Material.LOOM;
            case "Wandering-Trader" -> Material.WANDERING_TRADER_SPAWN_EGG;
            case "Zombie-Villager" -> Material.ZOMBIE_HEAD;
            default -> Material.VILLAGER_SPAWN_EGG;
        });
    }

    /**
     * Names an item and sets its lore to the text, wrapped at the given width (colours carry over between lines).
     */
    public static void applyWrappedLore(ItemMeta meta, String title, String text, int width) {
        List<String> lore = new ArrayList<>();
        String line = ChatColor.GOLD.toString();
        for (String word : text.split(" ")) {
            // Colour codes don't count toward the width, and the first word of a line is always
            // kept even when it is longer than the width.
            if (!ChatColor.stripColor(line).isBlank() && ChatColor.stripColor(line + word).length() > width) {
                lore.add(line.trim());
                // The next lore line starts with the last colours, so "§6a §cb" broken after "a"
                // goes on in §6.
                line = ChatColor.getLastColors(line);
            }
            line += word + " ";
        }
        lore.add(line.trim());
        meta.setDisplayName(title);
        meta.setLore(lore);
    }

    public static boolean isWorldDisabled(String worldName) {
        return TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(worldName);
    }

    /**
     * @return whether the entity is a Shopkeepers shop (the plugin marks its entities with "shopkeeper" metadata)
     */
    public static boolean isShopkeeper(Entity entity) {
        return entity.hasMetadata("shopkeeper");
    }

    /**
     * @return whether the entity is another plugin's (a shopkeeper) and is left alone
     */
    public static boolean isExcludedEntity(Entity entity) {
        return isShopkeeper(entity);
    }

    /**
     * Resets a villager's trades: every recipe is restocked, its trade cooldowns end and the vanilla override
     * checks run again at the next interaction.
     */
    public static void resetTrades(Villager villager, long resetTime) {
        // Zero uses restocks every recipe.
        for (MerchantRecipe recipe : villager.getRecipes()) recipe.setUses(0);

        PersistentDataContainer data = villager.getPersistentDataContainer();
        // A copy of the keys is looped over so they can be removed along the way.
        for (NamespacedKey key : new ArrayList<>(data.getKeys())) {
            // Only the plugin's own namespace is touched, and only the cooldown and lastchecked
            // keys.
            if (key.getNamespace().equals(CUSTOM_TRADE_KEY.getNamespace())
                    && (key.getKey().startsWith("trademanager_tradecooldown_") || key.getKey().startsWith("lastchecked"))) {
                data.remove(key);
            }
        }
    }

    /**
     * Shows the merchant's current recipes to the player.
     */
    public static void refreshTrades(Player player, Merchant merchant) {
        player.updateInventory();
    }

    public static void sendMessage(Player player, String message) {
        player.sendMessage(PREFIX + message);
    }

    public static void sendError(Player player, String message) {
        sendMessage(player, ChatColor.RED + message);
    }

    public static void sendSuccess(Player player, String message) {
        sendMessage(player, ChatColor.GREEN + message);
    }

    public static void sendIncompleteTradeError(Player player) {
        sendError(player, "This trade is incomplete: it needs an item in the first and in the last slot.");
    }

    /**
     * The info line after a premium-only refusal.
     */
    public static void sendPremiumNotice(Player player) {
        sendMessage(player, ChatColor.GRAY + "Get " + ChatColor.AQUA + "TradeManager Plus" + ChatColor.GRAY + " to unlock the premium features.");
    }

    /**
     * The sound a refused trader hears.
     */
    public static void sendDenyFeedback(Player player) {
        playSound(player, Sound.ENTITY_VILLAGER_NO);
    }

    public static void playClickSound(Player player) {
        playSound(player, Sound.UI_BUTTON_CLICK);
    }

    public static void playToggleSound(Player player) {
        playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING);
    }

    public static void playFailSound(Player player) {
        playSound(player, Sound.BLOCK_NOTE_BLOCK_BASS);
    }

    /**
     * Gives items to a player; what does not fit is dropped at the player's feet.
     */
    public static void giveItems(Player player, ItemStack... items) {
        for (ItemStack item : items) {
            if (isAir(item)) continue;
            // addItem returns what did not fit; each rest is dropped at the player.
            for (ItemStack rest : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), rest);
            }
        }
    }

    /**
     * Gives back the items left in the three trade slots of an editor.
     */
    public static void returnItems(Player player, ItemStack cost1, ItemStack cost2, ItemStack result) {
        giveItems(player, cost1, cost2, result);
    }

    /**
     * Reads a duration: 20s, 30m, 1h, 1d or plain ticks.
     *
     * @return the duration in ticks
     * @throws IllegalArgumentException when the text is no positive duration
     */
    public static long parseDuration(String duration) {
        String text = duration == null ? "" : duration.trim().toLowerCase(Locale.ROOT);
        // The last character picks the unit. Example: "30m" is 30 * 1200 = 36000 ticks and "1d" is
        // 1728000; "100" is 100 ticks. Empty text reads as plain ticks and fails to parse.
        long unit = switch (text.isEmpty() ? ' ' : text.charAt(text.length() - 1)) {
            case 's' -> 20L;
            case 'm' -> 1200L;
            case 'h' -> 72000L;
            case 'd' -> 1728000L;
            default -> 1L;
        };
        try {
            // Zero, a negative count or an unknown suffix such as "5x" ends in the exception
            // below.
            long ticks = Long.parseLong(unit == 1L ? text : text.substring(0, text.length() - 1).trim()) * unit;
            if (ticks > 0) return ticks;
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException("Invalid duration: " + duration);
    }

    private static void playSound(Player player, Sound sound) {
        player.playSound(player.getLocation(), sound, 1f, 1f);
    }

    /**
     * The trade line items for the lookups, which take no checked exceptions: none when a codec value is unreadable.
     */
    private static ItemStack[] tradeItems(String line) {
        try {
            return parseTradeItems(line);
        } catch (IOException | ClassNotFoundException e) {
            // Three nulls match only a trade with two empty costs and no result, so an unreadable
            // line matches no real trade.
            return new ItemStack[3];
        }
    }

    /**
     * Whether a trade's items match a line's items; an EMPTY_SLOT (or missing) cost needs an empty slot.
     */
    private static boolean matches(ItemStack[] line, ItemStack in1, ItemStack in2, ItemStack out) {
        return slotMatches(in1, line[0]) && slotMatches(in2, line[1]) && itemsMatch(out, line[2]);
    }

    private static boolean slotMatches(ItemStack item, ItemStack configured) {
        // A null, air or BARRIER configured cost needs an empty trade slot.
        return isEmptySlot(configured) ? isAir(item) : itemsMatch(item, configured);
    }

    /**
     * Whether a disabled line names a trade: its result (the material alone when enchantments are listed) and its
     * costs, unless both costs are EMPTY_SLOT.
     */
    private static boolean disabledLineHits(MerchantRecipe recipe, String disabledLine) {
        ItemStack[] items = tradeItems(disabledLine);
        ItemStack out = recipe.getResult();
        // With enchant options the result is matched by material only, so the enchantments don't
        // have to be equal; the options decide what is stripped.
        boolean result = options(field(disabledLine, 2)).isEmpty()
                ? itemsMatch(out, items[2]) : items[2] != null && out.getType() == items[2].getType();
        boolean byResult = isEmptySlot(items[0]) && isEmptySlot(items[1]);
        // && binds tighter than ||: a result-only line hits any costs, otherwise both costs must
        // match.
        return result && (byResult || slotMatches(ingredient(recipe, 0), items[0]) && slotMatches(ingredient(recipe, 1), items[1]));
    }

    private static ItemStack ingredient(MerchantRecipe recipe, int index) {
        List<ItemStack> ingredients = recipe.getIngredients();
        // A recipe with one cost gives null for the second, which counts as an empty slot.
        return index < ingredients.size() ? ingredients.get(index) : null;
    }

    /**
     * @return the trimmed field of a trade line, or null when it is missing or blank
     */
    private static String field(String line, int index) {
        String[] fields = line == null ? new String[0] : line.split("->", -1);
        // A blank field reads as missing, so the getters' defaults apply.
        return index < fields.length && !fields[index].isBlank() ? fields[index].trim() : null;
    }

    /**
     * @return the {...} options of an item token: "amount=MIN-MAX" and the enchant entries ("enchants=" dropped)
     */
    private static List<String> options(String token) {
        List<String> options = new ArrayList<>();
        int open = token == null ? -1 : token.indexOf('{');
        int close = open < 0 ? -1 : token.lastIndexOf('}');
        // Without '{' both indices are -1 and nothing is read; the block runs from the first '{'
        // to the last '}'.
        if (close > open) {
            for (String option : token.substring(open + 1, close).split(",")) {
                String text = option.trim();
                // Only the first entry carries the prefix: "enchants=SHARPNESS:5,UNBREAKING:3"
                // gives "SHARPNESS:5" and "UNBREAKING:3".
                if (text.regionMatches(true, 0, "enchants=", 0, 9)) text = text.substring(9).trim();
                if (!text.isEmpty()) options.add(text);
            }
        }
        return options;
    }

    /**
     * @return an enchant entry ENCHANT(CHANCE):LEVEL as {ENCHANT, CHANCE or null, LEVEL or null}
     */
    private static String[] enchantEntry(String entry) {
        String name = entry;
        String chance = null;
        String level = null;
        // The first colon starts the level, so an enchant name can't carry a namespace.
        int colon = entry.indexOf(':');
        if (colon >= 0) {
            level = entry.substring(colon + 1).trim();
            name = entry.substring(0, colon);
        }
        int open = name.indexOf('(');
        int close = name.indexOf(')');
        if (open >= 0 && close > open) {
            chance = name.substring(open + 1, close).trim();
            name = name.substring(0, open);
        }
        return new String[]{name.trim(), chance, level};
    }

    /**
     * @return the enchantment of a 1.20.5+ key (POWER) or a Bukkit name (ARROW_DAMAGE), or null
     */
    private static Enchantment enchantment(String name) {
        if (name.isEmpty()) return null;
        // A key without a namespace reads as minecraft:; a name that is no valid key falls back to
        // the Bukkit name.
        NamespacedKey key = NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
        Enchantment enchantment = key == null ? null : Enchantment.getByKey(key);
        return enchantment != null ? enchantment : Enchantment.getByName(name.toUpperCase(Locale.ROOT));
    }

    private static void addEnchant(ItemMeta meta, Enchantment enchantment, int level) {
        // The level restriction is ignored, so levels above the enchantment's maximum are kept.
        if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(enchantment, level, true);
        else meta.addEnchant(enchantment, level, true);
    }

    /**
     * @return the enchantments of an item, the stored ones of an enchanted book
     */
    private static Map<Enchantment, Integer> enchants(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof EnchantmentStorageMeta book) return book.getStoredEnchants();
        return meta == null ? Map.of() : meta.getEnchants();
    }

    private static <T> T tag(ItemStack item, NamespacedKey key, PersistentDataType<?, T> type) {
        // hasItemMeta is checked first so an item without meta reads as untagged.
        return item == null || !item.hasItemMeta() ? null : item.getItemMeta().getPersistentDataContainer().get(key, type);
    }

    /**
     * @return "N" or "MIN-MAX" as {min, max}; a missing or bad bound reads as the fallback
     */
    private static int[] range(String text, int fallback) {
        // "2-4" gives {2, 4}, "5-3" gives {5, 5}, "3" gives {3, 3}. A leading '-' leaves the first
        // bound empty, so negative numbers read as the fallback.
        String[] bounds = text == null ? new String[]{""} : text.split("-", 2);
        int min = number(bounds[0], fallback);
        // max is never below min, so roll always has a bound of at least 1.
        return new int[]{min, Math.max(min, bounds.length > 1 ? number(bounds[1], min) : min)};
    }

    private static int roll(int[] range) {
        // Both bounds are inclusive.
        return range[0] + RANDOM.nextInt(range[1] - range[0] + 1);
    }

    private static int number(String text, int fallback) {
        if (text != null) {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }

    private static double decimal(String text) {
        if (text != null) {
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    private static String capitalize(String text, String separator) {
        List<String> words = new ArrayList<>();
        // Splits on whitespace, '_' and '-': "wandering trader" and "WANDERING_TRADER" both give
        // Wandering and Trader.
        for (String word : text.trim().split("[\\s_-]+")) {
            if (!word.isEmpty()) words.add(word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1).toLowerCase(Locale.ROOT));
        }
        return String.join(separator, words);
    }
}
