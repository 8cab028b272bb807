/*
 * Holds the record-mode state: a global flag and a set of player ids with personal "only you"
 * filtering. Chat and broadcast code asks shouldHideMessagesFor and isSenderRestricted. Every
 * change recomputes the SEND_COMMAND_FEEDBACK gamerule for all worlds, turning it off while any
 * filter is active and back on when none is. Changes to the global flag are saved through
 * ConfigManager, except when loadPersistedState restores them.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class RecordModeManager {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    /**
     * A concurrent set and a volatile flag are used because shouldHideMessagesFor and
     * isSenderRestricted are called from the asynchronous chat handler.
     */
    private final Set<UUID> onlyYouPlayers = ConcurrentHashMap.newKeySet();
    private volatile boolean globalEnabled;

    public RecordModeManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public boolean hasOnlyYou(UUID playerId) {
        return onlyYouPlayers.contains(playerId);
    }

    public boolean hasAnyActiveFilters() {
        return globalEnabled || !onlyYouPlayers.isEmpty();
    }

    public void toggleOnlyYou(UUID playerId) {
        if (onlyYouPlayers.contains(playerId)) {
            onlyYouPlayers.remove(playerId);
        } else {
            onlyYouPlayers.add(playerId);
        }
        // After every toggle the gamerule is recomputed, so the first filter added switches
        // command feedback off.
        updateCommandFeedbackGamerule();
    }

    public void addOnlyYou(UUID playerId) {
        onlyYouPlayers.add(playerId);
        updateCommandFeedbackGamerule();
    }

    public void removeOnlyYou(UUID playerId) {
        onlyYouPlayers.remove(playerId);
        updateCommandFeedbackGamerule();
    }

    public boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public void setGlobalEnabled(boolean enabled) {
        setGlobalEnabled(enabled, true);
    }

    public void loadPersistedState(boolean enabled) {
        // Restoring saved state passes persist=false, so loading does not write the same value
        // back to the config.
        setGlobalEnabled(enabled, false);
    }

    public void toggleGlobal() {
        setGlobalEnabled(!globalEnabled);
    }

    /**
     * Under global mode, operators and holders of jalrivel.admin are still unrestricted.
     */
    public boolean isSenderRestricted(Player sender) {
        return globalEnabled && !hasBypass(sender);
    }

    public boolean shouldHideMessagesFor(Player player) {
        // An "only you" player is hidden even with the bypass; global mode hides only players
        // without it.
        return onlyYouPlayers.contains(player.getUniqueId())
            || (globalEnabled && !hasBypass(player));
    }

    public void clearAll() {
        onlyYouPlayers.clear();
        globalEnabled = false;
        // Clearing forces command feedback on directly instead of recomputing it from the
        // now-empty state.
        restoreCommandFeedback();
    }

    private void setGlobalEnabled(boolean enabled, boolean persist) {
        globalEnabled = enabled;
        if (persist) {
            configManager.setRecordModeGlobalEnabled(enabled);
        }
        updateCommandFeedbackGamerule();
    }

    private boolean hasBypass(Player player) {
        return player.isOp() || player.hasPermission("jalrivel.admin");
    }

    private void updateCommandFeedbackGamerule() {
        // With global off and no "only you" players, the value is true; adding a single player
        // makes it false in every world.
        applyCommandFeedbackGamerule(!globalEnabled && onlyYouPlayers.isEmpty());
    }

    private void restoreCommandFeedback() {
        applyCommandFeedbackGamerule(true);
    }

    private void applyCommandFeedbackGamerule(boolean enabled) {
        // Bukkit does not accept scheduled tasks from a plugin that is not enabled, so in that
        // case the gamerule is set immediately on the calling thread.
        if (!plugin.isEnabled()) {
            applyCommandFeedbackNow(enabled);
            return;
        }

        SchedulerCompat.runGlobal(plugin, () -> applyCommandFeedbackNow(enabled));
    }

    private void applyCommandFeedbackNow(boolean enabled) {
        for (World world : Bukkit.getWorlds()) {
            // The change is applied to every world the server has loaded when it runs.
            world.setGameRule(GameRule.SEND_COMMAND_FEEDBACK, enabled);
        }
    }
}
