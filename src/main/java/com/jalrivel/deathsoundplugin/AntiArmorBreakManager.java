package com.jalrivel.deathsoundplugin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps the armour of listed players from breaking through wear. The in-memory set drives the
 * check, and add and remove also update plugin data.
 */
public class AntiArmorBreakManager implements Listener {

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;
    private final Set<UUID> antiArmorPlayers = new HashSet<>();

    public AntiArmorBreakManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void addAntiArmor(Player player) {
        antiArmorPlayers.add(player.getUniqueId());
        plugin.data().setAntiArmor(player, true);
        // Granting to any player turns on the global switch the handler checks. Removing a player
        // never turns it off.
        if (!configManager.isAntiArmorBreakEnabled()) {
            configManager.setAntiArmorBreakEnabled(true);
        }
    }

    public void removeAntiArmor(Player player) {
        antiArmorPlayers.remove(player.getUniqueId());
        plugin.data().setAntiArmor(player, false);
    }

    public boolean hasAntiArmor(Player player) {
        return antiArmorPlayers.contains(player.getUniqueId());
    }

    /**
     * Replaces the in-memory set only and writes nothing back to plugin data.
     */
    public void loadPersisted(Set<UUID> persistedPlayers) {
        antiArmorPlayers.clear();
        antiArmorPlayers.addAll(persistedPlayers);
    }

    public void clearAll() {
        antiArmorPlayers.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerItemDamage(PlayerItemDamageEvent event) {
        if (!configManager.isAntiArmorBreakEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        if (!hasAntiArmor(player) || !isArmor(event.getItem())) {
            return;
        }

        limitWear(event, configManager.getAntiArmorMinDurability());
    }

    /**
     * Cuts the wear so that at least minDurability uses remain. For example, a helmet of 363 uses
     * with damage 360 has 3 left, so with a minimum of 1 a wear of 5 becomes 2. An item already at
     * or below the minimum takes no wear.
     */
    static void limitWear(PlayerItemDamageEvent event, int minDurability) {
        ItemStack item = event.getItem();
        int maxDurability = item.getType().getMaxDurability();
        ItemMeta meta = item.getItemMeta();
        if (maxDurability <= 0 || !(meta instanceof Damageable damageable)) {
            return;
        }

        int remaining = maxDurability - damageable.getDamage();
        int allowedWear = Math.max(0, remaining - minDurability);
        if (event.getDamage() > allowedWear) {
            event.setDamage(allowedWear);
        }
    }

    private boolean isArmor(ItemStack item) {
        String name = item.getType().name();
        return name.endsWith("_HELMET")
                || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS");
    }
}
