/*
 * Hands a player the daily stab or nuke items when their per-item 24-hour cooldown has passed. The
 * cooldown timestamp is read from and written to plugin.data(), keyed by the player's UUID and an
 * item-type string. The amount comes from ConfigManager, which keeps it at 1 or more. When the
 * cooldown is still running, the player gets the remaining time instead and the call returns
 * false.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.OrbitalItems;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class DailyItemsManager {

    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    private static final long COOLDOWN_24H_MS = 24L * 60L * 60L * 1000L;
    private static final String DAILY_STAB = "daily_stab";
    private static final String DAILY_NUKE = "daily_nuke";

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;

    public DailyItemsManager(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public boolean giveOrUseDailyStab(Player player) {
        return giveOrUseDaily(player, DAILY_STAB, configManager.getDailyStabAmount());
    }

    public boolean giveOrUseDailyNuke(Player player) {
        return giveOrUseDaily(player, DAILY_NUKE, configManager.getDailyNukeAmount());
    }

    /**
     * The cooldown timestamp is stored only after the items are delivered, so a call that returns
     * false leaves the stored time unchanged.
     */
    private boolean giveOrUseDaily(Player player, String itemType, int amount) {
        UUID uuid = player.getUniqueId();
        long lastUsed = plugin.data().getCooldown(uuid, itemType);
        long now = System.currentTimeMillis();
        
        // A stored value of 0 or less counts as never used; for example a use 22h30m ago leaves
        // 5,400,000 ms, shown as "1h 30m".
        if (lastUsed > 0L && (now - lastUsed) < COOLDOWN_24H_MS) {
            long remainingMs = COOLDOWN_24H_MS - (now - lastUsed);
            player.sendMessage("§cYou can use this again in " + formatTimeRemaining(remainingMs));
            return false;
        }
        
        // Give items
        PlayerInventory inv = player.getInventory();
        // Adds the configured amount as separate items, each with a stack size of 1. What does not
        // fit is dropped at the player's feet.
        for (int i = 0; i < amount; i++) {
            ItemStack item = getItemForType(itemType, amount);
            // addItem returns the stacks that did not fit, and each one is dropped at the player's
            // location.
            inv.addItem(item).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
        }
        
        // Set cooldown
        plugin.data().setCooldown(uuid, itemType, now);
        player.sendMessage("§aYou received " + amount + "x " + formatItemName(itemType) + "!");
        return true;
    }

    private ItemStack getItemForType(String itemType, int amount) {
        if (DAILY_NUKE.equals(itemType)) {
            ItemStack item = OrbitalItems.createNukeShot(plugin, null);
            item.setAmount(1); // Only 1 per use
            return item;
        } else {
            ItemStack item = OrbitalItems.createStabShot(plugin);
            item.setAmount(1); // Only 1 per use
            return item;
        }
    }

    /**
     * Any type other than the nuke is labelled as the stab.
     */
    private String formatItemName(String itemType) {
        if (DAILY_NUKE.equals(itemType)) {
            return "TNT";
        } else {
            return "Stab";
        }
    }

    /**
     * Uses integer division, so partial units are truncated and only the two largest units are
     * shown: 90,061,000 ms gives "1d 1h", and 59,999 ms gives "59s".
     */
    private String formatTimeRemaining(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        if (days > 0) {
            return days + "d " + (hours % 24) + "h";
        } else if (hours > 0) {
            return hours + "h " + (minutes % 60) + "m";
        } else if (minutes > 0) {
            return minutes + "m " + (seconds % 60) + "s";
        }
        return seconds + "s";
    }
}
