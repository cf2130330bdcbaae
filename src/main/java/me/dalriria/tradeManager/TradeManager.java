/*
 * Starts the villager trading plugin on a Bukkit server and keeps its configuration in one shared
 * static map. onEnable sets up bStats metrics, an optional Vault economy, an optional PacketEvents
 * hook reached by reflection, a server version gate, the trade data store, the command and the
 * event listeners, and then loads four YAML files. Each file goes through loadConfigFile: it
 * registers defaults from one of the nested setting enums, creates or loads the file, copies typed
 * values into Settings, writes explanatory comments and saves. Each enum constant pairs a dotted
 * YAML key with a default, and the default's runtime type decides how the value is read back.
 * Startup tasks and the update check read Settings, so they run after the four loads.
 */
package me.dalriria.tradeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;
import me.dalriria.libs.yaml.configuration.comments.format.YamlCommentFormat;
import me.dalriria.libs.yaml.configuration.comments.CommentType;
import com.jeff_media.updatechecker.UpdateChecker;
import com.jeff_media.updatechecker.UpdateCheckSource;
import org.bstats.bukkit.Metrics;
import me.dalriria.tradeManager.command.TradeManagerCommand;
import me.dalriria.tradeManager.completer.TradeCommandCompleter;
import me.dalriria.tradeManager.hooks.HookListener;
import me.dalriria.tradeManager.paper.PaperTradeListener;
import me.dalriria.tradeManager.task.StockResetTask;
import me.dalriria.tradeManager.data.ConfigMap;
import me.dalriria.tradeManager.data.TradeDataStore;
import me.dalriria.tradeManager.data.TradeUtils;
import me.dalriria.tradeManager.villager.EntityCache;
import me.dalriria.tradeManager.villager.InventoryListener;
import me.dalriria.tradeManager.villager.LegacyTradeListener;
import me.dalriria.tradeManager.villager.PlayerListener;
import me.dalriria.tradeManager.villager.ResultListener;
import me.dalriria.tradeManager.villager.SessionListener;
import me.dalriria.tradeManager.villager.TradeCheckTask;
import me.dalriria.tradeManager.villager.TradeWindowListener;
import me.dalriria.tradeManager.villager.VillagerInteractListener;
import me.dalriria.tradeManager.villager.VillagerListener;
import me.dalriria.tradeManager.villager.VillagerTradeListener;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit creates one instance of this JavaPlugin subclass and calls onLoad, onEnable and onDisable
 * on it in that order. Most state lives in static fields so other classes can reach it without
 * holding a reference to the instance.
 */
public final class TradeManager extends JavaPlugin {
    /**
     * Assigned on the first line of onEnable and never cleared, so it is null before that point,
     * including while onLoad runs. getPlugin returns this same field.
     */
    public static TradeManager plugin;
    /**
     * A named JDK logger shared by every static method here, including those that may run before
     * the plugin instance exists.
     */
    public static Logger log = Logger.getLogger("TradeManager");
    /**
     * Holds the identifier for the free edition by default. onEnable replaces it when
     * TradeUtils.isPlus is set, and the update checker built later in onEnable reads it, so the
     * replacement has to stay ahead of that check.
     */
    private static String resourceId = "117737";

    private static final String SPIGOT_URL = "https://resources.example/free/";

    private static final String PLUS_SPIGOT_URL = "https://resources.example/plus/";

    /**
     * The single in-memory store for every loaded setting, keyed by the full dotted YAML path from
     * the enums, for example "General-Settings.OP-Bypass". loadDataFromConfig fills it from each
     * file. Values written with updateConfigFile do not reach it on their own.
     */
    public static ConfigMap Settings = new ConfigMap();
    /**
     * Static lists of player UUIDs. This class only creates them; nothing here adds to them, reads
     * them or clears them.
     */
    public static List<UUID> PendingRestrictedHoursReply = new ArrayList<UUID>();
    public static List<UUID> PendingVillagerTimerReply = new ArrayList<UUID>();
    /**
     * Stays null unless setupVault finds both the Vault plugin and a registered Economy provider.
     * getEconomy and isEconomyEnabled both read this field, so they agree.
     */
    private static Economy economy = null;
    /**
     * Created in onEnable after the version check and handed to VillagerTradeListener. It stays
     * null when onEnable returns early, which is why onDisable checks it before closing.
     */
    private BukkitAudiences audiences;
    /**
     * Bare file names, joined to the "plugins/TradeManager/" prefix by loadConfigFile and
     * updateConfigFile. The same constants select branches in the defaults, data and comment
     * methods through equalsIgnoreCase, so a name passed in with other letter case still matches.
     */
    public static String MAIN_CONFIG_FILE = "config.yml";
    public static String VANILLA_OVERRIDE_CONFIG_FILE = "vanilla-override.yml";
    public static String GLOBAL_DEFAULTS_CONFIG_FILE = "global-defaults.yml";
    public static String MESSAGES_CONFIG_FILE = "messages.yml";

    /**
     * One list instance serves as the default for every empty-list setting across the enums. It
     * must stay empty: anything added to it would become the default of every setting that refers
     * to it.
     */
    static final List<String> EmptyList = new ArrayList<>();

    /**
     * Column names of a custom trade line, in positional order. Here they are only joined by
     * joinArrow into the documentation comment written above the Farmer custom trades key. The 15
     * entries line up with the 15 arrow-separated fields in each example line of that comment.
     */
    private static final String[] CUSTOM_TRADE_FIELDS = {
            "COST_1",
            "COST_2",
            "RESULT",
            "Weight",
            "Max Uses",
            "Cooldown Seconds",
            "Trade Level",
            "Trade Exp",
            "Per-Player Limit",
            "Restock Cooldown",
            "Biome",
            "Weather",
            "Time",
            "Per-Player Max Uses",
            "Per-Player Max Uses Timer"
    };

    /**
     * Column names of a vanilla override line, joined into the comment at the top of the vanilla
     * override file. There are 17 entries, two more than the custom layout: Minimum Cost and Price
     * Multiplier take the places of Weight and Trade Level, Experience takes the place of Trade
     * Exp, and the two currency fields come last, matching the 17-field examples in that comment.
     */
    private static final String[] VANILLA_TRADE_FIELDS = {
            "COST_1",
            "COST_2",
            "RESULT",
            "Minimum Cost",
            "Max Uses",
            "Cooldown Seconds",
            "Price Multiplier",
            "Experience",
            "Per-Player Limit",
            "Restock Cooldown",
            "Biome",
            "Weather",
            "Time",
            "Per-Player Max Uses",
            "Per-Player Max Uses Timer",
            "Preferred Currency",
            "Offered Currency"
    };

    /**
     * Joins with "->" and no spaces, the separator used in every trade example line. For example,
     * joinArrow("COST_1", "COST_2") yields "COST_1->COST_2".
     */
    private static String joinArrow(String... parts) {
        return String.join("->", parts);
    }

    @Override
    public void onLoad() {
        // Runs before onEnable. The PacketEvents hook gets its "preLoad" call here, before the
        // "register" call in onEnable and the "terminate" call in onDisable.
        if (hasPacketEvents()) {
            log.info("PacketEvents detected and quality of life features enabled.");
            callHook("preLoad");
        }
    }

