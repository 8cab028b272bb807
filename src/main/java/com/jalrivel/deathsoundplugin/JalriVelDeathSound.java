/*
 * Starts and stops the plugin and owns one instance of each feature manager. onEnable builds the
 * managers in a fixed order: the config and nickname managers first, then the feature managers
 * that share the same ConfigManager. It then loads their stored per-player sets and global
 * switches, registers the listeners, and binds every listed command to one CommandManager.
 * reloadAll repeats the loading steps on the same instances. onDisable stops the running tasks
 * before handing off to the base class.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.JalriVel;
import com.jalrivel.deathsoundplugin.nickname.NicknameManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * The plugin's main class. The base part is enabled first, so data() and cfg() are ready before
 * any manager here reads them.
 */
public class JalriVelDeathSound extends JalriVel {

    /**
     * Every command name CommandManager routes on. One CommandManager instance serves them all.
     */
    private static final List<String> COMMANDS = List.of(
            "chat",
            "deathsound",
            "death",
            "nick",
            "unnick",
            "randomnick",
            "skin",
            "resetskin",
            "randomskin",
            "fastregen",
            "antiarmor",
            "antishield",
            "slowhunger",
            "halfdamage",
            "doubleeffect",
            "doublepotion",
            "dailystab",
            "dailynuke",
            "status",
            "jalrivel"
    );

    /**
     * The getters below return these fields directly, so they return null until onEnable has
     * reached the matching assignment.
     */
    private ConfigManager configManager;
    private NicknameManager nicknameManager;
    private FreezeManager freezeManager;
    private FastRegenManager fastRegenManager;
    private AntiArmorBreakManager antiArmorBreakManager;
    private AntiShieldBreakManager antiShieldBreakManager;
    private SlowHungerManager slowHungerManager;
    private HalfDamageManager halfDamageManager;
    private DoubleEffectManager doubleEffectManager;
    private DoublePotionManager doublePotionManager;
    private RecordModeManager recordModeManager;
    private RandomizerManager randomizerManager;
    private OptimizationManager optimizationManager;
    private DailyItemsManager dailyItemsManager;

    @Override
    public void onEnable() {
        super.onEnable();

        // Created before the others because nine of the managers below are given it.
        configManager = new ConfigManager(this);
        nicknameManager = new NicknameManager(this);
        // Loaded before any listener is registered, so the nickname lookup in resolvePlayer works
        // from the first event.
        nicknameManager.load();

        freezeManager = new FreezeManager(configManager);
        fastRegenManager = new FastRegenManager(this, configManager);
        antiArmorBreakManager = new AntiArmorBreakManager(this, configManager);
        antiShieldBreakManager = new AntiShieldBreakManager(this, configManager);
        slowHungerManager = new SlowHungerManager(this, configManager);
        halfDamageManager = new HalfDamageManager(this);
        doubleEffectManager = new DoubleEffectManager(this);
        doublePotionManager = new DoublePotionManager(this);
        recordModeManager = new RecordModeManager(this, configManager);
        randomizerManager = new RandomizerManager(this, configManager);
        optimizationManager = new OptimizationManager(this, configManager);
        dailyItemsManager = new DailyItemsManager(this, configManager);

        // Must follow the creation of every manager it touches, or it would call a method on a
        // null field.
        loadPersistedFlags();
        // Freeze and record mode take their global state from the config, not from the per-player
        // data sets.
        freezeManager.loadPersistedState(configManager.isFreezeEnabled());
        recordModeManager.loadPersistedState(configManager.isRecordModeGlobalEnabled());

        // Built after every manager exists. The same instance is passed to GuiListener and used
        // for every command below.
        CommandManager commandManager = new CommandManager(this);

        PluginManager pluginManager = Bukkit.getPluginManager();
        // Listeners are registered only after the persisted state is loaded, so the first events
        // already see the stored sets.
        pluginManager.registerEvents(new DeathSoundListener(this, configManager), this);
        pluginManager.registerEvents(new GuiListener(this, commandManager), this);
        pluginManager.registerEvents(freezeManager, this);
        pluginManager.registerEvents(fastRegenManager, this);
        pluginManager.registerEvents(slowHungerManager, this);
        pluginManager.registerEvents(halfDamageManager, this);
        pluginManager.registerEvents(doubleEffectManager, this);
        pluginManager.registerEvents(doublePotionManager, this);
        pluginManager.registerEvents(antiArmorBreakManager, this);
        pluginManager.registerEvents(antiShieldBreakManager, this);
        pluginManager.registerEvents(optimizationManager, this);
        // Also holds the chat handler.
        pluginManager.registerEvents(new ProximityMessagesListener(this, configManager), this);
        pluginManager.registerEvents(new NicknameCommandRewriteListener(this, nicknameManager), this);
        pluginManager.registerEvents(new NicknameTabCompleteListener(this), this);

        // A command missing from plugin.yml is logged and skipped, so the remaining commands still
        // get bound and the plugin stays enabled.
        for (String name : COMMANDS) {
            PluginCommand command = getCommand(name);
            if (command == null) {
                // The supplier form builds the message only when SEVERE is actually logged.
                getLogger().severe(() -> "Command '" + name + "' missing from plugin.yml!");
                continue;
            }
            // The same object serves as both executor and tab completer for each name.
            command.setExecutor(commandManager);
            command.setTabCompleter(commandManager);
        }

        // Repeating work starts last, once all state and listeners are in place.
        // RandomizerManager.reload schedules only while the randomizer is enabled.
        fastRegenManager.startRegenTask();
        randomizerManager.reload();
    }

