/*
 * Reacts to a player right-clicking a villager or wandering trader and rewrites that merchant's
 * recipe list before the trade window opens, using the per-profession Villager-Trade-Stock and
 * Villager-Trades configuration. The event handler runs a fixed pipeline: permission check,
 * custom-trade ingredient repair, currency refresh, enchanted-trade removal, override limits,
 * custom-only and disabled-trade filtering, trading-hour enforcement, substitution of ingredients
 * from the player's own items, and a final TradeUtils refresh. Several passes are rate-limited per
 * entity by millisecond timestamps kept in its persistent data container. Currency substitutions
 * found during a refresh are stored there too, under keys derived from each override line, so
 * later refreshes still recognise currencies that were already replaced. Override lines are
 * "->"-separated: the first three fields name input one, input two and the result, and EMPTY_SLOT
 * marks an unused input.
 */
package me.dalriria.tradeManager.villager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.cryptomorin.xseries.XMaterial;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.hooks.ShopkeeperHook;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registered as a Bukkit listener. Its only state is the audience adapter; every piece of trade
 * configuration is read from TradeManager.Settings on each click.
 */
public class VillagerTradeListener implements Listener {

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Adventure audience bridge that sendClosedMessage uses to show the closed-hours message in
     * the player's action bar.
     */
    private final BukkitAudiences audiences;

    private void noopTradeHook(String scope, ItemStack currency, ItemStack offered, ItemStack firstSlot) {
        if (!DEBUG_ENABLED) return;
    }

    public VillagerTradeListener(BukkitAudiences audiences) {
        this.audiences = audiences;
    }