    @Override
    public void onEnable() {
        // Set first because everything that follows may call getPlugin, including callHook and the
        // listeners built below.
        TradeManager.plugin = this;

        int pluginId = 23366;
        // bStats starts reporting as soon as the plugin enables, even if the version check further
        // down disables it again. The number is the identifier passed to Metrics and is not read
        // anywhere else.
        new Metrics(this, pluginId);

        // Initialize economy if TradeUtils.isPlus is true

        if (TradeUtils.isPlus) {
            // Vault is only looked up when TradeUtils.isPlus is set. In any other case economy
            // stays null and isEconomyEnabled reports false.
            if (setupVault()) {
                log.info("Vault detected and economy integration enabled.");
            } else {
                log.warning("Vault not found! Economy features will be disabled.");
            }
        }

        if (hasPacketEvents()) {
            // Uses the same reflective dispatch as onLoad. A failing hook is logged inside
            // callHook and does not stop the rest of onEnable.
            callHook("register");
        }

        // On an unsupported version the plugin disables itself and returns. Metrics, Vault and the
        // "register" hook have already run by then, but the data store, command, listeners and
        // config files are never set up.
        if (!isSupportedVersion()) {
            log.warning("Unsupported Minecraft version detected. Disabling plugin...");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // The data directory is prepared on the main thread before the load is handed to the
        // scheduler, so the asynchronous loadAll has a directory to read from.
        TradeDataStore.initDirectory();
        // loadAll runs on a scheduler worker thread while onEnable continues, so the listeners
        // registered below may become active before it has finished.
        Bukkit.getScheduler().runTaskAsynchronously(this, TradeDataStore::loadAll);

        // Assumes the "trademanager" command is declared in the plugin descriptor; getCommand
        // returns null for an undeclared command and this line would then throw.
        getCommand("trademanager").setExecutor(new TradeManagerCommand());
        getCommand("trademanager").setTabCompleter(new TradeCommandCompleter());

        // Built before the listeners because VillagerTradeListener takes it in its constructor.
        audiences = BukkitAudiences.create(this);

        // Exactly one of the two trade listeners is registered, chosen by whether the Paper-only
        // trade event class can be loaded.
        if (isPaperPresent()) {
            log.info("Paper detected and paper events have been enabled.");
            getServer().getPluginManager().registerEvents(new PaperTradeListener(), this);
        } else {
            getServer().getPluginManager().registerEvents(new LegacyTradeListener(), this);
        }

        // Every listener is registered with this plugin as owner, so Bukkit unregisters them when
        // the plugin is disabled. TradeCheckTask and EntityCache are registered here as listeners
        // and started later as tasks in applyStartupTasks.
        getServer().getPluginManager().registerEvents(new VillagerInteractListener(), this);
        getServer().getPluginManager().registerEvents(new VillagerTradeListener(audiences), this);
        getServer().getPluginManager().registerEvents(new TradeWindowListener(), this);
        getServer().getPluginManager().registerEvents(new VillagerListener(), this);
        getServer().getPluginManager().registerEvents(new TradeCheckTask(), this);
        getServer().getPluginManager().registerEvents(new EntityCache(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        getServer().getPluginManager().registerEvents(new SessionListener(), this);
        getServer().getPluginManager().registerEvents(new ResultListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(), this);
        getServer().getPluginManager().registerEvents(new HookListener(), this);

        // Initialize the plugin data files with default settings.
        // This also adds any missing settings / fields.
        loadConfigFile(GLOBAL_DEFAULTS_CONFIG_FILE);
        loadConfigFile(MAIN_CONFIG_FILE);
        loadConfigFile(VANILLA_OVERRIDE_CONFIG_FILE);
        loadConfigFile(MESSAGES_CONFIG_FILE);

        // Runs after all four config loads because it reads Settings for the stock reset flag and
        // interval. Called any earlier, the reads would not yet see what the files contain.
        applyStartupTasks();

        if (TradeUtils.isPlus) {
            // Switches the update check to the other edition's identifier. It has to come before
            // the UpdateChecker below, which reads resourceId.
            resourceId = "122864";
        }

        // Reads "General-Settings.Check-For-Updates" from Settings, which the main config load
        // above has filled. The default for that key is true.
        if (Settings.getBoolean(GeneralSetting.SETTINGS_UPDATE_CHECK.getKey())) {
            // Queries the Spiget service with resourceId, checks once now and again every 24
            // hours, and notifies players who hold the "trademanager.alerts" permission when they
            // join.
            new UpdateChecker(this, UpdateCheckSource.SPIGET, resourceId)
                    .setFreeDownloadLink(SPIGOT_URL)
                    .setPaidDownloadLink(PLUS_SPIGOT_URL)
                    .setNameFreeVersion("Free")
                    .setNamePaidVersion("Plus")
                    .setSupportLink("https://chat.example/invite")
                    .setDonationLink("https://donate.example/")
                    .setChangelogLink(SPIGOT_URL)
                    .setNotifyByPermissionOnJoin("trademanager.alerts")
                    .checkEveryXHours(24.0)
                    .checkNow();
        }
    }

    @Override
    public void onDisable() {
        // Writes the trade data out. It runs even when onEnable stopped at the version check.
        TradeDataStore.saveAll();
        // audiences is null when onEnable returned before creating it, so the null check keeps
        // shutdown from throwing in that case.
        if (audiences != null) audiences.close();
        // Plugin shutdown logic
        if (hasPacketEvents()) {
            // Last of the three hook calls; it is skipped when PacketEvents is not enabled at
            // shutdown.
            callHook("terminate");
        }
    }


    /**
     * Update a specific value in a specified configuration file.
     *
     * @param path The path of the config option to update.
     * @param value The new value
     * @param CONFIG_FILE_NAME The configuration file receiving the update.
     */
    public static <T> void updateConfigFile(String path, T value, String CONFIG_FILE_NAME) {
        // Opens a new YamlConfig on every call and keeps none between calls. It also registers no
        // defaults and never touches the Settings map, so a caller that wants the change to take
        // effect at runtime must update Settings as well.
        final YamlConfig config = new YamlConfig("plugins/TradeManager/" + CONFIG_FILE_NAME);
        try {
            // Step 2: Check if the file already exists,
            if (!config.exists()) {
                // Step 2.1: The file doesn't exist, so call the create method
                config.createNewFile();
                // A file created here gets the same header and comments as one created by
                // loadConfigFile, but only the value at path is written into it.
                setCommentsForConfig(config, CONFIG_FILE_NAME);
            } else {
                // Step 2.2: The file exists, so call the load method
                config.load();
            }
            // Step 2.3: Set the new information.
            config.set(path, value);

            // Step 2.4: Re-save the file with the updated information.
            config.save();
        } catch(IOException e) {
            // IOException is wrapped unchecked, so an I/O failure propagates to the caller instead
            // of being logged here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Create, load, and reload all data for the plugins configurations.
     *
     * @param CONFIG_FILE_NAME The specific config name to create and load.
     */
    public void loadConfigFile(String CONFIG_FILE_NAME) {
        // Step 1: File path configuration.
        final YamlConfig config = new YamlConfig("plugins/TradeManager/" + CONFIG_FILE_NAME);

        // Defaults are registered before the file is created or loaded. Both the read in
        // loadDataFromConfig and the save that follows therefore work against the full default set
        // of the matching enum.
        setDefaultsForConfig(config, CONFIG_FILE_NAME);

        try {
            // Step 2: Check if the file already exists,
            if (!config.exists()) {
                // Step 2.1: The file doesn't exist, so call the create method
                config.createNewFile();

                // Step 3 - 4: Set the comments & load the data.
                setCommentsForConfig(config, CONFIG_FILE_NAME);
                // For a new file, comments are set before data is read; for an existing file the
                // order is reversed. In both cases the file is saved last, so the saved copy
                // carries both the values and the comments.
                loadDataFromConfig(config, CONFIG_FILE_NAME);

                // Step 5: Re-save the file with the updated information.
                config.save();
            } else {
                // Step 2.2: The file exists, so call the load method
                config.load();

                // Load data from the config before we set any comments
                loadDataFromConfig(config, CONFIG_FILE_NAME);

                // Step 3 - 4: Set the comments.
                setCommentsForConfig(config, CONFIG_FILE_NAME);

                // Step 5: Re-save the file with the updated information.
                config.save();
            }
        } catch(IOException e) {
            // Wrapped unchecked like updateConfigFile. Because onEnable calls this directly, a
            // failure here ends onEnable before applyStartupTasks and the update check.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the default data into the YAML configuration file.
     *
     * @param config The specific YAML configuration file to set the defaults in.
     * @param CONFIG_FILE_NAME The name of the configuration file.
     */
    public void setDefaultsForConfig(YamlConfig config, String CONFIG_FILE_NAME) {
        // Step 1: Configure the file options.
        config.options().copyDefaults(true);

        // Step 2: Default value objects
        List<String> DISABLED_TRADES = new ArrayList<>();
        List<String> DISABLED_MESSAGES = new ArrayList<>();

        // Step 3: Clear existing lists
        DISABLED_MESSAGES.clear();
        DISABLED_TRADES.clear();

        // Step 4: Add entries to the DISABLED_MESSAGES list.
        // Default disabled trade message
        DISABLED_MESSAGES.add("This trade is currently disabled.");

        // Step 5: Check which config file is being set up.
        if (CONFIG_FILE_NAME.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            // Loop through each enum setting and add its default value.
            for (GeneralSetting setting : GeneralSetting.values()) {
                // The main file takes defaults from two enums, so both the general settings and
                // the villager trade and spawn settings end up in config.yml. Their key prefixes
                // ("General-Settings", "Villager-Trades", "Villager-Spawns") do not overlap.
                config.addDefault(setting.getKey(), setting.getDefaultValue());
            }

            // Loop through each enum setting and add its default value.
            for (VillagerTradeSetting setting : VillagerTradeSetting.values()) {
                config.addDefault(setting.getKey(), setting.getDefaultValue());
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            // Loop through each enum setting and add its default value.
            for (VanillaOverrideSetting setting : VanillaOverrideSetting.values()) {
                config.addDefault(setting.getKey(), setting.getDefaultValue());
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(GLOBAL_DEFAULTS_CONFIG_FILE)) {
            // Loop through each enum setting and add its default value.
            for (GlobalDefaultSetting setting : GlobalDefaultSetting.values()) {
                config.addDefault(setting.getKey(), setting.getDefaultValue());
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(MESSAGES_CONFIG_FILE)) {
            // Loop through each enum setting and add its default value.
            for (MessageSetting setting : MessageSetting.values()) {
                // Message defaults come from getText rather than getDefaultValue, because
                // MessageSetting stores its value as text. A file name that matches none of the
                // four branches gets only the copyDefaults option and no defaults.
                config.addDefault(setting.getKey(), setting.getText());
            }
        }
    }

    /**
     * Loads data from the YAML configuration file into the ConfigMap.
     *
     * @param config The specific YAML configuration file to load from.
     * @param CONFIG_FILE_NAME The name of the configuration file.
     */
    public void loadDataFromConfig(YamlConfig config, String CONFIG_FILE_NAME) {
        // Copies values from the YAML file into the static Settings map, one enum at a time. The
        // matching enum is chosen by file name, the same way as in setDefaultsForConfig.
        if (CONFIG_FILE_NAME.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            // Step 1: Loop through each enum setting and retrieve the data from the config.
            // Determine the data type using its default value then retrieve & save into the ConfigMap
            for (GeneralSetting setting : GeneralSetting.values()) {
                String key = setting.getKey();
                Object settingValue = setting.getDefaultValue();
                // The getter is picked from the runtime type of the enum default, not of the value
                // in the file. For example, SETTINGS_OP_BYPASS has default true, so it is read
                // with getBoolean, and SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT has default "1h", so
                // it is read with getString.
                switch (settingValue) {
                    case Integer ignored -> Settings.set(setting.getKey(), config.getInt(key));
                    case Boolean ignored -> Settings.set(setting.getKey(), config.getBoolean(key));
                    case String ignored -> Settings.set(setting.getKey(), config.getString(key));
                    // Any List default, such as EmptyList, is read back with getStringList, so
                    // list settings are stored in Settings as lists of strings.
                    case List ignored -> Settings.set(setting.getKey(), config.getStringList(key));
                    // A pattern switch on Object without case null would throw
                    // NullPointerException on a null default. Here null and unmatched types are
                    // logged and skipped instead. No GeneralSetting default is a Map, so this loop
                    // has no Map branch.
                    case null, default -> log.info("Unknown data type for setting: " + setting.name());
                }
            }

            // Step 1: Loop through each enum setting and retrieve the data from the config.
            // Determine the data type using its default value then retrieve & save into the ConfigMap
            for (VillagerTradeSetting setting : VillagerTradeSetting.values()) {
                String key = setting.getKey();
                Object settingValue = setting.getDefaultValue();
                switch (settingValue) {
                    case Integer ignored -> Settings.set(key, config.getInt(key));
                    case Boolean ignored -> Settings.set(key, config.getBoolean(key));
                    case String ignored -> Settings.set(key, config.getString(key));
                    case List ignored -> Settings.set(key, config.getStringList(key));
                    // Map defaults come only from defaultLevelWeights. Each entry is stored under
                    // its own nested key rather than as one map, and the parent key itself is
                    // never put into Settings.
                    case Map<?, ?> ignored -> {
                        if (settingValue instanceof Map<?, ?>) {
                            Map<?, ?> mapValue = (Map<?, ?>) settingValue;
                            for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
                                // Only the keys of the default map are read. A level name that
                                // exists in the file but not in defaultLevelWeights is never
                                // copied into Settings.
                                String levelKey = String.valueOf(entry.getKey());
                                Object weightValue = entry.getValue();
                                String nestedKey = key + "." + levelKey;

                                // The getter follows the type of each default entry. For the
                                // Farmer map the default NOVICE is 2, an Integer, so the value is
                                // read with getInt from
                                // "Villager-Trades.Farmer.Custom-Trades-Per-Level.NOVICE" and
                                // stored under that same key.
                                if (weightValue instanceof Integer) {
                                    Settings.set(nestedKey, config.getInt(nestedKey));
                                } else if (weightValue instanceof Boolean) {
                                    Settings.set(nestedKey, config.getBoolean(nestedKey));
                                } else if (weightValue instanceof String) {
                                    Settings.set(nestedKey, config.getString(nestedKey));
                                } else {
                                    // Entries of any other type are stored as whatever config.get
                                    // returns, with no conversion.
                                    Settings.set(nestedKey, config.get(nestedKey));
                                }
                            }
                        }
                    }
                    case null, default -> log.info("Unknown data type for setting: " + setting.name());
                }
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(GLOBAL_DEFAULTS_CONFIG_FILE)) {
            // Step 1: Loop through each enum setting and retrieve the data from the config.
            // Determine the data type using its default value then retrieve & save into the ConfigMap
            for (GlobalDefaultSetting setting : GlobalDefaultSetting.values()) {
                String key = setting.getKey();
                Object settingValue = setting.getDefaultValue();
                switch (settingValue) {
                    case Integer ignored -> Settings.set(setting.getKey(), config.getInt(key));
                    case Boolean ignored -> Settings.set(setting.getKey(), config.getBoolean(key));
                    case String ignored -> Settings.set(setting.getKey(), config.getString(key));
                    case List ignored -> Settings.set(setting.getKey(), config.getStringList(key));
                    case null, default -> log.info("Unknown data type for setting: " + setting.name());
                }
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            // Step 1: Loop through each enum setting and retrieve the data from the config.
            // Determine the data type using its default value then retrieve & save into the ConfigMap
            for (VanillaOverrideSetting setting : VanillaOverrideSetting.values()) {
                String key = setting.getKey();
                Object settingValue = setting.getDefaultValue();
                switch (settingValue) {
                    case Integer ignored -> Settings.set(setting.getKey(), config.getInt(key));
                    case Boolean ignored -> Settings.set(setting.getKey(), config.getBoolean(key));
                    case String ignored -> Settings.set(setting.getKey(), config.getString(key));
                    case List ignored -> Settings.set(setting.getKey(), config.getStringList(key));
                    case null, default -> log.info("Unknown data type for setting: " + setting.name());
                }
            }
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(MESSAGES_CONFIG_FILE)) {
            // Step 1: Loop through each enum setting and retrieve the data from the config.
            // Determine the data type using its default value then retrieve & save into the ConfigMap
            for (MessageSetting setting : MessageSetting.values()) {
                String key = setting.getKey();
                Object settingValue = setting.getText();
                // Every MessageSetting is built from a non-null String literal, so in practice
                // each message takes the String branch and is stored with getString.
                switch (settingValue) {
                    case Integer ignored -> Settings.set(setting.getKey(), config.getInt(key));
                    case Boolean ignored -> Settings.set(setting.getKey(), config.getBoolean(key));
                    case String ignored -> Settings.set(setting.getKey(), config.getString(key));
                    case List ignored -> Settings.set(setting.getKey(), config.getStringList(key));
                    case null, default -> log.info("Unknown data type for setting: " + setting.name());
                }
            }
        }
    }

    /**
     * Apply any tasks on startup that require a setting enabled from the config.
     */
    private void applyStartupTasks() {
        // The interval is only parsed when the reset timer is enabled. With the default false, no
        // stock reset is scheduled at all.
        if (Settings.getBoolean(GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) {
            try {
                // The configured text is parsed with TradeUtils.parseDuration (the default is
                // "1h") and the result is passed to StockResetTask, which does the scheduling.
                StockResetTask.scheduleStockReset(
                        TradeUtils.parseDuration(
                                Settings.getString(GeneralSetting.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey())
                        )
                );
            } catch (IllegalArgumentException e) {
                // An interval that fails with IllegalArgumentException prints a stack trace and
                // skips the reset schedule, while the rest of startup continues.
                e.printStackTrace();
            }
        }
        // These two start whatever the reset setting is, after all config files are loaded, so
        // both can read a complete Settings map.
        EntityCache.initializeEntityCache();
        TradeCheckTask.startPeriodicTradeCheck();
    }

    /**
     * Sets the default comments into the YAML configuration file.
     *
     * @param config The specific YAML configuration file to set the comments in.
     * @param CONFIG_FILE_NAME The name of the configuration file.
     */
    public static void setCommentsForConfig(YamlConfig config, String CONFIG_FILE_NAME) {
        // Step 1: Setting header options.
        config
                .options()
                .headerFormatter()
                .prefixFirst("###########################################################################################################################################################################")
                .commentPrefix("###################################  ")
                .commentSuffix("  ################################")
                .suffixLast("###########################################################################################################################################################################");

        // Step 2: Determine the file type that we are adding information to.
        // Enter any comments that we wish to add to the config.
        // Adding comments to the very top
        config.setHeader("TradeManager Plugin By (Plugin Author) | For permissions, please refer to the official post.");

        // Only the main, vanilla override and global defaults files get per-key comments and the
        // PRETTY format. The messages file receives just the header set above.
        if (CONFIG_FILE_NAME.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            config.options().useComments(true);

            // Each per-key comment is attached to a full dotted key. If that key is renamed in its
            // enum, the comment follows the new key because it reads the key from the enum
            // constant.
            config.setBlankLine("Villager-Trades");

            // Step 4: Add a comment to the Custom / Disabled Trades option.
            config.setComment(
                    VillagerTradeSetting.VILLAGER_CUSTOM_TRADES_FARMER.getKey(),
                    String.join(
                            "\n",
                            "Custom Trade Format:",
                            "",
                            "  " + joinArrow(CUSTOM_TRADE_FIELDS),
                            "",
                            "Item Format:",
                            "  MATERIAL:AMOUNT",
                            "  EMPTY_SLOT",
                            "  MONEY:AMOUNT",
                            "  MATERIAL{amount=MIN-MAX}",
                            "  MATERIAL{enchants=ENCHANT(CHANCE):LEVEL}",
                            "  MATERIAL{enchants=ENCHANT(WEIGHT):LEVEL}",
                            "  MATERIAL{amount=MIN-MAX,enchants=ENCHANT(WEIGHT):LEVEL}",
                            "",
                            "Enchant Format for Custom Trades:",
                            "  ENCHANT(25%):1       = 25% chance",
                            "  ENCHANT(12.5%):1     = decimal chance",
                            "  ENCHANT(80):1        = weighted roll",
                            "  ENCHANT(80):1-3      = weighted roll with random level",
                            "",
                            "Custom Trade Examples:",
                            "  EMERALD:5->EMPTY_SLOT->DIAMOND:1->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600",
                            "  EMERALD:10->EMPTY_SLOT->DIAMOND{amount=1-3}:1->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600",
                            "  EMERALD:16->EMPTY_SLOT->BOW{enchants=POWER(80):1-2,UNBREAKING(40):1,PUNCH(20):1}:1->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600",
                            "  EMERALD:20->EMPTY_SLOT->ENCHANTED_BOOK{enchants=POWER(80):1-2,UNBREAKING(40):1,PUNCH(20):1}:1->100->5->0->NOVICE->0->0->0->ALL->ANY->ANY->0->600",
                            "",
                            "Notes:",
                            "  - COST_2 can be EMPTY_SLOT.",
                            "  - Weight controls how likely this custom trade is to be selected.",
                            "  - Trade Level: NOVICE, APPRENTICE, JOURNEYMAN, EXPERT, MASTER.",
                            "  - Biome: ALL, DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA.",
                            "  - Weather: ANY, SUN, RAIN, THUNDER, SNOW.",
                            "  - Time: ANY, DAWN, DAY, DUSK, NIGHT.",
                            "  - Per-Player Max Uses set to 0 means disabled.",
                            "  - Per-Player Max Uses Timer is in seconds.",
                            "  - For normal items, % enchants roll independently and can apply multiple enchants.",
                            "  - For weighted enchants, one enchant is picked from the weighted pool.",
                            "  - ENCHANTED_BOOK always uses weighted mode and stores the selected enchantment."
                    ),
                    CommentType.BLOCK
            );

            // As with the custom trades text, this block comment is attached only to the Farmer
            // key; no other profession's Disabled-Trades key gets one.
            config.setComment(
                    VillagerTradeSetting.VILLAGER_DISABLED_TRADES_FARMER.getKey(),
                    String.join(
                            "\n",
                            "Disabled Trade Format:",
                            "",
                            "  COST_1->COST_2->RESULT",
                            "  EMPTY_SLOT->EMPTY_SLOT->RESULT",
                            "",
                            "Item Format:",
                            "  MATERIAL:AMOUNT",
                            "  EMPTY_SLOT",
                            "  MATERIAL{enchants=ALL}",
                            "  MATERIAL{enchants=ENCHANT:LEVEL}",
                            "  MATERIAL{enchants=ENCHANT:MIN-MAX}",
                            "",
                            "Disabled Trade Examples:",
                            "  EMERALD:5->EMPTY_SLOT->DIAMOND:1",
                            "  EMPTY_SLOT->EMPTY_SLOT->IRON_SHOVEL:1",
                            "  EMPTY_SLOT->EMPTY_SLOT->IRON_SHOVEL{enchants=ALL}:1",
                            "  EMPTY_SLOT->EMPTY_SLOT->IRON_SHOVEL{enchants=UNBREAKING:2,FORTUNE:1}:1",
                            "  EMPTY_SLOT->EMPTY_SLOT->ENCHANTED_BOOK{enchants=POWER:1-3}:1",
                            "",
                            "Notes:",
                            "  - EMPTY_SLOT->EMPTY_SLOT->RESULT disables by result only, regardless of cost.",
                            "  - MATERIAL{enchants=ALL} targets any enchanted version of that item.",
                            "  - Multiple disabled enchants use OR behavior.",
                            "  - Example: enchants=UNBREAKING:2,FORTUNE:1 disables if either enchant matches.",
                            "  - Disabled trades do not use chance/weight syntax. Use ENCHANT:LEVEL only.",
                            "  - If the base item itself is disabled, the entire trade is removed.",
                            "  - If only enchantments are disabled, matching enchantments are stripped from the result when disabled trades are hidden."
                    ),
                    CommentType.BLOCK
            );

            // A section-level side comment on "Villager-Spawns". It is attached to the parent key,
            // not to any one profession.
            config.setBlankLine("Villager-Spawns");

            // Step 6: Add a side comment to the Villager-Spawns section.
            config.setComment(
                    "Villager-Spawns",
                    "This setting only affects future spawning entities. Already spawned entities are unaffected.",
                    CommentType.SIDE
            );

            // Applied after all comments of this file have been set. The vanilla override and
            // global defaults branches end with the same call.
            config.setCommentFormat(YamlCommentFormat.PRETTY);
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            config.options().useComments(true);

            config.setBlankLine("Villager-Trade-Stock");

            // Step 8: Add a comment to the Vanilla Trade Overrides option.
            config.setComment(
                    "Villager-Trade-Stock",
                    String.join(
                            "\n",
                            "Vanilla Override Format:",
                            "",
                            "  " + joinArrow(VANILLA_TRADE_FIELDS),
                            "",
                            "Currency Fields:",
                            "  Preferred Currency = replaces emeralds in the cost/input side of vanilla trades.",
                            "  Offered Currency   = replaces emeralds in the result/output side of vanilla trades.",
                            "",
                            "Examples:",
                            "  WHEAT:20->EMPTY_SLOT->EMERALD:1->0->0->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->DIAMOND:1",
                            "  EMPTY_SLOT->EMPTY_SLOT->CUSTOM_ITEM{8}->0->0->0->0.0->0->0->0->ALL->ANY->ANY->0->600->EMERALD->EMERALD",
                            "",
                            "Notes:",
                            "  - EMPTY_SLOT->EMPTY_SLOT->CUSTOM_ITEM{id} is used for global/default override settings.",
                            "  - Specific overrides take priority over global overrides.",
                            "  - Leaving most numeric settings at 0 makes them behave like vanilla/default.",
                            "  - Preferred Currency affects trades like: 1 Emerald -> 1 Bread.",
                            "  - Offered Currency affects trades like: 1 Stone -> 1 Emerald."
                    ),
                    CommentType.BLOCK
            );

            // Side comments in this file are placed on the Farmer keys only, even though every
            // profession has the same two flags.
            config.setComment(
                    VanillaOverrideSetting.VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FARMER.getKey(),
                    "By setting this to true, it will remove all Enchanted Books / Enchanted Items from Vanilla Trades.",
                    CommentType.SIDE
            );

            config.setComment(
                    VanillaOverrideSetting.VILLAGER_TRADE_DISABLE_DISCOUNTING_FARMER.getKey(),
                    "By setting this to true, it will prevent any sort of discounting from villagers.",
                    CommentType.SIDE
            );

            config.setCommentFormat(YamlCommentFormat.PRETTY);
        } else if (CONFIG_FILE_NAME.equalsIgnoreCase(GLOBAL_DEFAULTS_CONFIG_FILE)) {
            // This file has no blank line before "Custom-Trades"; blank lines are requested only
            // for the later sections.
            config.options().useComments(true);

            // Step 9: Custom trades
            config.setComment(
                    "Custom-Trades",
                    "These are the default values used when creating a new custom trade.",
                    CommentType.SIDE
            );

            // Step 10: Vanilla trades
            config.setBlankLine("Vanilla-Trades");
            // Both a blank line and a side comment are set for "Vanilla-Trades", each by its own
            // call.
            config.setComment(
                    "Vanilla-Trades",
                    "Leaving a setting at '0' will make it behave like normal. Trades specified in the vanilla override config will overwrite these defaults.",
                    CommentType.SIDE
            );

            // Cooldown
            config.setComment(
                    GlobalDefaultSetting.VANILLA_TRADES_DEFAULT_COOLDOWN.getKey(),
                    "Cooldown amount in seconds.",
                    CommentType.SIDE
            );

            // Step 11: Villager Settings
            config.setBlankLine("Villager-Settings");
            config.setComment(
                    GlobalDefaultSetting.VILLAGER_SETTINGS_VANILLA_OVERRIDE_BUFFER.getKey(),
                    "Cooldown in seconds between villager interactions where vanilla override settings are checked/applied.",
                    CommentType.SIDE
            );

            config.setCommentFormat(YamlCommentFormat.PRETTY);
        }
    }

    /**
     * Checks if TradeManager supports the current server version.
     *
     * @return when this plugin should be compatible
     */
    private boolean isSupportedVersion() {
        // The Bukkit version string is split on both dots and hyphens. "1.20.4-R0.1-SNAPSHOT"
        // becomes ["1", "20", "4", "R0", "1", "SNAPSHOT"], and only the first two parts are used.
        String[] parts = Bukkit.getBukkitVersion().split("[.-]");
        // A string with fewer than two parts, such as a lone "1", is treated as unsupported.
        if (parts.length < 2)
            return false;

        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);

            // For major version 1 the minor decides: "1.20.4" gives 20, which passes, and "1.19.4"
            // gives 19, which fails.
            if (major == 1)
                return minor >= 20; // allow 1.20.x and forward versions
            // Any other major passes only at 26 or above, so "26.1" is accepted while majors 2
            // through 25 are rejected. A part that is not a number falls into the catch below and
            // also counts as unsupported.
            return major >= 26; // support 26.x.x
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Setup the server economy.
     *
     * @return true, if we were able to setup the economy
     */
    private boolean setupVault() {
        // Returns false early when Vault is missing, before the services manager is queried.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        // Vault can be installed with no economy plugin registering a provider; rsp is then null
        // and setup fails.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        // The provider is stored in the static field even when it is null, so isEconomyEnabled
        // stays consistent with what was found.
        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * @return if PacketEvents is enabled
     */
    public static boolean hasPacketEvents() {
        // Looked up on every call and not cached, so the answer reflects the plugin manager's
        // state at the moment of the call in onLoad, onEnable and onDisable.
        return Bukkit.getPluginManager().isPluginEnabled("PacketEvents");
    }

    /**
     * @return economy setup by Vault
     */
    public static Economy getEconomy() {
        // Null when Vault was not set up, including whenever TradeUtils.isPlus is false. Callers
        // can check isEconomyEnabled first.
        return economy;
    }

    /**
     * @return if the economy is setup via Vault
     */
    public static boolean isEconomyEnabled() {
        // True only after setupVault has stored a non-null provider.
        return economy != null;
    }

    /**
     * Check if paper events should be registered
     *
     * @return if paper is present
     */
    private boolean isPaperPresent() {
        try {
            // Loads the class by name only, so no compile-time dependency on Paper is needed and a
            // non-Paper server falls to the ClassNotFoundException branch.
            Class.forName("io.papermc.paper.event.player.PlayerTradeEvent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the plugin instance
     */
    public static TradeManager getPlugin() {
        // Returns the field set in onEnable, so it gives null when called before that.
        return plugin;
    }

    /**
     * Invokes a static method of the PacketEvents hook class by reflection.
     * <p>
     * "preLoad" receives the plugin instance; other hooks take no arguments.
     *
     * @param hookName the hook method to call
     */
    public static void callHook(String hookName) {
        try {
            // The hook class is looked up by name so it is loaded only when a hook is actually
            // called, which onLoad, onEnable and onDisable each do only after hasPacketEvents
            // returns true.
            Class<?> hook = Class.forName("me.dalriria.tradeManager.hooks.PacketEventsHook");
            // Both invoke calls pass a null target, so the hook methods must be public and static.
            // "preLoad" must accept a JavaPlugin, and every other name must take no parameters.
            if ("preLoad".equals(hookName)) {
                hook.getMethod(hookName, JavaPlugin.class).invoke(null, getPlugin());
            } else {
                hook.getMethod(hookName).invoke(null);
            }

        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers a missing class, a missing method, access errors
            // and exceptions thrown inside the hook. All of them are logged as a warning and none
            // is rethrown.
            log.warning("PE hook failed: " + e);
        }
    }

    /**
     * Settings under "General-Settings" in config.yml. Each constant's default sets both the value
     * written to a new file and the getter used to read it back.
     */
    public enum GeneralSetting {
        // General Settings
        SETTINGS_OP_BYPASS("General-Settings.OP-Bypass", true),
        SETTINGS_UPDATE_CHECK("General-Settings.Check-For-Updates", true),
        SETTINGS_RESET_ALL_TRADE_STOCK("General-Settings.Reset-All-Trade-Stock-Timer.Enabled", false),
        SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT("General-Settings.Reset-All-Trade-Stock-Timer.Interval", "1h"),
        SETTINGS_DISPLAY_DISABLED_ITEMS("General-Settings.Display-Disabled-Items-For-Traders.Enabled", true),
        SETTINGS_RESTRICTED_TRADING_HOURS("General-Settings.Restricted-Trading-Hours.Enabled", false),
        SETTINGS_RESTRICTED_TRADING_HOURS_TIME("General-Settings.Restricted-Trading-Hours.Time", "0-18000"),
        SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW("General-Settings.Restricted-Trading-Hours.Prevent-Trade-Window.Enabled", false),
        /**
         * EmptyList as default means this key is read as a string list, starting empty.
         */
        SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE("General-Settings.Restricted-Trading-Hours.Prevent-Trade-Window.Random-Disabled-Message", EmptyList),
        SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES("General-Settings.Only-Display-Custom-Trades.Enabled", false),
        SETTINGS_DISABLE_ZOMBIE_VILLAGERS("General-Settings.Disable-Zombie-Villagers.Enabled", false),
        SETTINGS_DISABLE_VILLAGER_REROLLING("General-Settings.Disable-Villager-Rerolling.Enabled", false),
        SETTINGS_DISABLED_WORLDS("General-Settings.Disabled-Worlds", EmptyList),
        /**
         * The default is the String "0", not the number 0, so this key is read and stored as a
         * string.
         */
        SETTINGS_LAST_VILLAGER_TRADE_RESET("General-Settings.Last-Villager-Trade-Reset", "0"),
        ;
        private final String key;
        private final Object defaultValue;

        GeneralSetting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Per-profession trade and spawn settings, all stored in config.yml. The Wandering Trader
     * group has no Disable-Infection or Infection-Chance constants, unlike the other professions.
     */
    public enum VillagerTradeSetting {
        // Farmer
        VILLAGER_DISABLED_TRADES_FARMER("Villager-Trades.Farmer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FARMER("Villager-Trades.Farmer.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_FARMER("Villager-Trades.Farmer.Custom-Trade-Selection-Mode", "PERCENT"),
        /**
         * Each constant calls defaultLevelWeights, so every profession gets its own map instance
         * rather than sharing one as the list defaults share EmptyList.
         */
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_FARMER("Villager-Trades.Farmer.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_FARMER("Villager-Trades.Farmer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FARMER("Villager-Trades.Farmer.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_FARMER("Villager-Trades.Farmer.Disable-Infection", false),
        /**
         * Integer default, so the value is read with getInt.
         */
        VILLAGER_INFECTION_CHANCE_FARMER("Villager-Trades.Farmer.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_FARMER("Villager-Trades.Farmer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FARMER("Villager-Trades.Farmer.Offered-Currency", "EMERALD"),
        // Fisherman
        VILLAGER_DISABLED_TRADES_FISHERMAN("Villager-Trades.Fisherman.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FISHERMAN("Villager-Trades.Fisherman.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_FISHERMAN("Villager-Trades.Fisherman.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_FISHERMAN("Villager-Trades.Fisherman.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_FISHERMAN("Villager-Trades.Fisherman.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FISHERMAN("Villager-Trades.Fisherman.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_FISHERMAN("Villager-Trades.Fisherman.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_FISHERMAN("Villager-Trades.Fisherman.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_FISHERMAN("Villager-Trades.Fisherman.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FISHERMAN("Villager-Trades.Fisherman.Offered-Currency", "EMERALD"),
        // Mason
        VILLAGER_DISABLED_TRADES_MASON("Villager-Trades.Mason.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_MASON("Villager-Trades.Mason.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_MASON("Villager-Trades.Mason.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_MASON("Villager-Trades.Mason.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_MASON("Villager-Trades.Mason.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_MASON("Villager-Trades.Mason.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_MASON("Villager-Trades.Mason.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_MASON("Villager-Trades.Mason.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_MASON("Villager-Trades.Mason.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_MASON("Villager-Trades.Mason.Offered-Currency", "EMERALD"),
        // Librarian
        VILLAGER_DISABLED_TRADES_LIBRARIAN("Villager-Trades.Librarian.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_LIBRARIAN("Villager-Trades.Librarian.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_LIBRARIAN("Villager-Trades.Librarian.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_LIBRARIAN("Villager-Trades.Librarian.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_LIBRARIAN("Villager-Trades.Librarian.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_LIBRARIAN("Villager-Trades.Librarian.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_LIBRARIAN("Villager-Trades.Librarian.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_LIBRARIAN("Villager-Trades.Librarian.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_LIBRARIAN("Villager-Trades.Librarian.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_LIBRARIAN("Villager-Trades.Librarian.Offered-Currency", "EMERALD"),
        // Armorer
        VILLAGER_DISABLED_TRADES_ARMORER("Villager-Trades.Armorer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_ARMORER("Villager-Trades.Armorer.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_ARMORER("Villager-Trades.Armorer.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_ARMORER("Villager-Trades.Armorer.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_ARMORER("Villager-Trades.Armorer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_ARMORER("Villager-Trades.Armorer.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_ARMORER("Villager-Trades.Armorer.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_ARMORER("Villager-Trades.Armorer.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_ARMORER("Villager-Trades.Armorer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_ARMORER("Villager-Trades.Armorer.Offered-Currency", "EMERALD"),
        // Weaponsmith
        VILLAGER_DISABLED_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_WEAPONSMITH("Villager-Trades.Weaponsmith.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_WEAPONSMITH("Villager-Trades.Weaponsmith.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_WEAPONSMITH("Villager-Trades.Weaponsmith.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_WEAPONSMITH("Villager-Trades.Weaponsmith.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_WEAPONSMITH("Villager-Trades.Weaponsmith.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_WEAPONSMITH("Villager-Trades.Weaponsmith.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_WEAPONSMITH("Villager-Trades.Weaponsmith.Offered-Currency", "EMERALD"),
        // Toolsmith
        VILLAGER_DISABLED_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_TOOLSMITH("Villager-Trades.Toolsmith.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_TOOLSMITH("Villager-Trades.Toolsmith.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_TOOLSMITH("Villager-Trades.Toolsmith.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_TOOLSMITH("Villager-Trades.Toolsmith.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_TOOLSMITH("Villager-Trades.Toolsmith.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_TOOLSMITH("Villager-Trades.Toolsmith.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_TOOLSMITH("Villager-Trades.Toolsmith.Offered-Currency", "EMERALD"),
        // Cleric
        VILLAGER_DISABLED_TRADES_CLERIC("Villager-Trades.Cleric.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_CLERIC("Villager-Trades.Cleric.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_CLERIC("Villager-Trades.Cleric.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_CLERIC("Villager-Trades.Cleric.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_CLERIC("Villager-Trades.Cleric.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_CLERIC("Villager-Trades.Cleric.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_CLERIC("Villager-Trades.Cleric.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_CLERIC("Villager-Trades.Cleric.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_CLERIC("Villager-Trades.Cleric.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_CLERIC("Villager-Trades.Cleric.Offered-Currency", "EMERALD"),
        // Fletcher
        VILLAGER_DISABLED_TRADES_FLETCHER("Villager-Trades.Fletcher.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FLETCHER("Villager-Trades.Fletcher.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_FLETCHER("Villager-Trades.Fletcher.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_FLETCHER("Villager-Trades.Fletcher.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_FLETCHER("Villager-Trades.Fletcher.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FLETCHER("Villager-Trades.Fletcher.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_FLETCHER("Villager-Trades.Fletcher.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_FLETCHER("Villager-Trades.Fletcher.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_FLETCHER("Villager-Trades.Fletcher.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FLETCHER("Villager-Trades.Fletcher.Offered-Currency", "EMERALD"),
        // Leatherworker
        VILLAGER_DISABLED_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_LEATHERWORKER("Villager-Trades.Leatherworker.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_LEATHERWORKER("Villager-Trades.Leatherworker.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_LEATHERWORKER("Villager-Trades.Leatherworker.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_LEATHERWORKER("Villager-Trades.Leatherworker.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_LEATHERWORKER("Villager-Trades.Leatherworker.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_LEATHERWORKER("Villager-Trades.Leatherworker.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_LEATHERWORKER("Villager-Trades.Leatherworker.Offered-Currency", "EMERALD"),
        // Butcher
        VILLAGER_DISABLED_TRADES_BUTCHER("Villager-Trades.Butcher.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_BUTCHER("Villager-Trades.Butcher.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_BUTCHER("Villager-Trades.Butcher.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_BUTCHER("Villager-Trades.Butcher.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_BUTCHER("Villager-Trades.Butcher.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_BUTCHER("Villager-Trades.Butcher.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_BUTCHER("Villager-Trades.Butcher.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_BUTCHER("Villager-Trades.Butcher.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_BUTCHER("Villager-Trades.Butcher.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_BUTCHER("Villager-Trades.Butcher.Offered-Currency", "EMERALD"),
        // Cartographer
        VILLAGER_DISABLED_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_CARTOGRAPHER("Villager-Trades.Cartographer.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_CARTOGRAPHER("Villager-Trades.Cartographer.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_CARTOGRAPHER("Villager-Trades.Cartographer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_CARTOGRAPHER("Villager-Trades.Cartographer.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_CARTOGRAPHER("Villager-Trades.Cartographer.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_CARTOGRAPHER("Villager-Trades.Cartographer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_CARTOGRAPHER("Villager-Trades.Cartographer.Offered-Currency", "EMERALD"),
        // Shepherd
        VILLAGER_DISABLED_TRADES_SHEPHERD("Villager-Trades.Shepherd.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_SHEPHERD("Villager-Trades.Shepherd.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_SHEPHERD("Villager-Trades.Shepherd.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_SHEPHERD("Villager-Trades.Shepherd.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_SHEPHERD("Villager-Trades.Shepherd.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_SHEPHERD("Villager-Trades.Shepherd.Only-Display-Custom-Trades", false),
        VILLAGER_DISABLE_INFECTION_SHEPHERD("Villager-Trades.Shepherd.Disable-Infection", false),
        VILLAGER_INFECTION_CHANCE_SHEPHERD("Villager-Trades.Shepherd.Infection-Chance", -1),
        VILLAGER_PREFERRED_CURRENCY_SHEPHERD("Villager-Trades.Shepherd.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_SHEPHERD("Villager-Trades.Shepherd.Offered-Currency", "EMERALD"),
        // Wandering Trader
        VILLAGER_DISABLED_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Custom-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADE_SELECTION_MODE_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Custom-Trade-Selection-Mode", "PERCENT"),
        VILLAGER_CUSTOM_TRADES_PER_LEVEL_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Custom-Trades-Per-Level", defaultLevelWeights()),
        VILLAGER_DISABLED_MESSAGES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Only-Display-Custom-Trades", false),
        /**
         * Wandering Trader keys use the hyphenated "Wandering-Trader" path segment, while the
         * constant names use WANDERINGTRADER.
         */
        VILLAGER_PREFERRED_CURRENCY_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Offered-Currency", "EMERALD"),
        // Spawning
        VILLAGER_SPAWN_FARMER("Villager-Spawns.Farmer.Enabled", true),
        VILLAGER_SPAWN_FISHERMAN("Villager-Spawns.Fisherman.Enabled", true),
        VILLAGER_SPAWN_SHEPHERD("Villager-Spawns.Shepherd.Enabled", true),
        VILLAGER_SPAWN_FLETCHER("Villager-Spawns.Fletcher.Enabled", true),
        VILLAGER_SPAWN_LIBRARIAN("Villager-Spawns.Librarian.Enabled", true),
        VILLAGER_SPAWN_CARTOGRAPHER("Villager-Spawns.Cartographer.Enabled", true),
        VILLAGER_SPAWN_CLERIC("Villager-Spawns.Cleric.Enabled", true),
        VILLAGER_SPAWN_ARMORER("Villager-Spawns.Armorer.Enabled", true),
        VILLAGER_SPAWN_WEAPONSMITH("Villager-Spawns.Weaponsmith.Enabled", true),
        VILLAGER_SPAWN_TOOLSMITH("Villager-Spawns.Toolsmith.Enabled", true),
        VILLAGER_SPAWN_BUTCHER("Villager-Spawns.Butcher.Enabled", true),
        VILLAGER_SPAWN_LEATHERWORKER("Villager-Spawns.Leatherworker.Enabled", true),
        VILLAGER_SPAWN_MASON("Villager-Spawns.Mason.Enabled", true),
        VILLAGER_SPAWN_NITWIT("Villager-Spawns.Nitwit.Enabled", true),
        VILLAGER_SPAWN_WANDERINGTRADER("Villager-Spawns.Wandering-Trader.Enabled", true),
        VILLAGER_SPAWN_UNEMPLOYED("Villager-Spawns.Unemployed.Enabled", true);
        private final String key;
        private final Object defaultValue;

        VillagerTradeSetting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        /**
         * A LinkedHashMap keeps insertion order, so loadDataFromConfig visits the levels from
         * NOVICE to MASTER. Each of the five levels has the Integer value 2, so each nested key is
         * read with getInt.
         */
        private static Map<String, Integer> defaultLevelWeights() {
            Map<String, Integer> levels = new LinkedHashMap<>();
            levels.put("NOVICE", 2);
            levels.put("APPRENTICE", 2);
            levels.put("JOURNEYMAN", 2);
            levels.put("EXPERT", 2);
            levels.put("MASTER", 2);
            return levels;
        }
    }

    /**
     * Settings for vanilla-override.yml, with three constants for each of 14 professions. The
     * Overrides lists use the 17-field layout shown in that file's header comment.
     */
    public enum VanillaOverrideSetting {
        // Farmer
        VILLAGER_TRADE_STOCK_FARMER("Villager-Trade-Stock.Farmer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FARMER("Villager-Trade-Stock.Farmer.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_FARMER("Villager-Trade-Stock.Farmer.Disable-Villager-Discounting", false),
        // Librarian
        VILLAGER_TRADE_STOCK_LIBRARIAN("Villager-Trade-Stock.Librarian.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_LIBRARIAN("Villager-Trade-Stock.Librarian.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_LIBRARIAN("Villager-Trade-Stock.Librarian.Disable-Villager-Discounting", false),
        // Cartographer
        VILLAGER_TRADE_STOCK_CARTOGRAPHER("Villager-Trade-Stock.Cartographer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_CARTOGRAPHER("Villager-Trade-Stock.Cartographer.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_CARTOGRAPHER("Villager-Trade-Stock.Cartographer.Disable-Villager-Discounting", false),
        // Cleric
        VILLAGER_TRADE_STOCK_CLERIC("Villager-Trade-Stock.Cleric.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_CLERIC("Villager-Trade-Stock.Cleric.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_CLERIC("Villager-Trade-Stock.Cleric.Disable-Villager-Discounting", false),
        // Armorer
        VILLAGER_TRADE_STOCK_ARMORER("Villager-Trade-Stock.Armorer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_ARMORER("Villager-Trade-Stock.Armorer.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_ARMORER("Villager-Trade-Stock.Armorer.Disable-Villager-Discounting", false),
        // Weaponsmith
        VILLAGER_TRADE_STOCK_WEAPONSMITH("Villager-Trade-Stock.Weaponsmith.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_WEAPONSMITH("Villager-Trade-Stock.Weaponsmith.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_WEAPONSMITH("Villager-Trade-Stock.Weaponsmith.Disable-Villager-Discounting", false),
        // Toolsmith
        VILLAGER_TRADE_STOCK_TOOLSMITH("Villager-Trade-Stock.Toolsmith.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_TOOLSMITH("Villager-Trade-Stock.Toolsmith.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_TOOLSMITH("Villager-Trade-Stock.Toolsmith.Disable-Villager-Discounting", false),
        // Butcher
        VILLAGER_TRADE_STOCK_BUTCHER("Villager-Trade-Stock.Butcher.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_BUTCHER("Villager-Trade-Stock.Butcher.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_BUTCHER("Villager-Trade-Stock.Butcher.Disable-Villager-Discounting", false),
        // Leatherworker
        VILLAGER_TRADE_STOCK_LEATHERWORKER("Villager-Trade-Stock.Leatherworker.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_LEATHERWORKER("Villager-Trade-Stock.Leatherworker.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_LEATHERWORKER("Villager-Trade-Stock.Leatherworker.Disable-Villager-Discounting", false),
        // Mason
        VILLAGER_TRADE_STOCK_MASON("Villager-Trade-Stock.Mason.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_MASON("Villager-Trade-Stock.Mason.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_MASON("Villager-Trade-Stock.Mason.Disable-Villager-Discounting", false),
        // Fisherman
        VILLAGER_TRADE_STOCK_FISHERMAN("Villager-Trade-Stock.Fisherman.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FISHERMAN("Villager-Trade-Stock.Fisherman.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_FISHERMAN("Villager-Trade-Stock.Fisherman.Disable-Villager-Discounting", false),
        // Shepherd
        VILLAGER_TRADE_STOCK_SHEPHERD("Villager-Trade-Stock.Shepherd.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_SHEPHERD("Villager-Trade-Stock.Shepherd.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_SHEPHERD("Villager-Trade-Stock.Shepherd.Disable-Villager-Discounting", false),
        // Fletcher
        VILLAGER_TRADE_STOCK_FLETCHER("Villager-Trade-Stock.Fletcher.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FLETCHER("Villager-Trade-Stock.Fletcher.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_FLETCHER("Villager-Trade-Stock.Fletcher.Disable-Villager-Discounting", false),
        // Wandering Trader
        VILLAGER_TRADE_STOCK_WANDERING_TRADER("Villager-Trade-Stock.Wandering-Trader.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_WANDERING_TRADER("Villager-Trade-Stock.Wandering-Trader.Remove-Vanilla-Enchantments",  false),
        VILLAGER_TRADE_DISABLE_DISCOUNTING_WANDERING_TRADER("Villager-Trade-Stock.Wandering-Trader.Disable-Villager-Discounting", false);
        private final String key;
        private final Object defaultValue;

        VanillaOverrideSetting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Fallback values stored in global-defaults.yml. This file is loaded first in onEnable, before
     * config.yml.
     */
    public enum GlobalDefaultSetting {
        // Custom Trades
        CUSTOM_TRADES_DEFAULT_WEIGHT("Custom-Trades.Default-Value.Weight", 25),
        CUSTOM_TRADES_DEFAULT_MAXSTOCK("Custom-Trades.Default-Value.Maxstock", 5),
        CUSTOM_TRADES_DEFAULT_COOLDOWN("Custom-Trades.Default-Value.Cooldown", 0),
        CUSTOM_TRADES_DEFAULT_LEVEL("Custom-Trades.Default-Value.Level", "NOVICE"),
        CUSTOM_TRADES_DEFAULT_EXPERIENCE("Custom-Trades.Default-Value.Experience", 0),
        CUSTOM_TRADES_DEFAULT_LIMIT("Custom-Trades.Default-Value.Limit", 0),
        CUSTOM_TRADES_DEFAULT_RESTOCK_COOLDOWN("Custom-Trades.Default-Value.Restock-Cooldown", 0),
        /**
         * The Vault name and symbol defaults include section-sign formatting codes. They are read
         * with getString and stored unchanged.
         */
        CUSTOM_TRADES_DEFAULT_VAULT_ITEM("Custom-Trades.Vault.Item", "PAPER"),
        CUSTOM_TRADES_DEFAULT_VAULT_NAME("Custom-Trades.Vault.Name", "§2MONEY"),
        CUSTOM_TRADES_DEFAULT_VAULT_SYMBOL("Custom-Trades.Vault.Symbol", "§f$"),
        CUSTOM_TRADES_DEFAULT_BIOME("Custom-Trades.Default-Value.Biome", "ALL"),
        CUSTOM_TRADES_DEFAULT_WEATHER("Custom-Trades.Default-Value.Weather", "ANY"),
        CUSTOM_TRADES_DEFAULT_TIME_OF_DAY("Custom-Trades.Default-Value.TimeOfDay", "ANY"),
        // Vanilla Trades
        VANILLA_TRADES_DEFAULT_MAXSTOCK("Vanilla-Trades.Default-Value.Maxstock", 0),
        VANILLA_TRADES_DEFAULT_COOLDOWN("Vanilla-Trades.Default-Value.Cooldown", 0),
        VANILLA_TRADES_DEFAULT_MINIMUM_COST("Vanilla-Trades.Default-Value.Minimum-Cost", 0),
        /**
         * The default 0 is an Integer, so this key is read with getInt even though the matching
         * vanilla trade field in the override format is written as a decimal such as "0.0".
         */
        VANILLA_TRADES_DEFAULT_PRICE_MULTIPLIER("Vanilla-Trades.Default-Value.Price-Multiplier", 0),
        VANILLA_TRADES_DEFAULT_EXPERIENCE("Vanilla-Trades.Default-Value.Experience", 0),
        VANILLA_TRADES_DEFAULT_PLAYER_LIMIT("Vanilla-Trades.Default-Value.Per-Player-Limit", 0),
        VANILLA_TRADES_DEFAULT_RESTOCK_COOLDOWN("Vanilla-Trades.Default-Value.Restock-Cooldown", 0),
        VANILLA_TRADES_DEFAULT_BIOME("Vanilla-Trades.Default-Value.Biome", "ALL"),
        VANILLA_TRADES_DEFAULT_WEATHER("Vanilla-Trades.Default-Value.Weather", "ANY"),
        VANILLA_TRADES_DEFAULT_TIME_OF_DAY("Vanilla-Trades.Default-Value.TimeOfDay", "ANY"),
        VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES("Vanilla-Trades.Default-Value.Player-Max-Uses", 0),
        VANILLA_TRADES_DEFAULT_PLAYER_MAX_USES_TIMER("Vanilla-Trades.Default-Value.Player-Max-Uses-Timer", 600),
        VANILLA_TRADES_DEFAULT_CUSTOM_CURRENCY("Vanilla-Trades.Default-Value.Custom-Currency", "EMERALD"),
        VANILLA_TRADES_DEFAULT_CUSTOM_OFFERED_CURRENCY("Vanilla-Trades.Default-Value.Offered-Currency", "EMERALD"),
        // Villager Settings
        VILLAGER_SETTINGS_VANILLA_OVERRIDE_BUFFER("Villager-Settings.Vanilla-Override-Buffer", 0),
        ;
        private final String key;
        private final Object defaultValue;

        GlobalDefaultSetting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Message texts stored in messages.yml. Placeholders such as {seconds}, {amount}, {limit},
     * {item} and {time} are left as written; this class never substitutes them.
     */
    public enum MessageSetting {
        /**
         * The key prefix "Default-Messages" groups all messages in one YAML section.
         */
        TRADE_COOLDOWN("Default-Messages.TradeCooldown", "This trade is currently on cooldown for another {seconds} seconds."),
        TRADE_LIMIT("Default-Messages.TradeLimit", "You've hit the trade limit for this trade ({amount}/{limit})"),
        TRADE_OUT_OF_STOCK("Default-Messages.TradeStock", "This trade is currently out of stock."),
        TRADE_NOT_ENOUGH_MONEY("Default-Messages.Not-Enough-Money", "You don't have enough money to make this trade!"),
        TRADE_NOT_ENOUGH_SECOND_COST("Default-Messages.Not-Enough-Second-Cost", "You need {amount} {item} for this trade!"),
        MONEY_TRADE_DISABLED("Default-Messages.Money-Trades-Disabled", "Money related trades are currently disabled."),
        MONEY_TRADE("Default-Messages.Money-Trade", "This trade cannot be done using an item and instead uses (vault) currency."),
        MONEY_TRADE_SUCCESS("Default-Messages.Money-Trades-Success", "You have successfully made the trade and spent ${amount}."),
        MONEY_TRADE_SUCCESS_PAID("Default-Messages.Money-Trades-Success-Paid", "You have successfully made the trade and gained ${amount}."),
        TIME_OF_DAY_DISABLED_TRADE("Default-Messages.Time-Of-Day", "Trading is disabled during this time of day."),
        TRADE_LIMIT_COOLDOWN("Default-Messages.Trade-Limit-Cooldown", "This trade is locked for another {time}."),
        NO_PERMISSION_TO_TRADE("Default-Messages.No-Permission-To-Trade", "You don't have permission to trade with this villager."),
        ;

        private final String key;
        private final String text;

        MessageSetting(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        /**
         * Declared as Object although it always returns the String text. That lets
         * loadDataFromConfig run the same type switch over it as over the other enums.
         */
        public Object getText() {
            return text;
        }
    }
}
