/*
 * Applies configured per-player view, send-view and simulation distances to players without the
 * admin bypass, and writes -1 to all three when optimization is off or the player is an operator
 * or holds jalrivel.admin. On join, the distances are set one second (20 ticks) later through
 * SchedulerCompat on the player's scheduler. applyConfiguredStateToAll re-evaluates every online
 * player against the current config.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class OptimizationManager implements Listener {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;

    public OptimizationManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!configManager.isOptimizationEnabled()) {
            clearOptimization(event.getPlayer());
            return;
        }
        // The delayed task calls applyOptimization, which reads the distances when it runs rather
        // than at join time.
        SchedulerCompat.runLater(plugin, event.getPlayer(), 20L, () -> applyOptimization(event.getPlayer()));
    }

    public void applyConfiguredStateToAll() {
        SchedulerCompat.forEachOnlinePlayer(plugin, player -> {
            if (configManager.isOptimizationEnabled()) {
                applyOptimization(player);
            } else {
                clearOptimization(player);
            }
        });
    }

    public void applyOptimization(Player player) {
        // Operators and holders of jalrivel.admin get the same -1 values as when optimization is
        // disabled.
        if (player.isOp() || player.hasPermission("jalrivel.admin")) {
            clearOptimization(player);
            return;
        }

        int viewDistance = configManager.getOptimizationViewDistance();
        int simulationDistance = configManager.getOptimizationSimulationDistance();

        // The same configured value is used for both the view distance and the send-view distance.
        player.setViewDistance(viewDistance);
        player.setSendViewDistance(viewDistance);
        player.setSimulationDistance(simulationDistance);
    }

    public void clearOptimization(Player player) {
        // Every path that does not apply the configured distances ends here, writing -1 for all
        // three settings.
        player.setViewDistance(-1);
        player.setSendViewDistance(-1);
        player.setSimulationDistance(-1);
    }
}
