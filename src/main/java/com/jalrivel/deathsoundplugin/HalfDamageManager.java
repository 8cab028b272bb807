/*
 * Keeps an in-memory set of player UUIDs that take half damage and halves their damage in an
 * EntityDamageEvent listener. Adding or removing a player also writes the flag to plugin.data(),
 * while loadPersisted replaces the whole set with stored IDs.
 */
package com.jalrivel.deathsoundplugin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class HalfDamageManager implements Listener {

    private final JalriVelDeathSound plugin;
    private final Set<UUID> halfDamagePlayers = new HashSet<>();

    public HalfDamageManager(JalriVelDeathSound plugin) {
        this.plugin = plugin;
    }

    public void addHalfDamage(Player player) {
        halfDamagePlayers.add(player.getUniqueId());
        plugin.data().setHalfDamage(player, true);
    }

    public void removeHalfDamage(Player player) {
        halfDamagePlayers.remove(player.getUniqueId());
        plugin.data().setHalfDamage(player, false);
    }

    public boolean hasHalfDamage(Player player) {
        return halfDamagePlayers.contains(player.getUniqueId());
    }

    /**
     * Clears first so IDs missing from the stored set do not linger.
     */
    public void loadPersisted(Set<UUID> persistedPlayers) {
        halfDamagePlayers.clear();
        halfDamagePlayers.addAll(persistedPlayers);
    }

    /**
     * Empties memory only; the stored flags are left unchanged.
     */
    public void clearAll() {
        halfDamagePlayers.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        if (hasHalfDamage(player)) {
            // For example, 7.0 damage becomes 3.5; the max turns any negative result into 0.
            event.setDamage(Math.max(0.0, event.getDamage() * 0.5));
        }
    }
}
