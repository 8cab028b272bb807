package com.jalrivel.base.listener;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.OrbitalEffects;
import com.jalrivel.base.util.OrbitalItems;
import com.jalrivel.base.util.SchedulerCompat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;

/**
 * Fires the payload rods made by OrbitalItems, told apart by display name, and sends a Totem
 * Stasis holder to its stored point when the totem saves them. Every successful rod use consumes
 * the rod.
 */
public class FishingRodListener implements Listener {

    private static final int DEFAULT_RINGS = 10;
    private static final int DEFAULT_WOLF_AMOUNT = 150;
    private static final int DEFAULT_DARKNESS_SECONDS = 25;
    private static final double DEFAULT_DARKNESS_RANGE = 50.0;

    private final JalriVel plugin;

    public FishingRodListener(JalriVel plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRodUse(PlayerInteractEvent event) {
        // Runs after the freeze: a rod whose use another listener denied fires nothing. Air clicks
        // arrive cancelled, so the item use is read rather than isCancelled().
        if (event.useItemInHand() == Event.Result.DENY) return;
        // Only the main hand counts, so one right click never fires twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack rod = event.getItem();
        if (rod == null || rod.getType() != Material.FISHING_ROD) return;
        ItemMeta meta = rod.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;
        PersistentDataContainer data = meta.getPersistentDataContainer();
        if (!data.has(OrbitalItems.itemUuidKey(plugin), PersistentDataType.STRING)) return;

        String name = meta.getDisplayName();
        if (!isPayloadRod(name)) return;

        // A payload rod never casts, even when the use fails and the rod is kept.
        event.setCancelled(true);
        Player player = event.getPlayer();

        switch (name) {
            case "Stab Shot", "Nuke Shot", "Wither Rod" -> fireStrike(player, name, data);
            case "Orbital Wolf" -> {
                consumeOne(player);
                OrbitalEffects.spawnOrbitalWolves(player,
                        data.getOrDefault(OrbitalItems.wolfAmountKey(plugin), PersistentDataType.INTEGER, DEFAULT_WOLF_AMOUNT));
            }
            case "Darkness" -> {
                consumeOne(player);
                OrbitalEffects.applyDarkness(player,
                        data.getOrDefault(OrbitalItems.darknessTimeKey(plugin), PersistentDataType.INTEGER, DEFAULT_DARKNESS_SECONDS),
                        data.getOrDefault(OrbitalItems.darknessRangeKey(plugin), PersistentDataType.DOUBLE, DEFAULT_DARKNESS_RANGE));
            }
            case "Stasis" -> useStasis(player, data);
            default -> {
            }
        }
    }

    private boolean isPayloadRod(String name) {
        return switch (name) {
            case "Stab Shot", "Nuke Shot", "Orbital Wolf", "Wither Rod", "Stasis", "Darkness" -> true;
            default -> false;
        };
    }

    /**
     * The target is fixed at use, like the crosshair strike of /orbitalstrike, and the strike
     * follows after orbital.rod-delay-seconds.
     */
    private void fireStrike(Player player, String name, PersistentDataContainer data) {
        Block block = crosshairBlock(player);
        if (block == null) {
            player.sendMessage(ChatColor.RED + "No block in crosshair within 1500 blocks.");
            return;
        }

        Location target = block.getLocation().clone();
        World world = target.getWorld();
        int x = target.getBlockX();
        int y = target.getBlockY();
        int z = target.getBlockZ();
        long delay = (long) (plugin.cfg().getOrbitalRodDelaySeconds() * 20.0);

        consumeOne(player);

        switch (name) {
            // spawnStab takes z before y.
            case "Stab Shot" -> SchedulerCompat.runLater(plugin, target, delay,
                    () -> OrbitalEffects.spawnStab(world, x, z, y));
            case "Nuke Shot" -> {
                // Nuke Shots given without a size carry no ring key.
                int rings = data.getOrDefault(OrbitalItems.nukeRingSizeKey(plugin), PersistentDataType.INTEGER, DEFAULT_RINGS);
                SchedulerCompat.runLater(plugin, target, delay,
                        () -> OrbitalEffects.spawnNuke(world, x, y + 72, z, rings));
            }
            default -> SchedulerCompat.runLater(plugin, target, delay,
                    () -> OrbitalEffects.launchWitherStormWave(plugin, target));
        }
    }

    /**
     * Integer.MIN_VALUE marks an axis given as "crosshair"; it is read from the looked-at block at
     * use.
     */
    private void useStasis(Player player, PersistentDataContainer data) {
        int x = data.getOrDefault(OrbitalItems.stasisXKey(plugin), PersistentDataType.INTEGER, Integer.MIN_VALUE);
        int y = data.getOrDefault(OrbitalItems.stasisYKey(plugin), PersistentDataType.INTEGER, Integer.MIN_VALUE);
        int z = data.getOrDefault(OrbitalItems.stasisZKey(plugin), PersistentDataType.INTEGER, Integer.MIN_VALUE);
        String worldName = data.get(OrbitalItems.stasisWorldKey(plugin), PersistentDataType.STRING);

        if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || z == Integer.MIN_VALUE) {
            Block block = crosshairBlock(player);
            if (block == null) {
                player.sendMessage(ChatColor.RED + "No block in crosshair within 1500 blocks.");
                return;
            }
            Location hit = block.getLocation();
            if (x == Integer.MIN_VALUE) x = hit.getBlockX();
            if (y == Integer.MIN_VALUE) y = hit.getBlockY();
            if (z == Integer.MIN_VALUE) z = hit.getBlockZ();
        }

        consumeOne(player);
        OrbitalEffects.applyStasis(plugin, player, x, y, z, worldName);
    }

    /**
     * MONITOR with ignoreCancelled acts only on resurrections that go through. The teleport waits
     * one tick so the totem has finished saving the player.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTotemStasis(EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack totem = poppingTotem(player);
        if (totem == null) return;
        ItemMeta meta = totem.getItemMeta();
        if (meta == null) return;

        PersistentDataContainer data = meta.getPersistentDataContainer();
        Integer x = data.get(OrbitalItems.totemStasisXKey(plugin), PersistentDataType.INTEGER);
        Integer y = data.get(OrbitalItems.totemStasisYKey(plugin), PersistentDataType.INTEGER);
        Integer z = data.get(OrbitalItems.totemStasisZKey(plugin), PersistentDataType.INTEGER);
        if (x == null || y == null || z == null) return;
        String worldName = data.get(OrbitalItems.totemStasisWorldKey(plugin), PersistentDataType.STRING);

        SchedulerCompat.runLater(plugin, player, 1L,
                () -> OrbitalEffects.applyStasis(plugin, player, x, y, z, worldName));
    }

    /**
     * The main hand's totem is the one used when both hands hold one, so a plain totem there
     * shields a Totem Stasis in the off hand.
     */
    private ItemStack poppingTotem(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        if (main != null && main.getType() == Material.TOTEM_OF_UNDYING) return main;
        ItemStack off = player.getInventory().getItemInOffHand();
        if (off != null && off.getType() == Material.TOTEM_OF_UNDYING) return off;
        return null;
    }

    private Block crosshairBlock(Player player) {
        RayTraceResult result = player.rayTraceBlocks(1500);
        return result != null ? result.getHitBlock() : null;
    }

    private void consumeOne(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand != null && hand.getAmount() > 1) {
            hand.setAmount(hand.getAmount() - 1);
            player.getInventory().setItemInMainHand(hand);
        } else {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        }
    }
}
