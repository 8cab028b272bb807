/*
 * Plugin entry point that wires configuration, persisted data, commands and event listeners, and
 * keeps an optional periodic save running. onEnable builds ConfigValues and DataStore first,
 * because the command handlers and listeners created after them reach both through cfg() and
 * data(). The auto-save interval comes from the configuration, so reloadAll re-reads config and
 * data before restarting the save task, and onDisable stops that task before the final save and
 * close.
 */
package com.jalrivel.base;

import com.jalrivel.base.command.ImmortalCommand;
import com.jalrivel.base.command.MafiaManager;
import com.jalrivel.base.command.OrbitalStrikeCommand;
import com.jalrivel.base.config.ConfigValues;
import com.jalrivel.base.listener.FishingRodListener;
import com.jalrivel.base.listener.ImmortalFatalResistanceListener;
import com.jalrivel.base.listener.RailgunListener;
import com.jalrivel.base.storage.DataStore;
import com.jalrivel.base.util.SchedulerCompat;
import com.jalrivel.base.util.StrikeAuthorization;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public class JalriVel extends JavaPlugin {

    private ConfigValues configValues;
    private DataStore dataStore;

    private SchedulerCompat.TaskHandle autoSaveTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.configValues = new ConfigValues(this);
        this.configValues.reload();

        this.dataStore = new DataStore(this);
        this.dataStore.load();

        Bukkit.getPluginManager().registerEvents(new ImmortalFatalResistanceListener(this), this);

        ImmortalCommand immortal = new ImmortalCommand(this);
        PluginCommand immortalCommand = getCommand("immortal");
        if (immortalCommand != null) {
            immortalCommand.setExecutor(immortal);
            immortalCommand.setTabCompleter(immortal);
        } else {
            getLogger().severe("Command 'immortal' missing from plugin.yml!");
        }

        // One OrbitalStrikeCommand instance serves both osauth and orbitalstrike, so any state it
        // holds is shared between the two commands.
        OrbitalStrikeCommand orbital = new OrbitalStrikeCommand(this);
        configureCommand("osauth", orbital, orbital);
        configureCommand("orbitalstrike", orbital, orbital);

        MafiaManager mafiaManager = new MafiaManager(this);
        configureCommand("mafia", mafiaManager, mafiaManager);

        Bukkit.getPluginManager().registerEvents(new FishingRodListener(this), this);
        Bukkit.getPluginManager().registerEvents(new RailgunListener(this), this);
        Bukkit.getPluginManager().registerEvents(mafiaManager, this);

        startAutoSaveTask();
    }

    @Override
    public void onDisable() {
        // Stopping the timer first keeps a scheduled save from running alongside the final save
        // below.
        stopAutoSaveTask();

        StrikeAuthorization.clearAll();

        if (dataStore != null) {
            dataStore.save();
            dataStore.close();
        }
    }

    public ConfigValues cfg() { 
        return configValues; 
    }

    public DataStore data() {
        return dataStore; 
    }

    /**
     * Order matters: the config file is re-read before ConfigValues copies from it, and
     * startAutoSaveTask then reads the new interval and cancels the old task.
     */
    public void reloadAll() {
        reloadConfig();
        configValues.reload();
        dataStore.load();
        startAutoSaveTask();
    }

    /**
     * An interval of zero or less leaves auto-save off. Seconds become ticks at 20 per second, so
     * 300 gives a first save after 6000 ticks and one every 6000 ticks after; the long
     * multiplication avoids int overflow.
     */
    private void startAutoSaveTask() {
        stopAutoSaveTask();

        int intervalSeconds = configValues.getAutoSaveIntervalSeconds();
        if (intervalSeconds <= 0) return;

        autoSaveTask = SchedulerCompat.runAtFixedRateGlobal(
                this,
                intervalSeconds * 20L,
                intervalSeconds * 20L,
                task -> dataStore.save()
        );
    }

    private void stopAutoSaveTask() {
        if (autoSaveTask == null) return;

        autoSaveTask.cancel();
        autoSaveTask = null;
    }

    /**
     * A command that plugin.yml does not declare is logged and skipped, so one missing entry does
     * not stop the rest of startup.
     */
    private void configureCommand(String name, CommandExecutor executor, TabCompleter tabCompleter) {

        PluginCommand command = getCommand(name);

        if (command == null) {
            getLogger().severe(() -> "Command '" + name + "' missing from plugin.yml!");
            return;
        }

        command.setExecutor(executor);
        command.setTabCompleter(tabCompleter);
    }
}
