/*
 * Halves hunger loss for players who opted in, but only while the global slow-hunger switch is on.
 * Membership is kept in memory and mirrored to plugin.data(). The half-point left over from each
 * reduction is stored per player and added to the next loss. Adding any player turns the global
 * switch on; removing a player leaves the switch as it is.
 */
package com.jalrivel.deathsoundplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class SlowHungerManager implements Listener {
    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;
    private final Set<UUID> slowHungerPlayers = new HashSet<>();
    private final Map<UUID, Double> storedLossRemainders = new HashMap<>();

    public SlowHungerManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void addSlowHunger(Player player) {
        slowHungerPlayers.add(player.getUniqueId());
        plugin.data().setSlowHunger(player, true);
        // The global switch is only turned on here; removeSlowHunger never turns it off.
        if (!configManager.isSlowHungerEnabled()) {
            configManager.setSlowHungerEnabled(true);
        }
    }

    public void removeSlowHunger(Player player) {
        UUID uuid = player.getUniqueId();
        slowHungerPlayers.remove(uuid);
        // The player's carried-over half-point is dropped, so opting in again starts from zero.
        storedLossRemainders.remove(uuid);
        plugin.data().setSlowHunger(player, false);
    }

    public boolean hasSlowHunger(Player player) {
        return slowHungerPlayers.contains(player.getUniqueId());
    }

    public void loadPersisted(Set<UUID> persistedPlayers) {
        slowHungerPlayers.clear();
        slowHungerPlayers.addAll(persistedPlayers);
        // Loading replaces membership entirely and discards all carried-over half-points.
        storedLossRemainders.clear();
    }

    public void clearAll() {
        slowHungerPlayers.clear();
        storedLossRemainders.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!configManager.isSlowHungerEnabled()) {
            return;
        }
        if (!(event.getEntity() instanceof Player player) || !hasSlowHunger(player)) {
            return;
        }

        int oldLevel = player.getFoodLevel();
        int newLevel = event.getFoodLevel();
        // Food gains and unchanged levels pass through as they are.
        if (newLevel >= oldLevel) {
            return;
        }

        // Halve the food loss; the fractional part carries over to the next change.
        int foodLoss = oldLevel - newLevel;
        UUID uuid = player.getUniqueId();
        // Loss 1 with nothing stored gives 0.5: 0 applied, 0.5 stored. The next loss of 1 gives
        // 1.0: 1 applied, remainder cleared. A loss of 3 with 0.5 stored gives 2.0: 2 applied.
        double totalLoss = storedLossRemainders.getOrDefault(uuid, 0D) + (foodLoss * 0.5D);
        // The tiny epsilon lets a sum like 0.9999999999 count as a full point instead of flooring
        // to 0.
        int appliedLoss = Math.max(0, (int) Math.floor(totalLoss + 1.0E-9));
        double remainder = totalLoss - appliedLoss;

        // Remainders within the same epsilon of zero are removed rather than stored, keeping the
        // map limited to players with a real half-point pending.
        if (remainder <= 1.0E-9) {
            storedLossRemainders.remove(uuid);
        } else {
            storedLossRemainders.put(uuid, remainder);
        }

        // The level is computed from the player's current food level and never drops below 0; when
        // appliedLoss is 0, the level stays where it was.
        event.setFoodLevel(Math.max(0, oldLevel - appliedLoss));
    }
}
