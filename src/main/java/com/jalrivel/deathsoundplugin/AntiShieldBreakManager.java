package com.jalrivel.deathsoundplugin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

/**
 * Keeps the shields of listed players from breaking through wear. The in-memory set drives the
 * check, and add and remove also update plugin data.
 */
public class AntiShieldBreakManager implements Listener {

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;
    private final Set<UUID> antiShieldPlayers = new HashSet<>();

    public AntiShieldBreakManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void addAntiShield(Player player) {
        antiShieldPlayers.add(player.getUniqueId());
        plugin.data().setAntiShield(player, true);
        // Granting to any player turns on the global switch the handler checks. Removing a player
        // never turns it off.
        if (!configManager.isAntiShieldBreakEnabled()) {
            configManager.setAntiShieldBreakEnabled(true);
        }
    }

    public void removeAntiShield(Player player) {
        antiShieldPlayers.remove(player.getUniqueId());
        plugin.data().setAntiShield(player, false);
    }

    public boolean hasAntiShield(Player player) {
        return antiShieldPlayers.contains(player.getUniqueId());
    }

    /**
     * Replaces the in-memory set only and writes nothing back to plugin data.
     */
    public void loadPersisted(Set<UUID> persistedPlayers) {
        antiShieldPlayers.clear();
        antiShieldPlayers.addAll(persistedPlayers);
    }

    public void clearAll() {
        antiShieldPlayers.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerItemDamage(PlayerItemDamageEvent event) {
        if (!configManager.isAntiShieldBreakEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        if (!hasAntiShield(player) || event.getItem().getType() != Material.SHIELD) {
            return;
        }

        AntiArmorBreakManager.limitWear(event, configManager.getAntiShieldMinDurability());
    }
}
