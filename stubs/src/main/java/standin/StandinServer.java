// The stand-in server (in place of CraftServer; deliberately not named so): one world, the players and merchants, the
// plug-in loaded from its plugin.yml, and the host actions that tests and the console (Main) drive. What players see is
// recorded per player and in a transcript.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import io.papermc.paper.event.player.PlayerTradeEvent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import standin.inventory.CraftMetaItem;

public class StandinServer implements Server {
    private final boolean paper;
    private final StandinWorld world;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<Integer, StandinEntity> entities = new LinkedHashMap<>();
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final ConsoleSender console = new ConsoleSender(this);
    private final ItemFactory itemFactory = new CraftMetaItem.Factory();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final List<String> transcript = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private final Map<StandinPlayer, String> shownViews = new HashMap<>();
    private final Handler logCapture = new Handler() {
        @Override
        public void publish(LogRecord r) {
            logLines.add("[" + r.getLoggerName() + "] " + r.getLevel() + ": " + r.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final Consumer<String> echo;
    private int nextEntityId = 1;
    private PluginLoader loader;

    private StandinServer(boolean paper, Consumer<String> echo) {
        this.paper = paper;
        this.echo = echo;
        this.world = new StandinWorld(this, "world");
    }

    // ---- start and stop

    /** Starts the stand-in server with the plug-in found on this JVM's class path (in-process tests). */
    public static StandinServer start(boolean paper) {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(toUrl(new File(entry)));
            }
        }
        return start(paper, urls.toArray(new URL[0]), null);
    }

    /** Starts the server: opts out of bStats, loads the plug-in from these URLs, calls onLoad and onEnable. */
    public static StandinServer start(boolean paper, URL[] urls, Consumer<String> echo) {
        StandinServer server = new StandinServer(paper, echo);
        Bukkit.setServer(server);
        Logger.getLogger("").addHandler(server.logCapture);
        server.optOutOfBStats();
        server.load(urls);
        return server;
    }

    private static URL toUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void optOutOfBStats() {
        File config = new File("plugins/bStats/config.yml");
        try {
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID()
                    + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
        } catch (IOException e) {
            error(Level.WARNING, "Cannot write " + config, e);
        }
    }

    private void load(URL[] urls) {
        JavaPlugin plugin;
        try {
            loader = new PluginLoader(this, urls, StandinServer.class.getClassLoader(), paper);
            plugin = loader.create();
        } catch (Throwable e) {
            error(Level.SEVERE, "Could not load the plugin", e);
            return;
        }
        try {
            plugin.onLoad();
        } catch (Throwable e) {
            error(Level.SEVERE, "Error occurred while loading " + plugin.getDescription().getFullName(), e);
        }
        logger.info("Enabling " + plugin.getDescription().getFullName() + (paper ? " (Paper)" : " (Spigot)"));
        loader.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            error(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
            disable(plugin);
        }
        afterAction();
    }

    void disable(Plugin plugin) {
        if (loader == null || plugin != loader.getPlugin() || !loader.isEnabled()) {
            return;
        }
        logger.info("Disabling " + plugin.getDescription().getFullName());
        loader.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            error(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    /** Disables the plug-in (onDisable) and shuts the server down. */
    public void stop() {
        if (getPlugin() != null) {
            disable(getPlugin());
        }
        Logger.getLogger("").removeHandler(logCapture);
        try {
            if (loader != null) {
                loader.close();
            }
        } catch (IOException e) {
            error(Level.WARNING, "Cannot close the plugin class loader", e);
        }
        show("server stopped");
    }

    // ---- what the tests and the console read

    public JavaPlugin getPlugin() {
        return loader == null ? null : loader.getPlugin();
    }

    public StandinWorld getWorld() {
        return world;
    }

    /** Everything shown so far: chat, action bars, sounds, windows, host answers (colour codes stripped). */
    public List<String> getTranscript() {
        return transcript;
    }

    /** Log records of every logger while the server runs ("[logger] LEVEL: message"). */
    public List<String> getLogLines() {
        return logLines;
    }

    /** Exceptions thrown by event handlers, tasks, commands or the plug-in's start. */
    public List<Throwable> getErrors() {
        return errors;
    }

    public StandinEntity getEntity(int id) {
        StandinEntity entity = entities.get(id);
        if (entity == null) {
            throw new IllegalArgumentException("No entity #" + id);
        }
        return entity;
    }

    public StandinPlayer player(String name) {
        StandinPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    void show(String line) {
        transcript.add(line);
        if (echo != null) {
            echo.accept(line);
        }
    }

    void error(Level level, String message, Throwable e) {
        errors.add(e);
        logger.log(level, message, e);
    }

    String permissionDefault(String node) {
        if (loader == null) {
            return null;
        }
        Map<String, Object> fields = loader.getDescription().getPermissionsSection().get(node.toLowerCase(Locale.ROOT));
        return fields == null || fields.get("default") == null ? null : String.valueOf(fields.get("default")).toLowerCase(Locale.ROOT);
    }

    // ---- host actions

    /** A player joins (PlayerJoinEvent). */
    public StandinPlayer join(String name, boolean op) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandinPlayer player = new StandinPlayer(this, nextEntityId++, name, op, world.getSpawnLocation());
        players.put(name, player);
        entities.put(player.getEntityId(), player);
        world.addEntity(player);
        show(name + " joined as #" + player.getEntityId() + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game"));
        afterAction();
        return player;
    }

    /** A player leaves (the window closes, PlayerQuitEvent). */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game"));
        players.remove(player.getName());
        entities.remove(player.getEntityId());
        world.removeEntity(player);
        shownViews.remove(player);
        show(player.getName() + " left");
    }

    /** A player (or the console) runs a command line, with or without the slash. */
    public boolean command(CommandSender sender, String line) {
        boolean known = dispatchCommand(sender, line);
        afterAction();
        return known;
    }

    /** The console runs a command line. */
    public boolean consoleCommand(String line) {
        return command(console, line);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        // Only the loaded plug-in's own commands are looked up, so server built-ins such as help
        // or plugins also get the unknown-command reply here, unlike Bukkit.
        PluginCommand command = loader == null || getPlugin() == null ? null : loader.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // Permission is checked here with one fixed refusal text, whereas in Bukkit the command
        // checks it itself and sends the plug-in's permission-message from plugin.yml when one is
        // set.
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException e) {
            error(Level.SEVERE, e.getMessage(), e.getCause());
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Tab completion of a command line ("trademanager re" completes the last word; a trailing space starts a new one). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = loader == null ? null : loader.getCommand(parts[0]);
        // A line of one word completes to nothing here, whereas Bukkit completes command names for
        // the first word.
        if (command == null || parts.length < 2) {
            return List.of();
        }
        try {
            return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            error(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, e);
            return List.of();
        }
    }

    /** Spawns a villager (CreatureSpawnEvent); it gets the trades of each level up to this one. Null when cancelled. */
    public StandinVillager spawnVillager(Profession profession, int level) {
        StandinVillager villager = new StandinVillager(this, nextEntityId++, nextSpawnLocation(), profession);
        if (!spawn(villager, "villager " + profession)) {
            return null;
        }
        for (int l = 1; l <= level; l++) {
            villager.setVillagerLevel(l);
            acquireTrades(villager, l);
        }
        show("spawned villager #" + villager.getEntityId() + " " + profession + " level " + villager.getVillagerLevel());
        showRecipes(villager);
        afterAction();
        return villager;
    }

    /** Spawns a wandering trader (CreatureSpawnEvent) with its trades. Null when cancelled. */
    public StandinWanderingTrader spawnWanderingTrader() {
        StandinWanderingTrader trader = new StandinWanderingTrader(this, nextEntityId++, nextSpawnLocation());
        if (!spawn(trader, "wandering trader")) {
            return null;
        }
        acquireTrades(trader, 1);
        show("spawned wandering trader #" + trader.getEntityId());
        showRecipes(trader);
        afterAction();
        return trader;
    }

    private Location nextSpawnLocation() {
        return new Location(world, 0.5, 64, 2.5 + entities.size());
    }

    private boolean spawn(StandinMerchant merchant, String what) {
        CreatureSpawnEvent event = new CreatureSpawnEvent(merchant, CreatureSpawnEvent.SpawnReason.NATURAL);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            show("spawn of " + what + " was cancelled");
            afterAction();
            return false;
        }
        entities.put(merchant.getEntityId(), merchant);
        world.addEntity(merchant);
        return true;
    }

    /** The merchant gains the stand-in table's trades of this level, one VillagerAcquireTradeEvent per recipe. */
    private void acquireTrades(StandinMerchant merchant, int level) {
        Profession profession = merchant instanceof Villager v ? v.getProfession() : null;
        if (profession == Profession.NONE || profession == Profession.NITWIT) {
            return;
        }
        for (MerchantRecipe recipe : VanillaTrades.forLevel(profession, level)) {
            VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(merchant, recipe);
            pluginManager.callEvent(event);
            if (!event.isCancelled() && event.getRecipe() != null) {
                merchant.addRecipe(event.getRecipe());
            }
        }
    }

    /** A villager takes a job (VillagerCareerChangeEvent EMPLOYED); without trades yet it gains those of its level. */
    public boolean employ(Villager villager, Profession profession) {
        VillagerCareerChangeEvent event = new VillagerCareerChangeEvent(villager, profession, VillagerCareerChangeEvent.ChangeReason.EMPLOYED);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            show("#" + villager.getEntityId() + " was not employed as " + profession + " (cancelled)");
            afterAction();
            return false;
        }
        villager.setProfession(event.getProfession());
        if (villager.getRecipeCount() == 0) {
            acquireTrades((StandinVillager) villager, villager.getVillagerLevel());
        }
        show("#" + villager.getEntityId() + " is now " + villager.getProfession());
        showRecipes(villager);
        afterAction();
        return true;
    }

    /** A villager levels up (level + 1) and gains the trades of the new level. */
    public boolean levelUp(Villager villager) {
        if (villager.getVillagerLevel() >= 5) {
            show("#" + villager.getEntityId() + " is already level 5");
            return false;
        }
        villager.setVillagerLevel(villager.getVillagerLevel() + 1);
        acquireTrades((StandinVillager) villager, villager.getVillagerLevel());
        show("#" + villager.getEntityId() + " is now level " + villager.getVillagerLevel());
        showRecipes(villager);
        afterAction();
        return true;
    }

    /** A player right-clicks an entity (PlayerInteractEntityEvent); unless cancelled a merchant's window opens. */
    public boolean rightClick(Player player, Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            show("[" + player.getName() + "] right-click on #" + entity.getEntityId() + " was cancelled");
            afterAction();
            return false;
        }
        if (entity instanceof StandinMerchant merchant) {
            boolean jobless = merchant instanceof Villager v && (v.getProfession() == Profession.NONE || v.getProfession() == Profession.NITWIT);
            if (jobless || merchant.getRecipeCount() == 0) {
                if (merchant instanceof Villager v) {
                    v.shakeHead();
                }
            } else {
                player.openMerchant(merchant, true);
            }
        }
        afterAction();
        return true;
    }