    /**
     * Order matters here. Custom-trade ingredients are repaired before any other pass, so later
     * passes start from the configured ingredients. The trading-hour check runs after every
     * rewrite but before item substitution and the final refresh, so a closed merchant still has
     * its recipes rewritten but gets no refresh.
     */
    @EventHandler
    public void onPlayerRightClickEntity(PlayerInteractEntityEvent event) throws IOException, ClassNotFoundException {
        Entity entity = event.getRightClicked();
        Player player = event.getPlayer();

        // Shopkeeper entities are handed to the shopkeeper integration: the player's next merchant
        // packet is flagged to be ignored, and none of the rewriting below runs.
        if (TradeUtils.isShopkeeper(entity)) {
            ShopkeeperHook.ignoreNextShopkeeperMerchantPacket(player.getUniqueId());
            return;
        }

        // Any other entity type, and any merchant in a world listed as disabled, passes through
        // untouched.
        boolean isVillager = entity instanceof Villager;
        boolean isWanderingTrader = entity instanceof WanderingTrader;
        if (!isVillager && !isWanderingTrader) return;

        if (TradeUtils.isWorldDisabled(player.getWorld().getName())) return;

        // The profession key selects the per-profession configuration sections read by every pass
        // below.
        String profession = TradeUtils.getProfessionKey(entity);

        // Permission check for all villager/wandering trader merchants
        if (TradeUtils.featuresEnabled) {
            // All wandering traders share one permission node. Villagers need the per-profession
            // node from TradeUtils.getTradePermission, except unemployed villagers and nitwits,
            // which skip the check. A denial sends the configured message and deny feedback, then
            // cancels the event, which keeps the trade window from opening.
            if (isWanderingTrader) {
                if (!player.hasPermission("trademanager.trade.wandering_trader")) {
                    TradeUtils.sendMessage(player, TradeManager.Settings.getString(TradeManager.MessageSetting.NO_PERMISSION_TO_TRADE.getKey()));
                    TradeUtils.sendDenyFeedback(player);
                    event.setCancelled(true);
                    return;
                }
            } else {
                Villager villager = (Villager) entity;
                Villager.Profession prof = villager.getProfession();
                if (prof != null && prof != Villager.Profession.NONE && prof != Villager.Profession.NITWIT) {
                    String requiredPerm = TradeUtils.getTradePermission(prof);
                    if (!player.hasPermission(requiredPerm)) {
                        TradeUtils.sendMessage(player, TradeManager.Settings.getString(TradeManager.MessageSetting.NO_PERMISSION_TO_TRADE.getKey()));
                        TradeUtils.sendDenyFeedback(player);
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }

        // Runs regardless of featuresEnabled, so custom trades get their configured ingredients
        // back even when other features are off.
        repairCustomTradeIngredients(entity, profession);

        // Currency refresh and enchanted-trade removal need features enabled.
        // applyVanillaOverrides still applies max stock when features are off, but it skips its
        // pricing changes.
        if (TradeUtils.featuresEnabled) {
            refreshVillagerStock(entity, profession);
            removeVanillaEnchantments(entity, profession);
        }
        applyVanillaOverrides(entity, profession);

        // Custom-only display can come from the global setting or from the profession's own flag;
        // either one is enough.
        if (isOnlyDisplayCustom(profession)) {
            removeNonCustomTrades(entity, profession);
        }

        // Disabled trades are stripped only when the display-disabled-items setting is off;
        // otherwise they stay visible.
        if (!TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
            removeDisabledTrades(entity, profession);
        }
        // enforceTradingHours reports a closed merchant only by cancelling the event. The
        // cancellation is checked here so the handler stops before item substitution and the
        // refresh.
        if (TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())) {
            enforceTradingHours(event, entity, player, isVillager);
            if (event.isCancelled()) return;
        }

        replaceWithEcoItems(player, entity, profession);

        // The cast holds because only villagers and wandering traders reach this point, and both
        // are Bukkit merchants.
        TradeUtils.refreshTrades(player, (Merchant) entity);
    }

    /**
     * Rewrites the recipes to use the currencies named by the profession's override lines. It
     * swaps the first ingredient for a line's currency and, for global-line matches, swaps an
     * emerald result for the line's offered currency. It runs when the override signature differs
     * from the stored one, when the timestamp is freshly created, or when the buffer has elapsed;
     * otherwise it returns without changing anything.
     */
    private void refreshVillagerStock(Entity entity, String profession) throws IOException, ClassNotFoundException {
        // Two keys on the entity hold the millisecond time of the last refresh and the signature
        // of the override list used for it.
        NamespacedKey timeKey = new NamespacedKey(TradeManager.getPlugin(), "lastCheckedCurrency");
        NamespacedKey sigKey = new NamespacedKey(TradeManager.getPlugin(), "lastCheckedCurrencySignature");
        PersistentDataContainer pdc = entity.getPersistentDataContainer();

        List<String> overrides = TradeManager.Settings.getStringList("Villager-Trade-Stock." + profession + ".Overrides");
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");

        // Build a configuration signature (hash) and compare to stored PDC signature.
        // If it changes, the recipes are refreshed without waiting for the buffer.
        String joined = String.join("\n", overrides).toLowerCase(java.util.Locale.ROOT);
        // The signature is the hex hash of the override lines joined with newlines and
        // lower-cased. A change only in letter case therefore does not count as a change, while
        // reordering lines normally produces a new signature.
        String signature = Integer.toHexString(joined.hashCode());
        String previousSignature = pdc.get(sigKey, PersistentDataType.STRING);
        boolean signatureChanged = !signature.equals(previousSignature);

        long now = System.currentTimeMillis();
        // The buffer setting is in seconds. For example, 300 becomes 300000 ms, so a villager
        // refreshed 120000 ms ago is skipped unless the signature changed.
        long buffer = TradeManager.Settings.getInt(TradeManager.GlobalDefaultSetting.VILLAGER_SETTINGS_VANILLA_OVERRIDE_BUFFER.getKey()) * 1000L;

        // Check last-check timestamp against the configured buffer
        Long lastCheck = null;
        boolean timestampWasInitialized = false;
        // A legacy integer timestamp is migrated to LONG in place. A key holding some other type,
        // or no key at all, is written with the current time and marks the timestamp as freshly
        // initialized, which forces this refresh to run.
        if (pdc.has(timeKey, PersistentDataType.LONG)) {
            lastCheck = pdc.get(timeKey, PersistentDataType.LONG);
        } else if (pdc.has(timeKey, PersistentDataType.INTEGER)) {
            lastCheck = (long) pdc.get(timeKey, PersistentDataType.INTEGER);
            pdc.remove(timeKey);
            pdc.set(timeKey, PersistentDataType.LONG, lastCheck);
        } else if (pdc.getKeys().contains(timeKey)) {
            pdc.remove(timeKey);
            pdc.set(timeKey, PersistentDataType.LONG, now);
            timestampWasInitialized = true;
            lastCheck = now;
        } else {
            pdc.set(timeKey, PersistentDataType.LONG, now);
            timestampWasInitialized = true;
            lastCheck = now;
        }

        // A freshly initialized timestamp bypasses the buffer, so a merchant with no prior record
        // is refreshed on its first click.
        if (!signatureChanged && !timestampWasInitialized && lastCheck != null && now - lastCheck < buffer) {
            return;
        }

        // Time and signature are stored before the recipes are rebuilt. An exception further down
        // therefore still counts as a refresh until the buffer runs out.
        pdc.set(timeKey, PersistentDataType.LONG, now);
        pdc.set(sigKey, PersistentDataType.STRING, signature);

        List<MerchantRecipe> originalRecipes = getRecipesCopy(entity);
        List<MerchantRecipe> newRecipes = new ArrayList<>();
        // A null material here simply turns every emerald test below false.
        Material emeraldType = XMaterial.EMERALD.parseMaterial();

        // Identify the default currency used for global settings (emerald override)
        String globalOptionLine = findFirstGlobalLine(overrides);
        // The global line's currency becomes emeraldReplacement, and any offered currency stored
        // earlier under that line's hash becomes globalOfferedReplacement. Both let a recipe
        // converted by an earlier refresh still be recognised as currency. Parse failures leave
        // them null.
        ItemStack emeraldReplacement = null;
        ItemStack globalOfferedReplacement = null;
        if (globalOptionLine != null) {
            try {
                emeraldReplacement = TradeUtils.parseItem(TradeUtils.getCurrency(globalOptionLine));
                String[] gParts = globalOptionLine.split("->", -1);
                if (gParts.length >= 3) {
                    String globalOption = gParts[0] + "->" + gParts[1] + "->" + gParts[2];
                    String globalLineHash = Integer.toHexString(globalOption.toLowerCase(java.util.Locale.ROOT).hashCode());
                    // Key is currency_ followed by the hex hash of the lower-cased first three
                    // fields, the same scheme used for each line further down.
                    NamespacedKey globalOfferedHashKey = new NamespacedKey(TradeManager.getPlugin(), "currency_" + globalLineHash);
                    String globalOfferedReplacementStr = pdc.get(globalOfferedHashKey, PersistentDataType.STRING);
                    if (globalOfferedReplacementStr != null) {
                        globalOfferedReplacement = TradeUtils.parseItem(globalOfferedReplacementStr);
                    }
                }
            } catch (Exception ignored) {
                // ignore
            }
        }
        // Track per-line currency replacements and offered replacements for persisting later
        Map<NamespacedKey, String> currencyReplacementsUpdates = new HashMap<>();
        // Stored values are collected during the loop and written to the container only after the
        // new recipes are applied.
        Map<NamespacedKey, String> offeredReplacementsUpdates = new HashMap<>();
        // Each recipe is rebuilt into newRecipes. Recipes without a result, and configured custom
        // trades, are carried over as they are.
        for (MerchantRecipe recipe : originalRecipes) {
            List<ItemStack> ingredients = recipe.getIngredients();
            // Missing ingredients become null inputs, so recipes with zero or one ingredient are
            // handled.
            ItemStack input1 = ingredients.isEmpty() ? null : ingredients.get(0);
            ItemStack input2 = ingredients.size() > 1 ? ingredients.get(1) : null;
            ItemStack output = recipe.getResult();

            if (output == null) {
                newRecipes.add(recipe);
                continue;
            }
            if (isCustomTrade(customTrades, input1, input2, output)) {
                newRecipes.add(recipe);
                continue;
            }

            // Exact matches: empty-ingredient lines by result, other lines by ingredients and result
            String matchedOption = null;
            String globalEmptyLineByResult = null;
            // Pass one, exact matching. Global lines are only remembered. An empty-ingredient line
            // matches on its result alone. Any other line needs its first input to match the
            // recipe's first ingredient, and its second input to match too when the line names
            // one. A line whose first input is EMPTY_SLOT but whose second is not can never match
            // here, because a null first input fails the test.
            for (String option : overrides) {
                String[] parts = option.split("->", -1);
                if (parts.length < 3) continue;
                boolean isGlobalLine = isGlobalSettingsEntry(option);
                boolean isEmptyIngredients = isEmptyIngredientLine(option);
                if (isGlobalLine) {
                    if (globalEmptyLineByResult == null) globalEmptyLineByResult = option;
                    continue;
                }
                ItemStack overrideInput1 = parts[0].equalsIgnoreCase("EMPTY_SLOT") ? null : TradeUtils.parseItem(parts[0]);
                ItemStack overrideInput2 = parts[1].equalsIgnoreCase("EMPTY_SLOT") ? null : TradeUtils.parseItem(parts[1]);
                ItemStack overrideOutput = TradeUtils.parseItem(parts[2]);
                boolean outputMatchesOption = overrideOutput != null && TradeUtils.itemsMatch(output, overrideOutput);
                if (isEmptyIngredients) {
                    if (outputMatchesOption) {
                        matchedOption = option;
                        break;
                    }
                    continue;
                }
                boolean inputsMatchOption = true;
                if (input1 != null && overrideInput1 != null)
                    inputsMatchOption = TradeUtils.itemsMatch(input1, overrideInput1);
                else inputsMatchOption = false;
                if (overrideInput2 != null) {
                    inputsMatchOption = inputsMatchOption && (input2 != null && TradeUtils.itemsMatch(input2, overrideInput2));
                }
                if (inputsMatchOption && outputMatchesOption) {
                    matchedOption = option;
                    break;
                }
            }
            // Pass two, currency-aware matching for recipes whose ingredients were already
            // converted. A line whose first input is emerald also accepts any recognised currency
            // as the recipe's first ingredient, but the recipe's result must then look like
            // currency or equal the line's result. The first such line wins; failing that, the
            // first empty-ingredient line matching by result, then the first global line.
            if (matchedOption == null) {
                // No exact match: prefer a line matched through its currencies, then an empty-ingredient line, then the global line
                String currencyMatch = null;
                String emptyIngredientMatch = null;
                String firstGlobalLine = null;
                for (String option2 : overrides) {
                    String[] p = option2.split("->", -1);
                    if (p.length < 3) continue;
                    boolean isGlobalLine = isGlobalSettingsEntry(option2);
                    boolean isEmptyIngredients = isEmptyIngredientLine(option2);
                    if (isGlobalLine) {
                        if (firstGlobalLine == null) firstGlobalLine = option2;
                        continue;
                    }
                    ItemStack overrideInput1 = p[0].equalsIgnoreCase("EMPTY_SLOT") ? null : TradeUtils.parseItem(p[0]);
                    ItemStack overrideInput2 = p[1].equalsIgnoreCase("EMPTY_SLOT") ? null : TradeUtils.parseItem(p[1]);
                    ItemStack outO = TradeUtils.parseItem(p[2]);
                    ItemStack optCur = TradeUtils.parseItem(TradeUtils.getCurrency(option2));
                    ItemStack optOffered = TradeUtils.parseItem(TradeUtils.getOfferedCurrency(option2));
                    // Stored currencies are looked up by line hash first and by result material
                    // name second, so a value stored under either scheme is found.
                    String lineHash = Integer.toHexString((p[0] + "->" + p[1] + "->" + p[2]).toLowerCase(Locale.ROOT).hashCode());
                    String resultName = outO != null ? outO.getType().name() : output.getType().name();
                    NamespacedKey currKey = new NamespacedKey(TradeManager.getPlugin(), "currency_" + lineHash);
                    NamespacedKey offeredKey = new NamespacedKey(TradeManager.getPlugin(), "offered_currency_" + lineHash);
                    NamespacedKey currKeyByRes = new NamespacedKey(TradeManager.getPlugin(), "currency_" + resultName);
                    NamespacedKey offeredKeyByRes = new NamespacedKey(TradeManager.getPlugin(), "offered_currency_" + resultName);
                    String persistedCurr = pdc.get(currKey, PersistentDataType.STRING);
                    if (persistedCurr == null) persistedCurr = pdc.get(currKeyByRes, PersistentDataType.STRING);
                    String persistedOffered = pdc.get(offeredKey, PersistentDataType.STRING);
                    if (persistedOffered == null) persistedOffered = pdc.get(offeredKeyByRes, PersistentDataType.STRING);
                    ItemStack persistedCurrItem = persistedCurr != null ? TradeUtils.parseItem(persistedCurr) : null;
                    ItemStack persistedOfferedItem = persistedOffered != null ? TradeUtils.parseItem(persistedOffered) : null;
                    // A first ingredient counts as currency when it is emerald, the line's
                    // currency, the line's stored currency, or the global currency or global
                    // offered currency.
                    boolean inputIsCurrency = input1 != null && (emeraldType != null && input1.getType() == emeraldType
                            || optCur != null && input1.isSimilar(optCur)
                            || persistedCurrItem != null && input1.isSimilar(persistedCurrItem)
                            || emeraldReplacement != null && input1.isSimilar(emeraldReplacement)
                            || globalOfferedReplacement != null && input1.isSimilar(globalOfferedReplacement));
                    // The result counts as currency when it is emerald, equals the line's own
                    // result, or equals the line's offered or stored offered currency. Example: a
                    // line EMERALD->EMPTY_SLOT->BREAD still matches a recipe whose ingredient was
                    // already changed to that line's currency item, because the ingredient is
                    // recognised and BREAD equals the line's result.
                    boolean outputIsCurrency = emeraldType != null && output.getType() == emeraldType
                            || outO != null && output.isSimilar(outO)
                            || optOffered != null && output.isSimilar(optOffered)
                            || persistedOfferedItem != null && output.isSimilar(persistedOfferedItem);
                    if (isEmptyIngredients) {
                        if (outO != null && TradeUtils.itemsMatch(output, outO) && emptyIngredientMatch == null) {
                            emptyIngredientMatch = option2;
                        }
                        continue;
                    }
                    boolean lineInputIsEmerald = overrideInput1 != null && emeraldType != null && overrideInput1.getType() == emeraldType;
                    boolean input1Matches = input1 != null && overrideInput1 != null
                            && (TradeUtils.itemsMatch(input1, overrideInput1) || lineInputIsEmerald && inputIsCurrency);
                    boolean input2Matches = true;
                    if (overrideInput2 != null) {
                        input2Matches = input2 != null && TradeUtils.itemsMatch(input2, overrideInput2);
                    }
                    if (input1Matches && input2Matches && outO != null && outputIsCurrency) {
                        currencyMatch = option2;
                        break;
                    }
                }
                if (currencyMatch != null) matchedOption = currencyMatch;
                else if (emptyIngredientMatch != null) matchedOption = emptyIngredientMatch;
                else matchedOption = firstGlobalLine;
            }

            // fallback to first generic global line as final fallback
            if (matchedOption == null && globalEmptyLineByResult != null) matchedOption = globalEmptyLineByResult;

            // Build the new recipe ingredients/results
            List<ItemStack> updatedIngredients = new ArrayList<>();
            // The result defaults to a clone of the original and changes only in the global-line
            // case below.
            ItemStack updatedResult = output.clone();

            // Stored replacements for the matched line are read with the same hash-then-material
            // order as pass two.
            if (matchedOption != null) {
                String[] parts = matchedOption.split("->", -1);
                boolean isGlobalMatched = isGlobalSettingsEntry(matchedOption);
                boolean isEmptyIngredientMatched = isEmptyIngredientLine(matchedOption);
                ItemStack overrideOutput = parts.length >= 3 ? TradeUtils.parseItem(parts[2]) : null;
                String currencyChanger = TradeUtils.getCurrency(matchedOption);
                ItemStack currencyReplacement = TradeUtils.parseItem(currencyChanger);

                // Compute the per-line hash
                ItemStack currentOffered = TradeUtils.parseItem(TradeUtils.getOfferedCurrency(matchedOption));
                // Both passes skip lines with fewer than three fields, so indexing parts[2] here
                // stays in range.
                String currentOption = parts[0] + "->" + parts[1] + "->" + parts[2];
                String lineHashString = Integer.toHexString(currentOption.toLowerCase(java.util.Locale.ROOT).hashCode());
                String persistKey = overrideOutput != null ? overrideOutput.getType().name() : output.getType().name();

                // Prefer line-specific persisted replacements
                NamespacedKey currPdcKey = new NamespacedKey(TradeManager.getPlugin(), "currency_" + lineHashString);
                NamespacedKey offeredPdcKey = new NamespacedKey(TradeManager.getPlugin(), "offered_currency_" + lineHashString);
                NamespacedKey currPdcKeyByRes = new NamespacedKey(TradeManager.getPlugin(), "currency_" + persistKey);
                NamespacedKey offeredPdcKeyByRes = new NamespacedKey(TradeManager.getPlugin(), "offered_currency_" + persistKey);
                String persistedCurrRep = pdc.get(currPdcKey, PersistentDataType.STRING);
                if (persistedCurrRep == null) persistedCurrRep = pdc.get(currPdcKeyByRes, PersistentDataType.STRING);
                String persistedOfferedRep = pdc.get(offeredPdcKey, PersistentDataType.STRING);
                if (persistedOfferedRep == null) persistedOfferedRep = pdc.get(offeredPdcKeyByRes, PersistentDataType.STRING);
                ItemStack currencyReplacementOption = persistedCurrRep != null ? TradeUtils.parseItem(persistedCurrRep) : null;
                ItemStack offeredReplacementOption = persistedOfferedRep != null ? TradeUtils.parseItem(persistedOfferedRep) : null;

                // Replace the first ingredient with the line's currency when it holds a default or known currency
                boolean currencyUsed = false;
                // The first ingredient is swapped for the line's currency in these cases: the
                // match came from an empty-ingredient line; the ingredient is emerald; it already
                // equals the line's currency or stored currency; or the line's own first input is
                // emerald and the ingredient equals the global currency or global offered
                // currency. The amount is kept, so 12 emeralds become 12 of the currency item.
                if (currencyReplacement != null && input1 != null) {
                    boolean isInputEmerald = emeraldType != null && input1.getType() == emeraldType;
                    boolean matchesCurrency = input1.isSimilar(currencyReplacement);
                    boolean matchesPersisted = currencyReplacementOption != null && input1.isSimilar(currencyReplacementOption);
                    boolean matchesGlobal = emeraldReplacement != null && input1.isSimilar(emeraldReplacement);
                    boolean matchesGlobalOffered = globalOfferedReplacement != null && input1.isSimilar(globalOfferedReplacement);
                    boolean lineInputIsEmerald = false;
                    if (!isGlobalMatched && parts.length >= 1 && !parts[0].equalsIgnoreCase("EMPTY_SLOT")) {
                        try {
                            ItemStack lineInput = TradeUtils.parseItem(parts[0]);
                            lineInputIsEmerald = lineInput != null && emeraldType != null && lineInput.getType() == emeraldType;
                        } catch (Exception ignored) {
                        }
                    }
                    boolean shouldReplace = isEmptyIngredientMatched || isInputEmerald || matchesCurrency || matchesPersisted
                            || lineInputIsEmerald && (matchesGlobal || matchesGlobalOffered);
                    if (shouldReplace) {
                        // clone to copy metadata and only change amount
                        ItemStack curNewInput = currencyReplacement.clone();
                        curNewInput.setAmount(input1.getAmount());
                        updatedIngredients.add(curNewInput);
                        currencyUsed = true;
                        // Recorded only under the line-hash key, never under the material-name
                        // key.
                        currencyReplacementsUpdates.put(currPdcKey, TradeUtils.serializeItem(currencyReplacement));
                    }
                }
                // Untouched ingredients are cloned so the new recipe holds its own ItemStack
                // instances.
                if (!currencyUsed && input1 != null) updatedIngredients.add(input1.clone());
                if (input2 != null) updatedIngredients.add(input2.clone());

                // Replace only emerald/default currency as the trade's output. Preserve non-currency outputs (diamonds, swords).
                if (isGlobalMatched && currentOffered != null) {
                    // Only a global-line match that has an offered currency can change the result.
                    // It does so only when the result is emerald or already the offered or stored
                    // offered currency, and it keeps the amount, so a trade paying 3 emeralds then
                    // pays 3 of the offered item.
                    boolean isOutputEmerald = emeraldType != null && output.getType() == emeraldType;
                    boolean inOutputDefaultMatches = output.isSimilar(currentOffered) || (offeredReplacementOption != null && output.isSimilar(offeredReplacementOption));
                    if (isOutputEmerald || inOutputDefaultMatches) {
                        ItemStack curOfferedNew = currentOffered.clone();
                        curOfferedNew.setAmount(output.getAmount());
                        updatedResult = curOfferedNew;
                        offeredReplacementsUpdates.put(offeredPdcKey, TradeUtils.serializeItem(currentOffered));
                    }
                }
                // Note: when matchedOption is a non-global match, do NOT change the recipe's result.
            } else {
                // no matched option: just keep ingredients
                if (input1 != null) updatedIngredients.add(input1.clone());
                if (input2 != null) updatedIngredients.add(input2.clone());
            }

            // A recipe left with no ingredients is given a single emerald, and a warning naming
            // its result type is logged.
            if (updatedIngredients.isEmpty()) {
                updatedIngredients.add(new ItemStack(Objects.requireNonNull(XMaterial.EMERALD.parseMaterial())));
                TradeManager.getPlugin().getLogger().warning("Added default emerald ingredient for trade with result: " + output.getType());
            }

            // Uses, max uses, experience reward, villager experience, price multiplier, demand and
            // special price are all copied, so only ingredients and result can differ from the old
            // recipe.
            MerchantRecipe newRecipe = new MerchantRecipe(updatedResult, recipe.getMaxUses());
            newRecipe.setUses(recipe.getUses());
            newRecipe.setExperienceReward(recipe.hasExperienceReward());
            newRecipe.setVillagerExperience(recipe.getVillagerExperience());
            newRecipe.setPriceMultiplier(recipe.getPriceMultiplier());
            newRecipe.setDemand(recipe.getDemand());
            newRecipe.setSpecialPrice(recipe.getSpecialPrice());
            newRecipe.setIngredients(updatedIngredients);

            newRecipes.add(newRecipe);
        }

        // updateMerchantRecipes also ignores an empty list. The stored replacements below are
        // written either way.
        if (!newRecipes.isEmpty()) updateMerchantRecipes(entity, newRecipes);

        // Persist any currency/offered replacements found or computed during this refresh so they will be applied immediately
        for (Map.Entry<NamespacedKey, String> entry : currencyReplacementsUpdates.entrySet()) {
            pdc.set(entry.getKey(), PersistentDataType.STRING, entry.getValue());
        }
        for (Map.Entry<NamespacedKey, String> entry : offeredReplacementsUpdates.entrySet()) {
            pdc.set(entry.getKey(), PersistentDataType.STRING, entry.getValue());
        }
    }

    /**
     * Delegates to the static line test so instance and static callers share one definition.
     */
    private boolean isGlobalSettingsEntry(String option) {
        return isGlobalSettingsLine(option);
    }

    /**
     * True for a line with two EMPTY_SLOT inputs that is not the global-settings line, such as
     * EMPTY_SLOT->EMPTY_SLOT->BREAD; such lines match recipes by result alone. Null, blank and
     * short lines give false.
     */
    private boolean isEmptyIngredientLine(String option) {
        if (option == null || option.trim().isEmpty()) return false;
        String[] parts = option.split("->", -1);
        if (parts.length < 3) return false;
        String in0 = parts[0].trim();
        String in1 = parts[1].trim();
        if (!in0.equalsIgnoreCase("EMPTY_SLOT") || !in1.equalsIgnoreCase("EMPTY_SLOT")) return false;
        if (isGlobalSettingsEntry(option)) return false;
        return true;
    }

    /**
     * If vanilla enchantment removal is enabled, remove any vanilla trades that include enchanted items.
     */
    private void removeVanillaEnchantments(Entity entity, String profession) {
        // Wandering traders have no cooldown and are checked on every click.
        if (!(entity instanceof Merchant)) return;

        // cooldown for villagers to avoid running too often
        if (entity instanceof Villager villager) {
            // Villagers use a separate timestamp key with the same buffer. A missing key is set to
            // now but leaves lastCheck null, so that click still runs. A legacy integer value is
            // migrated to LONG. A key of another type is reset to now, which blocks this click
            // whenever the buffer is positive.
            NamespacedKey lastCheckKey = new NamespacedKey(TradeManager.getPlugin(), "lastCheckedEnchantLevels");
            PersistentDataContainer pdc = villager.getPersistentDataContainer();
            long now = System.currentTimeMillis();
            long buffer = TradeManager.Settings.getInt(TradeManager.GlobalDefaultSetting.VILLAGER_SETTINGS_VANILLA_OVERRIDE_BUFFER.getKey()) * 1000L;
            Long lastCheck = null;
            boolean longTag = pdc.has(lastCheckKey, PersistentDataType.LONG);
            boolean intTag = pdc.has(lastCheckKey, PersistentDataType.INTEGER);
            boolean keyExists = pdc.getKeys().contains(lastCheckKey);
            if (longTag) lastCheck = pdc.get(lastCheckKey, PersistentDataType.LONG);
            else if (intTag) {
                int legacy = pdc.get(lastCheckKey, PersistentDataType.INTEGER);
                lastCheck = (long) legacy;
                pdc.remove(lastCheckKey);
                pdc.set(lastCheckKey, PersistentDataType.LONG, lastCheck);
            } else if (keyExists) {
                pdc.remove(lastCheckKey);
                pdc.set(lastCheckKey, PersistentDataType.LONG, now);
                lastCheck = now;
            } else {
                pdc.set(lastCheckKey, PersistentDataType.LONG, now);
            }
            if (lastCheck != null && (now - lastCheck) < buffer) {
                return;
            }
            // The timestamp is refreshed before the profession setting is read, so the cooldown
            // starts even when removal is switched off.
            pdc.set(lastCheckKey, PersistentDataType.LONG, now);
        }

        String formattedProf = profession;
        String settingKey = "Villager-Trade-Stock." + formattedProf + ".Remove-Vanilla-Enchantments";
        // Removal is opt-in per profession through Remove-Vanilla-Enchantments.
        if (!TradeManager.Settings.getBoolean(settingKey)) return;

        // fetch custom trades to ensure we don't remove any
        String customKey = "Villager-Trades." + formattedProf + ".Custom-Trades";
        List<String> customTrades = TradeManager.Settings.getStringList(customKey);

        Merchant merchant = (Merchant) entity;
        List<MerchantRecipe> recipes = merchant.getRecipes();
        List<MerchantRecipe> cleaned = new ArrayList<>();
        // Custom trades survive. Any other recipe is dropped when an ingredient or its result
        // carries enchantments or is an enchanted book; the book test also catches books whose
        // enchantments are stored rather than applied.
        for (MerchantRecipe r : recipes) {
            ItemStack in1 = r.getIngredients().get(0);
            ItemStack in2 = r.getIngredients().size() > 1 ? r.getIngredients().get(1) : null;
            ItemStack out = r.getResult();

            // If the recipe matches any custom recipe, do not remove it regardless enchantments
            if (isCustomTrade(customTrades, in1, in2, out)) {
                cleaned.add(r);
                continue;
            }
            // If any item is enchanted or an ENCHANTED_BOOK, skip this recipe
            boolean hasEnchant = false;
            if (in1 != null && in1.getItemMeta() != null && in1.getItemMeta().hasEnchants()) hasEnchant = true;
            if (!hasEnchant && in2 != null && in2.getItemMeta() != null && in2.getItemMeta().hasEnchants()) hasEnchant = true;
            if (!hasEnchant && out != null && out.getItemMeta() != null && out.getItemMeta().hasEnchants()) hasEnchant = true;
            if (!hasEnchant && in1 != null && XMaterial.matchXMaterial(in1) == XMaterial.ENCHANTED_BOOK) hasEnchant = true;
            if (!hasEnchant && in2 != null && XMaterial.matchXMaterial(in2) == XMaterial.ENCHANTED_BOOK) hasEnchant = true;
            if (!hasEnchant && out != null && XMaterial.matchXMaterial(out) == XMaterial.ENCHANTED_BOOK) hasEnchant = true;

            if (!hasEnchant) cleaned.add(r);
        }
        // The filtered list is set directly, without the empty-list guard of
        // updateMerchantRecipes, so removing every recipe leaves the merchant with none.
        merchant.setRecipes(cleaned);

    }

    /**
     * Apply the override line matching each vanilla trade:
     * - Update recipe maxUses from the line (else use default maxstock setting).
     * - Raise the price to the line's minimum, update priceMultiplier and villagerExperience.
     * Note: only applies to VANILLA candidates; custom trades are untouched.
     */
    private void applyVanillaOverrides(Entity entity, String profession) {
        if (!(entity instanceof Merchant)) return;

        // Rate limiter per villager
        if (entity instanceof Villager villager) {
            // Villagers only: a missing timestamp lets the run proceed, and the current time is
            // stored before any recipe is touched.
            NamespacedKey lastCheckKey = new NamespacedKey(TradeManager.getPlugin(), "lastCheckedVanillaSettingsTimestamp");
            PersistentDataContainer pdc = villager.getPersistentDataContainer();
            long now = System.currentTimeMillis();
            long buffer = TradeManager.Settings.getInt(TradeManager.GlobalDefaultSetting.VILLAGER_SETTINGS_VANILLA_OVERRIDE_BUFFER.getKey()) * 1000L;

            Long lastCheck = pdc.get(lastCheckKey, PersistentDataType.LONG);
            if (lastCheck != null && (now - lastCheck) < buffer) {
                return; // Checked recently
            }
            pdc.set(lastCheckKey, PersistentDataType.LONG, now);
        }
        String formattedProf = profession;
        List<String> overrides = TradeManager.Settings.getStringList("Villager-Trade-Stock." + formattedProf + ".Overrides");
        // Retrieve defined custom trades so we don't touch them
        String customKey = "Villager-Trades." + formattedProf + ".Custom-Trades";
        List<String> customTrades = TradeManager.Settings.getStringList(customKey);
        Merchant merchant = (Merchant) entity;
        // Max uses for recipes that no override line reaches; a value of zero or less leaves them
        // alone.
        int defaultMax = TradeManager.Settings.getInt(TradeManager.GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_MAXSTOCK.getKey());
        // The copied list holds the same recipe objects, so the setters below change them in place
        // and setRecipes writes the list back.
        List<MerchantRecipe> current = new ArrayList<>(merchant.getRecipes());

        for (MerchantRecipe r : current) {
            // Recipes without ingredients are skipped entirely.
            if (r.getIngredients().isEmpty()) continue;
            ItemStack in1 = r.getIngredients().get(0);
            ItemStack in2 = r.getIngredients().size() > 1 ? r.getIngredients().get(1) : null;
            ItemStack out = r.getResult();
            // Skip custom trades
            if (isCustomTrade(customTrades, in1, in2, out)) continue;

            // Lookup order: a full ingredient and result match, then the result alone with no
            // ingredients, then the global line.
            String matchedOption = TradeUtils.findOverride(overrides, in1, in2, out);
            if (matchedOption == null) matchedOption = TradeUtils.findOverride(overrides, null, null, out);
            if (matchedOption == null) matchedOption = findFirstGlobalLine(overrides);
            // If no match found, apply default maxstock from settings and continue
            if (matchedOption == null) {
                // Example: with a default of 12, a recipe allowing 16 uses is set to 12, and one
                // allowing 5 is raised to 12.
                if (defaultMax > 0 && r.getMaxUses() != defaultMax) r.setMaxUses(defaultMax);
                continue;
            }

            // Max stock from the line applies whether or not features are enabled. The pricing,
            // multiplier and experience changes after the featuresEnabled check do not.
            int vMax = TradeUtils.getMaxStock(matchedOption);
            if (vMax > 0 && r.getMaxUses() != vMax) r.setMaxUses(vMax);

            if (!TradeUtils.featuresEnabled) continue;

            // Minimum cost: the first ingredient is raised to at least stockAmount. The special
            // price is then lifted when base cost plus special price plus rounded demand times
            // multiplier is still below stockAmount. Example: minimum 10, ingredient 6, special
            // price -3, demand 4, multiplier 0.05. The ingredient becomes 10, demand rounds to 0,
            // and 10 - 3 + 0 = 7 is below 10, so the special price becomes 10 - 10 - 0 = 0.
            int stockAmount = TradeUtils.getMinimumCost(matchedOption);
            if (stockAmount > 0) {
                ItemStack first = in1.clone();
                if (first.getAmount() < stockAmount) {
                    first.setAmount(stockAmount);
                    List<ItemStack> newIngredients = new ArrayList<>(r.getIngredients());
                    newIngredients.set(0, first);
                    r.setIngredients(newIngredients);
                    in1 = first;
                }
                int ingredientCost = in1.getAmount();
                int specialPrice = r.getSpecialPrice();

                int demand = Math.max(0, Math.round(r.getDemand() * r.getPriceMultiplier()));

                int currentStock = Math.max(1, ingredientCost + specialPrice + demand);

                if (currentStock < stockAmount) {
                    int neededSpecial = stockAmount - ingredientCost - demand;
                    r.setSpecialPrice(neededSpecial);
                }
            }

            // Multiplier and experience are set only from positive line values that differ from
            // the recipe's current ones.
            float multiplier = TradeUtils.getPriceMultiplier(matchedOption);
            if (multiplier > 0f && r.getPriceMultiplier() != multiplier) r.setPriceMultiplier(multiplier);

            int xp = TradeUtils.getExperience(matchedOption);
            if (xp > 0 && r.getVillagerExperience() != xp) r.setVillagerExperience(xp);
        }
        merchant.setRecipes(current);
    }

    /**
     * Find the global-settings line in the overrides.
     * Only returns a line that is exactly the global-settings line:
     * - First two fields are "EMPTY_SLOT"
     * - Third field is "[global-settings]"
     * - Has at least 3 fields split by "->"
     *
     * @param overrides List of override configuration lines
     * @return The global-settings line, or null if not found
     */
    static String findFirstGlobalLine(List<String> overrides) {
        // The first global line in list order wins; any later global lines are ignored.
        if (overrides == null || overrides.isEmpty()) return null;
        for (String ov : overrides) {
            if (isGlobalSettingsLine(ov)) return ov;
        }
        return null;
    }

    /**
     * Check if a line is the exact global-settings line with EMPTY_SLOT markers.
     * Returns true only for lines with 3+ fields where, after trimming:
     * - First field is "EMPTY_SLOT" (case-insensitive)
     * - Second field is "EMPTY_SLOT" (case-insensitive)
     * - Third field is "[global-settings]" (case-insensitive)
     *
     * @param ov The configuration line to check
     * @return true if this is the global-settings line, false otherwise
     */
    private static boolean isGlobalSettingsLine(String ov) {
        // Fields are trimmed and compared ignoring case, so " EMPTY_SLOT -> EMPTY_SLOT ->
        // [Global-Settings]" also qualifies, and extra fields after the third are allowed.
        if (ov == null || ov.trim().isEmpty()) return false;
        String[] parts = ov.split("->", -1);
        if (parts.length < 3) return false;
        String in1 = parts[0].trim();
        String in2 = parts[1].trim();
        String out = parts[2].trim();
        return in1.equalsIgnoreCase("EMPTY_SLOT")
                && in2.equalsIgnoreCase("EMPTY_SLOT")
                && out.equalsIgnoreCase("[global-settings]");
    }

    private boolean isOnlyDisplayCustom(String profession) {
        return TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey()) ||
                TradeManager.Settings.getBoolean("Villager-Trades." + profession + ".Only-Display-Custom-Trades");
    }

    /**
     * Keeps only recipes that belong to the profession's configured custom trades. A result tagged
     * with the custom-trade key is kept only if its id is among the configured ids. An untagged
     * result is kept only if TradeUtils.findCustomTrade matches its ingredients and result against
     * the configuration. Null recipes and recipes without a result are dropped.
     */
    private void removeNonCustomTrades(Entity entity, String profession) {
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        List<MerchantRecipe> newRecipes = getRecipesCopy(entity);
        Set<String> customIds = new HashSet<>();

        for (String trade : customTrades) customIds.add(TradeUtils.extractCustomTradeId(trade));

        newRecipes.removeIf(recipe -> {
            if (recipe == null || recipe.getResult() == null) return true;
            ItemStack output = recipe.getResult();
            if (output.hasItemMeta()) {
                ItemMeta meta = output.getItemMeta();
                if (meta != null) {
                    PersistentDataContainer container = meta.getPersistentDataContainer();
                    if (container.has(TradeUtils.CUSTOM_TRADE_KEY, PersistentDataType.STRING)) {
                        String tradeId = container.get(TradeUtils.CUSTOM_TRADE_KEY, PersistentDataType.STRING);
                        return tradeId == null || !customIds.contains(tradeId);
                    }
                }
            }
            return TradeUtils.findCustomTrade(customTrades, recipe.getIngredients().isEmpty() ? null : recipe.getIngredients().get(0), recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null, output) == null;
        });
        // If every recipe was removed, updateMerchantRecipes skips the empty list and the merchant
        // keeps its previous recipes.
        updateMerchantRecipes(entity, newRecipes);
    }

    /**
     * Disabled lines are applied in order to each non-custom recipe. A line may reject the recipe
     * outright. Otherwise applyDisabledTrade returns either a changed recipe, which the next line
     * then sees, or null, which also removes it. Custom trades are kept unchanged.
     */
    private void removeDisabledTrades(Entity entity, String profession) {
        List<String> disabledTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Trades");
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        List<MerchantRecipe> newRecipes = getRecipesCopy(entity);

        // With no disabled lines or no recipes, the merchant is left as it is.
        if (disabledTrades == null || disabledTrades.isEmpty() || newRecipes == null || newRecipes.isEmpty()) {
            return;
        }

        List<MerchantRecipe> allowedRecipes = new ArrayList<>();
        for (MerchantRecipe recipe : newRecipes) {
            if (isCustomTrade(customTrades,
                    recipe.getIngredients().size() > 0 ? recipe.getIngredients().get(0) : null,
                    recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null,
                    recipe.getResult())) {
                allowedRecipes.add(recipe);
                continue;
            }
            MerchantRecipe current = recipe;
            boolean disabled = false;
            for (String disabledTrade : disabledTrades) {
                if (TradeUtils.isTradeDisabled(current, disabledTrade)) {
                    disabled = true;
                    break;
                }
                current = TradeUtils.applyDisabledTrade(current, disabledTrade);
                if (current == null) {
                    disabled = true;
                    break;
                }
            }
            if (!disabled) {
                allowedRecipes.add(current);
            }
        }
        // As with the custom-only filter, a fully disabled list is not applied and the old recipes
        // remain.
        updateMerchantRecipes(entity, allowedRecipes);
    }

    /**
     * Closes trading only when the world time lies outside the configured hours and the
     * prevent-window setting is on. Unemployed villagers are exempt; nitwits and wandering traders
     * are not.
     */
    private void enforceTradingHours(PlayerInteractEntityEvent event, Entity entity, Player player, boolean isVillager) {
        if (TradeUtils.isWorldDisabled(entity.getWorld().getName())) return;
        if (isTradingHourOpen(player)) return;
        if (!TradeManager.Settings.getBoolean(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey())) {
            return;
        }

        if (isVillager) {
            Villager villager = (Villager) entity;
            if (villager.getProfession() == Villager.Profession.NONE) return;
        }
        cancelTradeWithFeedback(event, player, entity, isVillager);
    }

    /**
     * Cancelling the event keeps the trade window shut. Villagers also shake their heads, and
     * every merchant plays the villager refusal sound at its location before the closed message is
     * sent.
     */
    private void cancelTradeWithFeedback(PlayerInteractEntityEvent event, Player player, Entity entity, boolean isVillager) {
        event.setCancelled(true);

        if (isVillager) {
            Villager villager = (Villager) entity;
            villager.shakeHead();
        }
        player.playSound(entity.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        sendClosedMessage(player);
    }

    /**
     * Returns a new list holding the merchant's current recipe objects; any other entity type
     * yields an empty list.
     */
    private List<MerchantRecipe> getRecipesCopy(Entity entity) {
        if (entity instanceof Villager) return new ArrayList<>(((Villager) entity).getRecipes());
        if (entity instanceof WanderingTrader) return new ArrayList<>(((WanderingTrader) entity).getRecipes());
        return new ArrayList<>();
    }

    private void updateMerchantRecipes(Entity entity, List<MerchantRecipe> recipes) {
        if (recipes == null) return;
        // An empty recipe list is never applied to a merchant.
        if (recipes.isEmpty()) {
            TradeManager.getPlugin().getLogger().fine("[TradeManager] Skipping updateMerchantRecipes: recipes list is empty for entity " + entity);
            return;
        }

        // Villagers and wandering traders are the only types written; any other entity is left
        // unchanged.
        if (entity instanceof Villager villager) {
            villager.setRecipes(recipes);
        } else if (entity instanceof WanderingTrader) {
            WanderingTrader trader = (WanderingTrader) entity;
            trader.setRecipes(recipes);
        }
    }

    /**
     * Checks a single recipe against disabled lines. Configured custom trades never count as
     * disabled, and the first matching disabled line returns true. A null recipe or an empty
     * disabled list gives false, and any exception is logged as severe and treated as not
     * disabled.
     */
    static boolean isRecipeDisabled(List<String> disabledTrades, List<String> customTrades, MerchantRecipe recipe) {
        if (recipe == null || disabledTrades == null || disabledTrades.isEmpty()) return false;

        try {
            if (TradeUtils.findCustomTrade(customTrades, recipe.getIngredients().size() > 0 ? recipe.getIngredients().get(0) : null, recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null, recipe.getResult()) != null)
                return false;
            for (String disabledTrade : disabledTrades) {
                if (TradeUtils.isTradeDisabled(recipe, disabledTrade)) return true;
            }
        } catch (Exception e) {
            TradeManager.log.severe("Failed to check disabled trade: " + e.getMessage());
        }
        return false;
    }

    /**
     * Bounds are world ticks from getTime, written as start-end. A missing or dash-less setting
     * means always open, and a non-numeric bound throws NumberFormatException. Example: 1000-12000
     * is open at tick 5000 and closed at 13000. 13000-1000 wraps past tick 0, so it is open at
     * 20000 and at 500 but closed at 5000.
     */
    static boolean isTradingHourOpen(Player player) {
        String tradingHours = TradeManager.Settings.getString(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey());
        if (tradingHours == null || !tradingHours.contains("-")) return true;

        String[] times = tradingHours.split("-");
        long startTime = Long.parseLong(times[0].trim());
        long endTime = Long.parseLong(times[1].trim());
        long currentTick = player.getWorld().getTime();

        if (startTime > endTime) return currentTick >= startTime || currentTick <= endTime; // spans midnight
        return currentTick >= startTime && currentTick <= endTime;
    }

    /**
     * Picks one configured message uniformly at random, parses it as MiniMessage and shows it in
     * the action bar. With no messages configured, a fixed English line goes through
     * TradeUtils.sendMessage instead.
     */
    private void sendClosedMessage(Player player) {
        List<String> messages = TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());
        if (!messages.isEmpty()) {
            String randomMessage = messages.get(new Random().nextInt(messages.size()));
            Component message = MiniMessage.miniMessage().deserialize(randomMessage);
            audiences.player(player).sendActionBar(message);
        } else {
            TradeUtils.sendMessage(player, "Trading is disabled during this time of day.");
        }
    }

    /**
     * A recipe is custom when its result alone matches a configured custom trade, or when its
     * ingredients and result match one together. A null or empty configuration, or a null result,
     * is never custom.
     */
    private boolean isCustomTrade(List<String> customTrades, ItemStack IN1, ItemStack IN2, ItemStack OUT) {
        if (customTrades == null || customTrades.isEmpty() || OUT == null) return false;

        // Exact match against configured custom trade
        if (TradeUtils.findCustomTradeByResult(customTrades, OUT) != null) return true;

        // Fully matching IN1/IN2 against a custom trade
        if (TradeUtils.findCustomTrade(customTrades, IN1, IN2, OUT) != null) return true;

        // A custom trade tag on the output alone does not make the trade custom
        TradeUtils.getCustomTradeId(OUT);
        return false;
    }

    /**
     * Restores the configured ingredients of custom trades whose current ingredients
     * no longer match the custom trades configuration.
     */
    private void repairCustomTradeIngredients(Entity entity, String profession) {
        if (!(entity instanceof Merchant)) return;

        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        if (customTrades == null || customTrades.isEmpty()) return;

        // Works on a copy of the list and writes it back only when at least one recipe was
        // rebuilt.
        List<MerchantRecipe> recipes = new ArrayList<>(((Merchant) entity).getRecipes());
        boolean changed = false;

        // Each recipe whose result matches a custom trade line has its ingredients compared, in
        // order and including amounts, with the line's parsed inputs. Empty slots are left out, so
        // a line with only a first input yields a one-ingredient list.
        for (int i = 0; i < recipes.size(); i++) {
            MerchantRecipe recipe = recipes.get(i);
            if (recipe == null || recipe.getResult() == null) continue;

            ItemStack output = recipe.getResult();

            // Check if this output matches a custom trade
            String customTradeConfig = TradeUtils.findCustomTradeByResult(customTrades, output);
            if (customTradeConfig == null) continue;

            // Found a custom trade output; restore its correct ingredients from config
            try {
                ItemStack[] items = TradeUtils.parseTradeItems(customTradeConfig);
                // A line that does not parse into exactly three items is skipped.
                if (items == null || items.length != 3) continue;

                ItemStack input1 = items[0];
                ItemStack input2 = items[1];

                // Rebuild the ingredient list: input1, then optional input2.
                // Do NOT substitute global currency here.
                List<ItemStack> expectedIngredients = new ArrayList<>();
                if (input1 != null && !TradeUtils.isEmptySlot(input1)) expectedIngredients.add(input1.clone());
                if (input2 != null && !TradeUtils.isEmptySlot(input2)) expectedIngredients.add(input2.clone());

                // Check if the current ingredients match what they should be
                List<ItemStack> currentIngredients = recipe.getIngredients();
                // A mismatched recipe is replaced by a new one built from the original result,
                // uses, max uses, experience reward, villager experience and price multiplier.
                // Demand and special price are copied afterwards, so only the ingredients change.
                if (!sameIngredients(currentIngredients, expectedIngredients)) {
                    // Ingredients don't match; create a new recipe with correct ingredients
                    MerchantRecipe corrected = new MerchantRecipe(
                        output.clone(),
                        recipe.getUses(),
                        recipe.getMaxUses(),
                        recipe.hasExperienceReward(),
                        recipe.getVillagerExperience(),
                        recipe.getPriceMultiplier()
                    );
                    // Preserve demand and special price for dynamic pricing
                    corrected.setDemand(recipe.getDemand());
                    corrected.setSpecialPrice(recipe.getSpecialPrice());
                    corrected.setIngredients(expectedIngredients);
                    recipes.set(i, corrected);
                    changed = true;
                }
            } catch (Exception e) {
                // A failure on one recipe is logged, and the loop continues with the rest.
                TradeManager.getPlugin().getLogger().warning("[CustomTradeDebug] Failed to repair custom trade ingredients: " + e.getMessage());
            }
        }

        if (changed) {
            updateMerchantRecipes(entity, recipes);
        }
    }

    /**
     * Compare two ingredient lists to see if they contain the same items.
     */
    private boolean sameIngredients(List<ItemStack> a, List<ItemStack> b) {
        // Positional comparison: two null lists are equal, a single null is not, and lists of
        // different length never match.
        if (a == null || b == null) return a == b;
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!sameStack(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    /**
     * Compare two ItemStacks for equality (type, amount, and similar metadata).
     */
    private boolean sameStack(ItemStack x, ItemStack y) {
        // Null and air both count as empty. Non-empty stacks need equal amounts as well as
        // isSimilar, because isSimilar ignores amount.
        boolean xEmpty = x == null || x.getType().isAir();
        boolean yEmpty = y == null || y.getType().isAir();
        if (xEmpty && yEmpty) return true;
        if (xEmpty || yEmpty) return false;
        return x.getAmount() == y.getAmount() && x.isSimilar(y);
    }

    /**
     * Builds a one-line text summary of a stack: material and amount, display name or (none), eco
     * item id, custom trade id, whether it has item meta, and the sorted keys of its meta's
     * persistent data container. Null or air gives the text null.
     */
    private String describeStack(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) return "null";

        String displayName = "(none)";
        String ecoItemsId = TradeUtils.getEcoItemId(stack);
        String customTradeId = TradeUtils.getCustomTradeId(stack);
        String pdcKeys = "[]";

        if (stack.hasItemMeta()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                if (meta.hasDisplayName()) displayName = meta.getDisplayName();
                pdcKeys = meta.getPersistentDataContainer().getKeys().stream()
                        .map(NamespacedKey::toString)
                        .sorted()
                        .toList()
                        .toString();
            }
        }

        return stack.getType().name()
            + " x" + stack.getAmount()
            + " | Name=" + displayName
            + " | EcoItem=" + ecoItemsId
            + " | CustomTradeId=" + customTradeId
            + " | SimilarMeta=" + stack.hasItemMeta()
            + " | PDC=" + pdcKeys;
    }

    /**
     * Works on custom trades only, and only while the item plugin named in the enabled check is
     * running. Each ingredient that carries an eco item id is replaced by a copy of the player's
     * own matching item at the ingredient's amount. Recipe objects are changed in place, and
     * setRecipes runs only if at least one ingredient actually changed.
     */
    private void replaceWithEcoItems(Player player, Entity entity, String profession) {
        if (player == null || entity == null || profession == null || profession.trim().isEmpty()) return;
        if (!(entity instanceof Merchant)) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("EcoItems")) return;

        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        if (customTrades == null || customTrades.isEmpty()) return;

        Merchant merchant = (Merchant) entity;
        List<MerchantRecipe> recipes = merchant.getRecipes();
        List<MerchantRecipe> rebuilt = new ArrayList<>(recipes.size());
        boolean changed = false;

        for (MerchantRecipe recipe : recipes) {
            if (recipe == null || recipe.getResult() == null) {
                rebuilt.add(recipe);
                continue;
            }

            List<ItemStack> ingredients = recipe.getIngredients();
            ItemStack first = ingredients.isEmpty() ? null : ingredients.get(0);
            ItemStack second = ingredients.size() > 1 ? ingredients.get(1) : null;
            if (!isCustomTrade(customTrades, first, second, recipe.getResult())) {
                rebuilt.add(recipe);
                continue;
            }

            List<ItemStack> updatedIngredients = new ArrayList<>(ingredients.size());
            boolean ingredientsChanged = false;
            // An ingredient with no eco id, or one the player does not hold, comes back as an
            // equal clone and is not a change. Air ingredients pass through unchanged and are left
            // out of the new list.
            for (ItemStack ingredient : ingredients) {
                ItemStack resolved = resolveEcoIngredient(player, ingredient);
                if (!isSameOrBothEmpty(ingredient, resolved)) {
                    ingredientsChanged = true;
                }
                if (resolved != null && !resolved.getType().isAir()) {
                    updatedIngredients.add(resolved);
                }
            }

            if (!ingredientsChanged) {
                rebuilt.add(recipe);
                continue;
            }

            recipe.setIngredients(updatedIngredients);
            rebuilt.add(recipe);
            changed = true;
        }

        if (!changed) return;

        merchant.setRecipes(rebuilt);
    }

