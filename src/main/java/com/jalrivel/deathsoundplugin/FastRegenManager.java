/*
 * Gives marked players faster healing and larger food and saturation gains. A repeating global
 * task runs at the configured interval and looks at every online player. Each marked player who is
 * well fed gains 1 health, up to their maximum. The food listener multiplies food gains right
 * away, then scales the saturation gain one tick later. Both paths check the global enable flag in
 * ConfigManager on every run. startRegenTask and stop manage a single task handle, and reloadTask
 * calls them in that order.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Fast regen mode for granted players.
 * Every N ticks it restores 1 HP if well-fed and allowed.
 */
public class FastRegenManager implements Listener {

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;
    private final Set<UUID> fastRegenPlayers = new HashSet<>();

    private SchedulerCompat.TaskHandle regenTask;

    public FastRegenManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void addFastRegen(Player player) {
        fastRegenPlayers.add(player.getUniqueId());
        plugin.data().setFastRegen(player, true);
        // Granting any player turns the global flag on if it was off. Removing a player never
        // turns it off.
        if (!configManager.isFastRegenEnabled()) {
            configManager.setFastRegenEnabled(true);
        }
    }

    public void removeFastRegen(Player player) {
        fastRegenPlayers.remove(player.getUniqueId());
        plugin.data().setFastRegen(player, false);
    }

    public boolean hasFastRegen(Player player) {
        return fastRegenPlayers.contains(player.getUniqueId());
    }

    public void loadPersisted(Set<UUID> persistedPlayers) {
        fastRegenPlayers.clear();
        fastRegenPlayers.addAll(persistedPlayers);
    }

    public void clearAll() {
        fastRegenPlayers.clear();
    }

    /**
     * Stops first so the old repeating task is cancelled before its handle is replaced.
     */
    public void reloadTask() {
        stop();
        startRegenTask();
    }

    /**
     * Call this only when no task is running, because the field keeps only the most recent handle.
     */
    public void startRegenTask() {
        // A configured interval of zero or less is raised to 1 tick.
        final long interval = Math.max(1L, configManager.getFastRegenIntervalTicks());
        regenTask = SchedulerCompat.runAtFixedRateGlobal(plugin, interval, interval, task -> {
            // The flag is read on every run, so turning the feature on or off takes effect without
            // restarting the task.
            if (!configManager.isFastRegenEnabled()) {
                return;
            }
            SchedulerCompat.forEachOnlinePlayer(plugin, p -> {
                if (!fastRegenPlayers.contains(p.getUniqueId())) {
                    return;
                }

                // Only heal when well-fed (food >= 18) with saturation left.
                if (p.getFoodLevel() >= 18 && p.getSaturation() > 0.0f) {
                    AttributeInstance attribute = p.getAttribute(Attribute.MAX_HEALTH);
                    if (attribute == null) {
                        return;
                    }

                    double maxHealth = attribute.getValue();
                    if (p.getHealth() >= maxHealth) {
                        return;
                    }

                    // The gain is capped at the maximum, so 19.5 of 20 becomes 20, not 20.5.
                    p.setHealth(Math.min(p.getHealth() + 1.0, maxHealth));
                }
            });
        });
    }

    public void stop() {
        if (regenTask != null) {
            regenTask.cancel();
            regenTask = null;
        }
    }

    // When food level rises, scale the food and saturation gain by the configured multiplier.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!configManager.isFastRegenEnabled()) {
            return;
        }

        HumanEntity entity = event.getEntity();
        if (!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) entity;
        if (!hasFastRegen(player)) {
            return;
        }

        // The old level comes from the player and the new one from the event, so their difference
        // is the pending gain.
        int oldLevel = player.getFoodLevel();
        int newLevel = event.getFoodLevel();
        if (newLevel <= oldLevel) {
            return;
        }

        // Multipliers below 1 are raised to 1, so gains are never reduced.
        double multiplier = Math.max(1.0, configManager.getFastRegenSaturationMultiplier());
        int foodGain = newLevel - oldLevel;
        // With old 10, gain 6 and multiplier 1.5, the result is 10 + 9 = 19. A gain of 8 would
        // give 22, which is capped at 20.
        int boostedLevel = Math.min(20, oldLevel + (int) Math.round(foodGain * multiplier));
        event.setFoodLevel(boostedLevel);

        final float saturationBefore = player.getSaturation();
        // Saturation is read again one tick after the event and compared with the value captured
        // before it. A player who logs out in between is skipped.
        SchedulerCompat.runLater(plugin, player, 1L, () -> {
            if (!player.isOnline()) {
                return;
            }

            float saturationAfter = player.getSaturation();
            float saturationGain = saturationAfter - saturationBefore;
            if (saturationGain <= 0.0f) {
                return;
            }

            // The extra is gain * (multiplier - 1), so the total gain equals gain * multiplier.
            // For example, a gain of 4 at 1.5 adds 2 more.
            float extra = (float) (saturationGain * (multiplier - 1.0));
            // Saturation is capped at the player's current food level.
            float boostedSaturation = Math.min(saturationAfter + extra, player.getFoodLevel());
            player.setSaturation(boostedSaturation);
        });
    }
}