    /**
     * A player takes the result of recipe {@code index} in the open merchant window: InventoryClickEvent on the result slot,
     * then (Paper) PlayerTradeEvent; unless cancelled the costs are taken, the result given, uses + 1, experience added.
     * Answers "traded", "cancelled", "sold out", "missing ingredients", "no merchant window" or "no recipe N".
     */
    public String trade(Player player, int index) {
        return trade(player, index, false);
    }

    /**
     * The same with a shift-click ({@code shift}): one click on the result slot takes the trade as often as the stock and
     * the costs held (up to a stack of each, put in the input slots) allow; as Paper each trade fires PlayerTradeEvent,
     * and the first one cancelled ends the click. Answers "traded" when at least one trade was taken.
     */
    public String trade(Player player, int index, boolean shift) {
        String outcome = doTrade(player, index, shift);
        if (!outcome.equals("traded")) {
            show("[" + player.getName() + "] trade " + index + " refused: " + outcome);
        }
        afterAction();
        return outcome;
    }

    private String doTrade(Player player, int index, boolean shift) {
        InventoryView view = player.getOpenInventory();
        if (!(view.getTopInventory() instanceof StandinMerchantInventory window)) {
            return "no merchant window";
        }
        Merchant merchant = window.getMerchant();
        if (index < 0 || index >= merchant.getRecipeCount()) {
            return "no recipe " + index;
        }
        MerchantRecipe recipe = merchant.getRecipe(index);
        window.setSelectedRecipeIndex(index);
        List<ItemStack> costs = costs(recipe);
        boolean soldOut = recipe.getUses() >= recipe.getMaxUses();
        boolean affordable = costs.stream().allMatch(c -> player.getInventory().containsAtLeast(c, c.getAmount()));
        int times = 1;
        if (shift) {
            times = recipe.getMaxUses() - recipe.getUses();
            for (ItemStack cost : costs) {
                int held = Arrays.stream(player.getInventory().getStorageContents()).filter(cost::isSimilar).mapToInt(ItemStack::getAmount).sum();
                times = Math.min(times, Math.min(held, cost.getType().getMaxStackSize()) / cost.getAmount());
            }
        }
        for (int i = 0; i < 2; i++) {
            ItemStack input = i < costs.size() && affordable ? costs.get(i).clone() : null;
            if (input != null) {
                input.setAmount(input.getAmount() * Math.max(1, times));
            }
            window.setItem(i, input);
        }
        window.setItem(2, soldOut || !affordable ? null : recipe.getResult());
        InventoryClickEvent click = new InventoryClickEvent(view, SlotType.RESULT, 2, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                soldOut || !affordable ? InventoryAction.NOTHING : shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL);
        pluginManager.callEvent(click);
        try {
            if (click.isCancelled()) {
                return "cancelled";
            }
            if (soldOut) {
                return "sold out";
            }
            if (!affordable) {
                return "missing ingredients";
            }
        } finally {
            window.clear();
        }
        for (int taken = 0; taken < Math.max(1, times); taken++) {
            if (paper) {
                // Only the event's cancellation is read: a handler's setTrade,
                // setIncreaseTradeUses or setRewardExp changes nothing below, whereas Paper
                // applies them to the trade.
                PlayerTradeEvent event = new PlayerTradeEvent(player, (AbstractVillager) merchant, recipe, true, true);
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    return taken == 0 ? "cancelled" : "traded";
                }
            }
            player.getInventory().removeItem(costs.stream().map(ItemStack::clone).toArray(ItemStack[]::new));
            give(player, recipe.getResult().clone(), false);
            recipe.setUses(recipe.getUses() + 1);
            // Experience goes only to the villager; unlike the game, which spawns experience orbs
            // for the player when a trade rewards experience, the player gets none here.
            if (recipe.hasExperienceReward() && merchant instanceof Villager v) {
                v.setVillagerExperience(v.getVillagerExperience() + recipe.getVillagerExperience());
            }
            show("[" + player.getName() + "] traded " + costs.stream().map(StandinServer::describe).reduce((a, b) -> a + " + " + b).orElse("")
                    + " for " + describe(recipe.getResult()));
        }
        return "traded";
    }

    /** The costs as the game prices them: the first cost adjusted by demand, price multiplier and special price. */
    static List<ItemStack> costs(MerchantRecipe recipe) {
        List<ItemStack> costs = recipe.getIngredients();
        if (!costs.isEmpty()) {
            costs.set(0, recipe.getAdjustedIngredient1());
        }
        costs.removeIf(StandinInventory::isEmpty);
        return costs;
    }

    /**
     * A player clicks a raw slot of the open window (top inventory first, then the player's: storage rows, then hotbar;
     * -999 is outside). Fires InventoryClickEvent; unless cancelled the plain move happens. Answers false when cancelled.
     */
    public boolean click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (!((StandinPlayer) player).hasOpenWindow()) {
            throw new IllegalStateException(player.getName() + " has no open window");
        }
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is outside 0-" + (view.countSlots() - 1));
        }
        SlotType slotType = rawSlot == InventoryView.OUTSIDE ? SlotType.OUTSIDE
                : view.getTopInventory() instanceof StandinMerchantInventory && rawSlot == 2 ? SlotType.RESULT
                : rawSlot >= view.getTopInventory().getSize() && view.convertSlot(rawSlot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        ItemStack current = rawSlot == InventoryView.OUTSIDE ? null : view.getItem(rawSlot);
        InventoryAction action = action(type, current, player.getItemOnCursor(), rawSlot == InventoryView.OUTSIDE);
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, type, action);
        pluginManager.callEvent(event);
        boolean allowed = !event.isCancelled();
        if (allowed && player.getOpenInventory() == view) {
            move(player, view, rawSlot, action);
        } else if (!allowed) {
            show("[" + player.getName() + "] click on slot " + rawSlot + " was cancelled");
        }
        afterAction();
        return allowed;
    }

    private static InventoryAction action(ClickType type, ItemStack current, ItemStack cursor, boolean outside) {
        boolean noItem = StandinInventory.isEmpty(current);
        boolean noCursor = StandinInventory.isEmpty(cursor);
        if (outside) {
            return noCursor ? InventoryAction.NOTHING : type.isRightClick() ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.DROP_ALL_CURSOR;
        }
        boolean similar = !noItem && !noCursor && current.isSimilar(cursor);
        boolean room = similar && current.getAmount() < current.getType().getMaxStackSize();
        return switch (type) {
            // When the cursor holds more than the slot has room for, Bukkit reports PLACE_SOME;
            // here it stays PLACE_ALL, and move then places only what fits.
            case LEFT -> noItem && noCursor ? InventoryAction.NOTHING : noItem ? InventoryAction.PLACE_ALL : noCursor ? InventoryAction.PICKUP_ALL
                    : similar ? (room ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING) : InventoryAction.SWAP_WITH_CURSOR;
            case RIGHT -> noCursor ? (noItem ? InventoryAction.NOTHING : InventoryAction.PICKUP_HALF) : noItem || room ? InventoryAction.PLACE_ONE
                    : similar ? InventoryAction.NOTHING : InventoryAction.SWAP_WITH_CURSOR;
            case SHIFT_LEFT, SHIFT_RIGHT -> noItem ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DROP -> noItem ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            case CONTROL_DROP -> noItem ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            // A double-click is reported as COLLECT_TO_CURSOR, but move does nothing for that
            // action, so no matching items are gathered onto the cursor as they are in the game.
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            // Number keys, middle clicks and the other click types report NOTHING and move nothing
            // here, unlike Bukkit, which gives them actions such as HOTBAR_SWAP.
            default -> InventoryAction.NOTHING;
        };
    }

    private void move(Player player, InventoryView view, int rawSlot, InventoryAction action) {
        ItemStack current = rawSlot == InventoryView.OUTSIDE ? null : view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(current);
                view.setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                ItemStack half = current.clone();
                half.setAmount((current.getAmount() + 1) / 2);
                current.setAmount(current.getAmount() - half.getAmount());
                player.setItemOnCursor(half);
                view.setItem(rawSlot, current);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int have = StandinInventory.isEmpty(current) ? 0 : current.getAmount();
                int move = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), cursor.getType().getMaxStackSize() - have);
                ItemStack placed = cursor.clone();
                placed.setAmount(have + move);
                view.setItem(rawSlot, placed);
                cursor.setAmount(cursor.getAmount() - move);
                player.setItemOnCursor(cursor);
            }
            case SWAP_WITH_CURSOR -> {
                ItemStack taken = current.clone();
                view.setItem(rawSlot, cursor);
                player.setItemOnCursor(taken);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                Map<Integer, ItemStack> left = other.addItem(current.clone());
                view.setItem(rawSlot, left.isEmpty() ? null : left.get(0));
            }
            case DROP_ONE_SLOT, DROP_ALL_SLOT -> {
                ItemStack dropped = current.clone();
                dropped.setAmount(action == InventoryAction.DROP_ONE_SLOT ? 1 : current.getAmount());
                current.setAmount(current.getAmount() - dropped.getAmount());
                view.setItem(rawSlot, current);
                // A drop from a slot or from the cursor is only written to the transcript; unlike
                // the game, no item entity appears in the world.
                show("[" + player.getName() + "] dropped " + describe(dropped));
            }
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                ItemStack dropped = cursor.clone();
                dropped.setAmount(action == InventoryAction.DROP_ONE_CURSOR ? 1 : cursor.getAmount());
                cursor.setAmount(cursor.getAmount() - dropped.getAmount());
                player.setItemOnCursor(cursor);
                show("[" + player.getName() + "] dropped " + describe(dropped));
            }
            default -> {
            }
        }
    }

    /** A player closes the open window (InventoryCloseEvent). */
    public void close(Player player) {
        player.closeInventory();
        afterAction();
    }

    /** A player chats (AsyncPlayerChatEvent, fired on the caller's thread); unless cancelled every recipient gets the line. */
    public boolean chat(Player player, String message) {
        Set<Player> recipients = new LinkedHashSet<>(players.values());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, recipients);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            show("[" + player.getName() + "] chat message was not broadcast (cancelled)");
        } else {
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            recipients.forEach(p -> ((StandinPlayer) p).receiveChat(line));
            show("[chat] " + ChatColor.stripColor(line));
        }
        afterAction();
        return !event.isCancelled();
    }

    /** Gives a player an item token "MATERIAL[:AMOUNT]" (what does not fit is dropped). */
    public void give(Player player, String token) {
        give(player, item(token), true);
    }

    public void give(Player player, ItemStack item) {
        give(player, item, true);
    }

    private void give(Player player, ItemStack item, boolean tell) {
        if (tell) {
            show("[" + player.getName() + "] got " + describe(item));
        }
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            drop(player.getLocation(), left);
        }
        if (tell) {
            afterAction();
        }
    }

    StandinItem drop(Location location, ItemStack item) {
        StandinItem dropped = new StandinItem(this, nextEntityId++, location, item);
        entities.put(dropped.getEntityId(), dropped);
        world.addEntity(dropped);
        show("dropped " + describe(item) + " at " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
        return dropped;
    }

    /** Puts an item token (or "empty") in the player's main hand. */
    public void hold(Player player, String token) {
        player.getInventory().setItemInMainHand(token.equalsIgnoreCase("empty") ? null : item(token));
        show("[" + player.getName() + "] holds " + describe(player.getInventory().getItemInMainHand()));
        afterAction();
    }

    /** Sets the world's time of day (0-23999). */
    public void setTime(long time) {
        world.setTime(time);
        show("time is " + world.getTime());
    }

    /** Runs n server ticks: scheduled tasks, then the world clock. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            world.tick();
        }
        afterAction();
    }

    // ---- what players see

    /** Prints each player's window when it opened, changed or closed since it was last shown. */
    void afterAction() {
        for (StandinPlayer player : players.values()) {
            List<String> lines = viewLines(player);
            String now = lines == null ? null : String.join("\n", lines);
            String before = shownViews.put(player, now);
            if (!Objects.equals(now, before)) {
                if (now != null) {
                    lines.forEach(this::show);
                } else {
                    show("[" + player.getName() + "] window closed");
                }
            }
        }
    }

    /** The player's open window as printed lines, or null. */
    public List<String> viewLines(StandinPlayer player) {
        if (!player.hasOpenWindow()) {
            return null;
        }
        InventoryView view = player.getOpenInventory();
        List<String> lines = new ArrayList<>();
        if (view.getTopInventory() instanceof StandinMerchantInventory window) {
            String who = window.getMerchant() instanceof Entity e ? " (#" + e.getEntityId() + ")" : "";
            lines.add("[" + player.getName() + "] sees merchant \"" + view.getTitle() + "\"" + who);
            lines.addAll(recipeLines(window.getMerchant()));
        } else {
            Inventory top = view.getTopInventory();
            lines.add("[" + player.getName() + "] sees \"" + ChatColor.stripColor(view.getTitle()) + "\" (" + top.getType() + ", " + top.getSize() + " slots)");
            for (int i = 0; i < top.getSize(); i++) {
                if (top.getItem(i) != null) {
                    lines.add("  " + i + ": " + describe(top.getItem(i)));
                }
            }
        }
        return lines;
    }

    /** A merchant's recipes, one line each: "index: cost1 [+ cost2] -> result, uses/maxUses". */
    public static List<String> recipeLines(Merchant merchant) {
        List<String> lines = new ArrayList<>();
        List<MerchantRecipe> recipes = merchant.getRecipes();
        for (int i = 0; i < recipes.size(); i++) {
            MerchantRecipe r = recipes.get(i);
            lines.add("  " + i + ": " + String.join(" + ", costs(r).stream().map(StandinServer::describe).toList()) + " -> "
                    + describe(r.getResult()) + ", " + r.getUses() + "/" + r.getMaxUses());
        }
        return lines;
    }

    void showRecipes(Merchant merchant) {
        recipeLines(merchant).forEach(this::show);
    }

    /** An item as "MATERIAL xAMOUNT "name" {enchant level, ...} [lore | lore]" (colour codes stripped). */
    public static String describe(ItemStack item) {
        if (StandinInventory.isEmpty(item)) {
            return "nothing";
        }
        StringBuilder s = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null) {
            if (meta.hasDisplayName()) {
                s.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            }
            Map<Enchantment, Integer> enchants = new LinkedHashMap<>(meta.getEnchants());
            if (meta instanceof EnchantmentStorageMeta book) {
                enchants.putAll(book.getStoredEnchants());
            }
            if (!enchants.isEmpty()) {
                s.append(" {").append(String.join(", ", enchants.entrySet().stream().map(e -> e.getKey().getKey().getKey() + " " + e.getValue()).toList())).append('}');
            }
            if (meta.hasLore()) {
                s.append(" [").append(String.join(" | ", meta.getLore().stream().map(ChatColor::stripColor).toList())).append(']');
            }
        }
        return s.toString();
    }

    /** Parses an item token "MATERIAL[:AMOUNT]". */
    public static ItemStack item(String token) {
        String[] parts = token.split(":");
        Material material = Material.matchMaterial(parts[0]);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + parts[0]);
        }
        return new ItemStack(material, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
    }

    // ---- org.bukkit.Server

    @Override
    public String getName() {
        return paper ? "Paper" : "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    /** 1.20.4, or the version in the system property standin.bukkitVersion (to try an unsupported server). */
    @Override
    public String getBukkitVersion() {
        return System.getProperty("standin.bukkitVersion", "1.20.4-R0.1-SNAPSHOT");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed false, whereas Bukkit answers the server's online-mode setting.
        return false;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        // Each call returns a new manager whose getRegistration always gives null, so no service a
        // plug-in looks up is found; Bukkit's manager is shared and returns the registered
        // providers.
        return new ServicesManager() {
            @Override
            public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
                return null;
            }
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        }
        return new StandinInventory(owner, InventoryType.CHEST, size, title);
    }
}
