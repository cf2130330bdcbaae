/*
 * Runs the plugin's admin command. It checks the admin permission first, then picks a branch from
 * the first argument: reload the config files, give the player a money item for an amount, save
 * the held item as the money item, reset trades on loaded villagers, or switch AI on or off for
 * the villager the player is looking at. With no argument, a player gets the main custom-trade
 * menu. Villager state lives in each villager's persistent data under the static keys declared
 * here. Settings changes go both to the in-memory settings and to a config file.
 */
package me.dalriria.tradeManager.command;

import java.io.IOException;
import java.util.ArrayList;

import me.dalriria.tradeManager.data.TradeUtils;
import org.jetbrains.annotations.NotNull;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.gui.CustomTradeMenu;
import dev.triumphteam.gui.guis.Gui;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Every branch returns true, so Bukkit never falls back to printing the usage line from
 * plugin.yml. Argument errors are reported through the messages sent here instead.
 */
public class TradeManagerCommand implements CommandExecutor {

    // Keys storing the AI-disabled flag and the locked position of a villager
    public static final NamespacedKey TM_AI_DISABLED = new NamespacedKey(TradeManager.getPlugin(), "tm_ai_disabled");
    /**
     * The ai branch stores X, Y and Z as PersistentDataType.DOUBLE and yaw and pitch as FLOAT, so
     * any code that reads these keys must request the same types or it will not find the values.
     */
    public static final NamespacedKey TM_LOCK_X = new NamespacedKey(TradeManager.getPlugin(), "tm_lock_x");
    public static final NamespacedKey TM_LOCK_Y = new NamespacedKey(TradeManager.getPlugin(), "tm_lock_y");
    public static final NamespacedKey TM_LOCK_Z = new NamespacedKey(TradeManager.getPlugin(), "tm_lock_z");
    public static final NamespacedKey TM_LOCK_YAW = new NamespacedKey(TradeManager.getPlugin(), "tm_lock_yaw");
    public static final NamespacedKey TM_LOCK_PITCH = new NamespacedKey(TradeManager.getPlugin(), "tm_lock_pitch");

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // The permission check comes before any argument handling, so every subcommand needs it,
        // including opening the menu with no arguments.
        if (!sender.hasPermission("trademanager.admin")) {
            sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }

        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                // Reloads the four files one after another in a fixed order: main, vanilla
                // override, global defaults, messages. The success message is sent without
                // checking any result.
                TradeManager.getPlugin().loadConfigFile(TradeManager.MAIN_CONFIG_FILE);
                TradeManager.getPlugin().loadConfigFile(TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
                TradeManager.getPlugin().loadConfigFile(TradeManager.GLOBAL_DEFAULTS_CONFIG_FILE);
                TradeManager.getPlugin().loadConfigFile(TradeManager.MESSAGES_CONFIG_FILE);
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully reloaded all configuration files.");
                return true;
            } else if (args[0].equalsIgnoreCase("money")) {
                if (sender instanceof Player player) {
                    if (!TradeManager.isEconomyEnabled()) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "This is a " + ChatColor.AQUA + "premium" + ChatColor.RED + " only feature that requires you have the vault plugin installed to work properly.");
                        return true;
                    }
                    // Covers "/trademanager money" typed with no amount, which would otherwise
                    // make args[1] throw an index error.
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "You must enter a valid amount.");
                        return true;
                    }
                    try {
                        // parseInt throws NumberFormatException for text such as "abc" or "1.5",
                        // or for values outside the int range such as "3000000000". That exception
                        // is caught below. Inputs like "0" or "-5" parse fine and are rejected by
                        // the next check.
                        int amount = Integer.parseInt(args[1]);
                        if (amount <= 0) {
                            player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Amount must be greater than zero.");
                            return true;
                        }
                        ItemStack moneyItem = TradeUtils.createMoneyItem(player, Integer.valueOf(amount));
                        // The item is wrapped in a one-element array because giveItems takes an
                        // array.
                        TradeUtils.giveItems(player, new ItemStack[]{moneyItem});
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "You have received " + amount + " as a money item.");
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid number format. Please enter a valid integer amount.");
                    }
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                return true;

            } else if (TradeManagerCommand.isMoneyItemCommand(args[0])) {
                if (sender instanceof Player player) {
                    ItemStack handItem = player.getInventory().getItemInMainHand();
                    // Bukkit normally reports an empty main hand as an AIR stack, so the AIR test
                    // is what rejects an empty hand in practice.
                    if (handItem == null || handItem.getType() == Material.AIR) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Hold the item you want to use as the money item.");
                        return true;
                    }
                    try {
                        // Works on a clone so the stack in the player's hand is left unchanged.
                        // The amount is forced to 1 so the saved value describes a single unit,
                        // whatever stack size the player holds.
                        ItemStack clone = handItem.clone();
                        clone.setAmount(1);
                        String serialized = TradeManagerCommand.serializeMoneyItem(clone);
                        // The in-memory setting is updated first so the new item takes effect at
                        // once. The same string is then written to the global defaults file.
                        TradeManager.Settings.set(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_VAULT_ITEM.getKey(), serialized);
                        TradeManager.updateConfigFile(TradeManager.GlobalDefaultSetting.CUSTOM_TRADES_DEFAULT_VAULT_ITEM.getKey(), serialized, TradeManager.GLOBAL_DEFAULTS_CONFIG_FILE);
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Money item successfully updated.");
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "New value: " + ChatColor.WHITE + serialized);
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.YELLOW + "Use /trademanager money <amount> to test it.");
                    } catch (Exception e) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Failed to update the money item.");
                        e.printStackTrace();
                    }
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                return true;

            } else if (args[0].equalsIgnoreCase("reset-villagers")) {
                // This branch accepts only players, even though it never uses the player object.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                    return true;
                }
                // One timestamp is shared by every villager reset in this run, so they all record
                // the same reset moment.
                long newResetTime = System.currentTimeMillis();
                int updatedCount = 0;
                for (World world : Bukkit.getWorlds()) {
                    // The disabled-worlds list is read again for each world. Villagers in listed
                    // worlds are left alone.
                    if (TradeManager.Settings.getStringList(TradeManager.GeneralSetting.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) continue;
                    for (Villager villager : world.getEntitiesByClass(Villager.class)) {
                        // Skips entities that are removed, dead, or excluded by TradeUtils. Only
                        // villagers actually processed add to the reported count.
                        if (!villager.isValid() || villager.isDead() || TradeUtils.isExcludedEntity((Entity) villager)) continue;
                        TradeUtils.resetTrades(villager, newResetTime);
                        updatedCount++;
                    }
                }
                String timestampKey = TradeManager.GeneralSetting.SETTINGS_LAST_VILLAGER_TRADE_RESET.getKey();
                // The last-reset setting is set to "0" both in memory and in the main config file,
                // the same two-step update used for the money item.
                TradeManager.Settings.set(timestampKey, "0");
                TradeManager.updateConfigFile(timestampKey, "0", TradeManager.MAIN_CONFIG_FILE);
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully reset " + updatedCount + " loaded villagers.");
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.YELLOW + "Unloaded villagers were not modified.");
                return true;

            } else if (args[0].equalsIgnoreCase("ai")) {
                if (sender instanceof Player player) {
                    if (!TradeUtils.premium) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "This is a " + ChatColor.AQUA + "premium" + ChatColor.RED + " only feature. You're running the free version.");
                        TradeUtils.sendPremiumNotice(player);
                        return true;
                    }

                    // Looks up to 10 blocks for the nearest entity inside the view cone. If that
                    // entity is not a villager, the else branch replies.
                    Entity lookedAt = getEntityInLineOfSight(player, 10.0);
                    if (lookedAt instanceof Villager villager) {
                        PersistentDataContainer dataContainer = villager.getPersistentDataContainer();
                        Location currentLocation = villager.getLocation();

                        // Only whether the flag exists decides which way the toggle goes. Its
                        // stored byte value is never read.
                        if (dataContainer.has(TM_AI_DISABLED, PersistentDataType.BYTE)) {
                            // AI is disabled, so clear the lock and enable it again.
                            dataContainer.remove(TM_AI_DISABLED);
                            // All five lock keys are removed together with the flag, so a later
                            // disable always stores a fresh position and no stale one remains.
                            dataContainer.remove(TM_LOCK_X);
                            dataContainer.remove(TM_LOCK_Y);
                            dataContainer.remove(TM_LOCK_Z);
                            dataContainer.remove(TM_LOCK_YAW);
                            dataContainer.remove(TM_LOCK_PITCH);
                            villager.setAI(true);
                            player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.YELLOW + "Villager AI enabled.");
                        } else {
                            // AI is enabled, so disable it and lock the current position.
                            dataContainer.set(TM_AI_DISABLED, PersistentDataType.BYTE, (byte) 1);
                            // The position comes from the location captured before the toggle.
                            // Coordinates use DOUBLE and yaw and pitch use FLOAT, matching the
                            // types Location returns.
                            dataContainer.set(TM_LOCK_X, PersistentDataType.DOUBLE, currentLocation.getX());
                            dataContainer.set(TM_LOCK_Y, PersistentDataType.DOUBLE, currentLocation.getY());
                            dataContainer.set(TM_LOCK_Z, PersistentDataType.DOUBLE, currentLocation.getZ());
                            dataContainer.set(TM_LOCK_YAW, PersistentDataType.FLOAT, currentLocation.getYaw());
                            dataContainer.set(TM_LOCK_PITCH, PersistentDataType.FLOAT, currentLocation.getPitch());
                            villager.setAI(false);
                            player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.YELLOW + "Villager AI disabled.");
                        }
                    } else {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "You must be looking at a villager.");
                    }
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                return true;

            } else {
                sendUsage(sender);
                return true;
            }
        } else {
            if (sender instanceof Player player) {
                Gui menu = new CustomTradeMenu().buildMainMenu(player);
                // buildMainMenu can return null. In that case nothing opens, and the command still
                // counts as handled.
                if (menu != null) {
                    menu.open(player);
                }
                return true;
            }
            sendUsage(sender);
            return true;
        }
    }

    /**
     * Aliases for the branch that saves the held item as the money item. The usage text lists only
     * "setmoney".
     */
    private static boolean isMoneyItemCommand(String action) {
        return action.equalsIgnoreCase("setmoney") || action.equalsIgnoreCase("setmoneyitem") || action.equalsIgnoreCase("moneyitem");
    }

    /**
     * An empty or missing item falls back to the plain material name "PAPER".
     */
    private static String serializeMoneyItem(ItemStack itemStack) throws IOException {
        if (itemStack == null || itemStack.getType() == Material.AIR) {
            return "PAPER";
        }
        ItemStack clone = itemStack.clone();
        clone.setAmount(1);
        String serialized = TradeUtils.serializeItem(clone);
        // If TradeUtils gives back null or blank text, only the material name is saved.
        if (serialized == null || serialized.trim().isEmpty()) {
            return clone.getType().name();
        }
        // Drops a trailing ":1" only when the string has no "{". For example "DIAMOND:1" (length
        // 9) becomes substring(0, 7), which is "DIAMOND". A string containing "{" is kept whole.
        if (serialized.endsWith(":1") && !serialized.contains("{")) {
            return serialized.substring(0, serialized.length() - 2);
        }
        return serialized;
    }

    // --- Helper method for the 'ai' command ---
    public static Entity getEntityInLineOfSight(Player player, double range) {
        // Casts a cone from the player's eyes and returns the closest entity whose centre lies
        // inside it and in line of sight. It returns null when none qualifies.
        Location eyeLocation = player.getEyeLocation();
        Vector eyePos = eyeLocation.toVector();
        Vector direction = eyeLocation.getDirection().normalize();
        Entity closestEntity = null;
        double closestDistSq = Double.MAX_VALUE;
        double precision = 0.82; // This is the dot product threshold for precision (cos(35 degrees))

        // getNearbyEntities searches a box around the player, so its corners reach past range. The
        // squared-distance check below trims the search to a sphere around the eyes.
        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (entity == player || !player.hasLineOfSight(entity)) continue;

            // Aims at the entity's mid-height rather than its feet. Bukkit vectors are mutable, so
            // subtract changes entityCenter in place and toEntity is that same object.
            Vector entityCenter = entity.getLocation().toVector().add(new Vector(0, entity.getHeight() * 0.5, 0));
            Vector toEntity = entityCenter.subtract(eyePos);
            double distanceSq = toEntity.lengthSquared();

            // Squared lengths avoid a square root. With range 10, anything farther than 100 in
            // squared distance is skipped.
            if (distanceSq > range * range) continue;

            // distanceSq has already been saved, so normalizing here does not affect it. The dot
            // product needs a unit vector to give the cosine of the angle.
            toEntity.normalize();
            double dotProduct = direction.dot(toEntity);

            // Distance decides between candidates, not how centred they are. For example, an
            // entity straight ahead at 9 blocks (dot 1, distSq 81) loses to one 4 blocks away at
            // 30 degrees off (dot about 0.866, which is above 0.82, distSq 16).
            if (dotProduct > precision && distanceSq < closestDistSq) {
                closestDistSq = distanceSq;
                closestEntity = entity;
            }
        }
        return closestEntity;
    }

    /**
     * Sends one line for each supported subcommand after an error line. It is used for unknown
     * arguments and for console senders with no arguments.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid command usage.");
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "/trademanager reload");
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "/trademanager money <amount>");
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "/trademanager setmoney");
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "/trademanager reset-villagers");
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GRAY + "/trademanager ai");
    }

    /**
     * Removes every persistent key whose path starts with "custom_trades_", in any namespace.
     * Looping over an ArrayList snapshot means the removals inside the loop never change the
     * collection being iterated.
     */
    private static void clearCustomTrades(Villager villager) {
        if (villager == null) return;
        PersistentDataContainer dataContainer = villager.getPersistentDataContainer();
        for (NamespacedKey key : new ArrayList<>(dataContainer.getKeys())) {
            // getKey returns only the path part of the NamespacedKey, so the namespace plays no
            // part in the match.
            if (key.getKey().startsWith("custom_trades_")) {
                dataContainer.remove(key);
            }
        }
    }
}
