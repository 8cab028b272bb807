package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Picks random identities from randomizer.nicknames, for the random nick and skin commands and
 * for the repeating task that re-rolls every online player.
 */
public class RandomizerManager {

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;

    private SchedulerCompat.TaskHandle randomizerTask;

    public RandomizerManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * The callback runs at once with a random entry, or never when the list is empty.
     */
    public void requestRandomIdentity(Consumer<String> callback) {
        String name = pickRandomName();
        if (name != null) {
            callback.accept(name);
        }
    }

    public void requestRandomSkinIdentity(Consumer<String> callback) {
        requestRandomIdentity(callback);
    }

    /**
     * Stops the running task and starts a new one only while the randomizer is enabled, so a
     * changed interval or switch takes effect here.
     */
    public void reload() {
        stop();
        if (!configManager.isRandomizerEnabled()) {
            return;
        }

        // Seconds become ticks at 20 per second, and the first run also waits one full interval.
        long intervalTicks = configManager.getRandomizerIntervalSeconds() * 20L;
        randomizerTask = SchedulerCompat.runAtFixedRateGlobal(plugin, intervalTicks, intervalTicks,
                task -> SchedulerCompat.forEachOnlinePlayer(plugin, this::randomize));
    }

    /**
     * The handle is cleared so a repeated stop does nothing.
     */
    public void stop() {
        if (randomizerTask != null) {
            randomizerTask.cancel();
            randomizerTask = null;
        }
    }

    private void randomize(Player player) {
        if (configManager.isRandomizerChangeNickEnabled()) {
            requestRandomIdentity(name -> plugin.getNicknameManager().setNickname(player, name));
        }
        if (configManager.isRandomizerChangeSkinEnabled()) {
            requestRandomSkinIdentity(name -> plugin.getNicknameManager().setSkinFromPlayer(player, name));
        }
    }

    private String pickRandomName() {
        List<String> names = configManager.getRandomizerNicknames();
        if (names.isEmpty()) {
            return null;
        }
        return names.get(ThreadLocalRandom.current().nextInt(names.size()));
    }
}
