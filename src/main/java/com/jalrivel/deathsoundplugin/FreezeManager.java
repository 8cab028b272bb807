/*
 * Locks every player without op or the "jalrivel.admin" permission in place while a global freeze
 * flag is on. Turning the flag on records each affected online player's location and shows a
 * title. Players who join later are recorded when they join. The move handler pins each frozen
 * player to the recorded spot but lets them keep turning. The other handlers cancel commands,
 * interactions, inventory use, drops and block changes. The public setter saves the flag through
 * ConfigManager; loadPersistedState restores it without writing it back.
 */
package com.jalrivel.deathsoundplugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class FreezeManager implements Listener {

    private final ConfigManager configManager;
    /**
     * Holds the anchor location for each frozen player. It is emptied on every flag change so
     * positions from an earlier freeze are never reused.
     */
    private final Map<UUID, Location> frozenLocations = new HashMap<>();
    private volatile boolean globalFreeze;

    public FreezeManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public boolean isGlobalFreezeEnabled() {
        return globalFreeze;
    }

    public void setGlobalFreeze(boolean enabled) {
        setGlobalFreeze(enabled, true);
    }

    public void loadPersistedState(boolean enabled) {
        setGlobalFreeze(enabled, false);
    }

    public void toggleGlobalFreeze() {
        setGlobalFreeze(!globalFreeze);
    }

    public boolean isFrozen(Player player) {
        // Bypass is checked on each call, so giving a player op during a freeze frees them at
        // once.
        return globalFreeze && !hasBypass(player);
    }

    /**
     * Resets the flag without saving it, unlike setGlobalFreeze(false).
     */
    public void clearAll() {
        globalFreeze = false;
        frozenLocations.clear();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!globalFreeze) {
            return;
        }
        Player player = event.getPlayer();
        if (!isFrozen(player)) {
            return;
        }
        // Anchors the joining player where they spawned.
        freezePlayer(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!globalFreeze) {
            return;
        }

        Player player = event.getPlayer();
        if (!isFrozen(player)) {
            return;
        }

        Location from = event.getFrom();
        Location to = event.getTo();
        // Moves that stay inside the same block pass, head turns included. Only a change of block
        // is pulled back.
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }

        // If a player has no recorded anchor, for example after losing bypass mid-freeze, the
        // start of this move becomes the anchor.
        Location frozen = frozenLocations.computeIfAbsent(player.getUniqueId(), uuid -> from.clone());
        // Copies the new rotation onto the stored anchor so the camera still turns while the
        // position stays fixed.
        frozen.setYaw(to.getYaw());
        frozen.setPitch(to.getPitch());
        event.setTo(frozen);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!isFrozen(event.getPlayer())) {
            return;
        }
        event.setCancelled(true);
        event.getPlayer().sendMessage(ChatColor.RED + "SERVER FROZEN - Commands are disabled!");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryOpen(InventoryOpenEvent event) {
        HumanEntity humanEntity = event.getPlayer();
        // The opener is a HumanEntity, so anything that is not a Player is ignored.
        if (!(humanEntity instanceof Player)) {
            return;
        }
        Player player = (Player) humanEntity;
        if (!isFrozen(player)) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "SERVER FROZEN - Inventory is locked!");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        HumanEntity humanEntity = event.getWhoClicked();
        if (!(humanEntity instanceof Player)) {
            return;
        }
        Player player = (Player) humanEntity;
        if (!isFrozen(player)) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        HumanEntity humanEntity = event.getWhoClicked();
        if (!(humanEntity instanceof Player)) {
            return;
        }
        Player player = (Player) humanEntity;
        if (!isFrozen(player)) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        cancelIfFrozen(event.getPlayer(), event);
    }

    private void setGlobalFreeze(boolean enabled, boolean persist) {
        // The flag is set before the loop below because isFrozen reads it.
        globalFreeze = enabled;
        if (persist) {
            configManager.setFreezeEnabled(enabled);
        }
        // Cleared even when enabling, then refilled from the players' current positions.
        frozenLocations.clear();

        if (!enabled) {
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isFrozen(player)) {
                continue;
            }
            freezePlayer(player);
        }
    }

    private void freezePlayer(Player player) {
        frozenLocations.put(player.getUniqueId(), player.getLocation().clone());
        // The title times are in ticks: 10 to fade in, 70 to stay and 20 to fade out.
        player.sendTitle(ChatColor.RED + "SERVER FROZEN", ChatColor.GRAY + "Please wait...", 10, 70, 20);
        player.sendMessage(ChatColor.RED + "SERVER FROZEN");
    }

    private boolean hasBypass(Player player) {
        return player.isOp() || player.hasPermission("jalrivel.admin");
    }

    /**
     * Shared by the handlers whose events expose getPlayer(); it cancels without sending a
     * message.
     */
    private void cancelIfFrozen(Player player, Cancellable cancellable) {
        if (!isFrozen(player)) {
            return;
        }
        cancellable.setCancelled(true);
    }
}
