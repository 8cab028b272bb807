/*
 * Fires an orbital strike when a player shoots a bow whose display name is exactly "Railgun" and
 * whose data container holds the railgun type key. The strike aims at the block the player is
 * looking at, up to 10000 blocks away. After a configured delay, it runs a shower or a volley
 * effect at that block, using a radius stored on the item. Arrows carrying the railgun arrow key
 * get their damage set to 1500.
 */
package com.jalrivel.base.listener;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.OrbitalEffects;
import com.jalrivel.base.util.OrbitalItems;
import com.jalrivel.base.util.SchedulerCompat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;

public class RailgunListener implements Listener {

    private final JalriVel plugin;
    private final NamespacedKey railgunArrowKey;

    public RailgunListener(JalriVel plugin) {
        this.plugin = plugin;
        this.railgunArrowKey = new NamespacedKey(plugin, "railgun_arrow");
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        ItemStack bow = event.getBow();

        // Basic checks for a railgun
        if (bow == null || bow.getType() != Material.BOW) return;
        ItemMeta meta = bow.getItemMeta();
        // The name must match "Railgun" exactly, so a recoloured or renamed bow is ignored.
        if (meta == null || !meta.hasDisplayName() || !meta.getDisplayName().equals("Railgun")) return;
        PersistentDataContainer dataContainer = meta.getPersistentDataContainer();
        if (!dataContainer.has(OrbitalItems.railgunTypeKey(plugin), PersistentDataType.STRING)) return;

        // Get settings from item, with defaults as fallback
        String type = dataContainer.getOrDefault(OrbitalItems.railgunTypeKey(plugin), PersistentDataType.STRING, "straight");
        // When the item stores no radius, 0.2 is used.
        double range = dataContainer.getOrDefault(OrbitalItems.railgunRadiusKey(plugin), PersistentDataType.DOUBLE, 0.2);

        // Get target location
        RayTraceResult result = player.rayTraceBlocks(10000);
        // Both checks stop the handler when no block is hit within range, for example when the
        // player looks at open sky; the arrow still fires normally.
        if (result == null) return;
        Block block = result.getHitBlock();
        if (block == null) return;
        Location loc = block.getLocation();

        // Calculate delay (50ms per tick)
        long delayTicks = plugin.cfg().getRailgunArrowDelayMillis() / 50L;

        // The block location is captured now, so the strike lands where the player aimed at shot
        // time, even if they look away during the delay.
        if (type.equalsIgnoreCase("shower")) {
            SchedulerCompat.runLater(plugin, player, delayTicks, () ->
                    OrbitalEffects.fireRailgunShower(plugin, loc, range));
        } else {
            SchedulerCompat.runLater(plugin, player, delayTicks, () ->
                    OrbitalEffects.fireRailgunVolley(plugin, player, loc, range));
        }
    }


    @EventHandler
    public void onArrowDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Arrow)) return;
        Arrow arrow = (Arrow) event.getDamager();

        // Only the presence of the key is checked, not its boolean value.
        if (arrow.getPersistentDataContainer().has(railgunArrowKey, PersistentDataType.BOOLEAN)) {
            event.setDamage(1500.0); // Apply very high damage
        }
    }
}