    @Override
    public void onDisable() {
        // Each field is still null if onEnable stopped before creating it.
        if (fastRegenManager != null) {
            // Tasks are stopped before super.onDisable, so none runs against a base part that is
            // shutting down.
            fastRegenManager.stop();
        }
        if (randomizerManager != null) {
            randomizerManager.stop();
        }
        if (recordModeManager != null) {
            recordModeManager.clearAll();
        }
        if (nicknameManager != null) {
            nicknameManager.shutdown();
        }

        super.onDisable();
    }

    /**
     * The base reload runs first, so the flag sets below are read from freshly loaded data.
     */
    @Override
    public void reloadAll() {
        super.reloadAll();

        // Config is reloaded before the task restarts below, so reloadTask and randomizer.reload
        // pick up the new intervals and switches.
        configManager.reloadConfig();
        nicknameManager.load();
        // Runs after super.reloadAll, so each manager is refilled from the data the base reload
        // just read.
        loadPersistedFlags();
        fastRegenManager.reloadTask();
        randomizerManager.reload();
        // Runs after the config reload, so every online player gets the new settings.
        optimizationManager.applyConfiguredStateToAll();
        // The global switches are applied last, from the freshly reloaded config.
        freezeManager.loadPersistedState(configManager.isFreezeEnabled());
        recordModeManager.loadPersistedState(configManager.isRecordModeGlobalEnabled());
    }

    /**
     * Online players by name in any case first, then by nickname. Null when neither matches.
     */
    public Player resolvePlayer(String name) {
        // A linear scan of online players. A real-name match wins, so if "Alex" is online and
        // another player is nicknamed "alex", Alex is returned.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        // Reached only when no online player's real name matches.
        return nicknameManager.findOnlineByNickname(name);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public NicknameManager getNicknameManager() {
        return nicknameManager;
    }

    public FreezeManager getFreezeManager() {
        return freezeManager;
    }

    public FastRegenManager getFastRegenManager() {
        return fastRegenManager;
    }

    public AntiArmorBreakManager getAntiArmorBreakManager() {
        return antiArmorBreakManager;
    }

    public AntiShieldBreakManager getAntiShieldBreakManager() {
        return antiShieldBreakManager;
    }

    public SlowHungerManager getSlowHungerManager() {
        return slowHungerManager;
    }

    public HalfDamageManager getHalfDamageManager() {
        return halfDamageManager;
    }

    public DoubleEffectManager getDoubleEffectManager() {
        return doubleEffectManager;
    }

    public DoublePotionManager getDoublePotionManager() {
        return doublePotionManager;
    }

    public RecordModeManager getRecordModeManager() {
        return recordModeManager;
    }

    public RandomizerManager getRandomizerManager() {
        return randomizerManager;
    }

    public OptimizationManager getOptimizationManager() {
        return optimizationManager;
    }

    public DailyItemsManager getDailyItemsManager() {
        return dailyItemsManager;
    }

    /**
     * Replaces each manager's in-memory set with the stored one.
     */
    private void loadPersistedFlags() {
        // Covers only the seven managers with per-player sets. Freeze and record mode are loaded
        // separately from config, in onEnable and reloadAll.
        fastRegenManager.loadPersisted(data().getFastRegenPlayers());
        antiArmorBreakManager.loadPersisted(data().getAntiArmorPlayers());
        antiShieldBreakManager.loadPersisted(data().getAntiShieldPlayers());
        slowHungerManager.loadPersisted(data().getSlowHungerPlayers());
        halfDamageManager.loadPersisted(data().getHalfDamagePlayers());
        doubleEffectManager.loadPersisted(data().getDoubleEffectPlayers());
        doublePotionManager.loadPersisted(data().getDoublePotionPlayers());
    }
}