    /**
     * Required amount is the ingredient's amount, at least 1. Example: an ingredient of 4 tagged
     * items, with the player holding a matching stack of 9, gives a copy of the player's stack
     * with amount 4.
     */
    private ItemStack resolveEcoIngredient(Player player, ItemStack ingredient) {
        if (ingredient == null || ingredient.getType().isAir()) return ingredient;

        String ecoId = TradeUtils.getEcoItemId(ingredient);
        if (ecoId == null || ecoId.trim().isEmpty()) {
            return ingredient.clone();
        }
        int requiredAmount = Math.max(1, ingredient.getAmount());
        ItemStack actual = findPlayerItem(player, ecoId, requiredAmount);
        if (actual == null) {
            return ingredient.clone();
        }

        ItemStack replacement = actual.clone();
        replacement.setAmount(requiredAmount);
        return replacement;
    }

    /**
     * The cursor item wins whenever its eco id matches, whatever its amount. Otherwise storage
     * slots are scanned: the first stack with at least requiredAmount is returned, else the
     * largest smaller stack, else null. Ids are compared ignoring case. Example: required 8 with
     * stacks of 3 and 5 returns a copy of the 5-stack, which resolveEcoIngredient then sets to 8.
     */
    private ItemStack findPlayerItem(Player player, String ecoId, int requiredAmount) {
        if (player == null || ecoId == null || ecoId.trim().isEmpty()) return null;

        ItemStack cursor = player.getItemOnCursor();
        if (cursor != null && !cursor.getType().isAir()) {
            String cursorId = TradeUtils.getEcoItemId(cursor);
            if (cursorId != null && cursorId.equalsIgnoreCase(ecoId)) {
                return cursor.clone();
            }
        }

        ItemStack fallback = null;
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack == null || stack.getType().isAir()) continue;
            String stackId = TradeUtils.getEcoItemId(stack);
            if (stackId == null || !stackId.equalsIgnoreCase(ecoId)) continue;

            if (stack.getAmount() >= requiredAmount) {
                return stack.clone();
            }
            if (fallback == null || stack.getAmount() > fallback.getAmount()) {
                fallback = stack.clone();
            }
        }

        return fallback;
    }

    /**
     * Same rule as sameStack: empty means null or air, and otherwise amount and isSimilar must
     * both agree.
     */
    private boolean isSameOrBothEmpty(ItemStack left, ItemStack right) {
        boolean leftEmpty = left == null || left.getType().isAir();
        boolean rightEmpty = right == null || right.getType().isAir();
        if (leftEmpty || rightEmpty) {
            return leftEmpty == rightEmpty;
        }
        return left.getAmount() == right.getAmount() && left.isSimilar(right);
    }

}
