/*
 * Doubles the durations of potion effects for players whose UUIDs are in an in-memory set, for
 * both drunk and thrown splash potions. Each handler reads the potion's custom and base-type
 * effects right away. One tick later it passes them to extendEffectIfPresent with an intensity:
 * 1.0 for drinking, or the thrower's splash intensity. That method scales each duration by the
 * intensity and doubles it. It replaces the player's matching effect only when the amplifier
 * matches and the time left is shorter. The add and remove methods write the flag through
 * plugin.data(); loadPersisted replaces the set.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class DoublePotionManager implements Listener {

    private static final int DURATION_MULTIPLIER = 2;

    private final JalriVelDeathSound plugin;
    private final Set<UUID> doublePotionPlayers = new HashSet<>();

    public DoublePotionManager(JalriVelDeathSound plugin) {
        this.plugin = plugin;
    }

    public void addDoublePotion(Player player) {
        doublePotionPlayers.add(player.getUniqueId());
        plugin.data().setDoublePotion(player, true);
    }

    public void removeDoublePotion(Player player) {
        doublePotionPlayers.remove(player.getUniqueId());
        plugin.data().setDoublePotion(player, false);
    }

    public boolean hasDoublePotion(Player player) {
        return doublePotionPlayers.contains(player.getUniqueId());
    }

    public void loadPersisted(Set<UUID> persistedPlayers) {
        doublePotionPlayers.clear();
        doublePotionPlayers.addAll(persistedPlayers);
    }

    public void clearAll() {
        doublePotionPlayers.clear();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        // Splash and lingering potions are different materials, so this handler covers only
        // drinking.
        if (event.getItem().getType() != Material.POTION) {
            return;
        }

        final Player player = event.getPlayer();
        if (!hasDoublePotion(player)) {
            return;
        }

        // The effect list is read from the item now, so it is already fixed when the delayed task
        // runs.
        final List<PotionEffect> potionEffects = getPotionEffects(event.getItem());
        if (potionEffects.isEmpty()) {
            return;
        }

        SchedulerCompat.runLater(plugin, player, 1L, () -> applyExtendedPotionEffects(player, potionEffects, 1.0D));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent event) {
        // Only the thrower is boosted; any other entities hit by the splash are ignored.
        if (!(event.getPotion().getShooter() instanceof Player)) {
            return;
        }

        final Player player = (Player) event.getPotion().getShooter();
        if (!hasDoublePotion(player)) {
            return;
        }

        // The intensity runs from 0 to 1 and depends on the thrower's distance from the impact; a
        // thrower outside the splash gets 0 and is skipped.
        double intensity = event.getIntensity(player);
        if (intensity <= 0.0D) {
            return;
        }

        final List<PotionEffect> potionEffects = getPotionEffects(event.getPotion().getItem());
        if (potionEffects.isEmpty()) {
            return;
        }

        SchedulerCompat.runLater(plugin, player, 1L, () -> applyExtendedPotionEffects(player, potionEffects, intensity));
    }

    private void applyExtendedPotionEffects(Player player, List<PotionEffect> potionEffects, double intensity) {
        for (PotionEffect potionEffect : potionEffects) {
            extendEffectIfPresent(player, potionEffect, intensity);
        }
    }

    private void extendEffectIfPresent(Player player, PotionEffect potionEffect, double intensity) {
        PotionEffectType effectType = potionEffect.getType();
        // Instant effects such as healing or harming have no duration to extend.
        if (effectType.isInstant()) {
            return;
        }

        // For example, a splash of 1800 ticks at intensity 0.75 gives 1350, which the next steps
        // double to a target of 2700.
        int appliedDuration = scaleDuration(potionEffect.getDuration(), intensity);
        if (appliedDuration <= 0) {
            return;
        }

        PotionEffect currentEffect = player.getPotionEffect(effectType);
        // The amplifier is compared with the potion's, so an effect at another level from a
        // different source is not overwritten.
        if (currentEffect == null || currentEffect.getAmplifier() != potionEffect.getAmplifier()) {
            return;
        }

        int targetDuration = appliedDuration * DURATION_MULTIPLIER;
        // If the current effect already has at least the target time left, it is kept as it is and
        // never shortened.
        if (currentEffect.getDuration() >= targetDuration) {
            return;
        }

        PotionEffect extendedEffect = new PotionEffect(
            effectType,
            targetDuration,
            currentEffect.getAmplifier(),
            currentEffect.isAmbient(),
            currentEffect.hasParticles(),
            currentEffect.hasIcon()
        );

        player.addPotionEffect(extendedEffect, true);
    }

    private int scaleDuration(int baseDuration, double intensity) {
        // Rounds to the nearest tick with a floor of 1, so a tiny intensity never gives zero. For
        // example, 1800 * 0.0002 = 0.36 rounds to 0 and is raised to 1.
        return Math.max(1, (int) Math.round(baseDuration * intensity));
    }

    private List<PotionEffect> getPotionEffects(ItemStack item) {
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta instanceof PotionMeta) {
            PotionMeta potionMeta = (PotionMeta) itemMeta;
            // Copied into a new list so the base type's effects can be added without touching the
            // meta.
            List<PotionEffect> potionEffects = new ArrayList<>(potionMeta.getCustomEffects());
            // The base type can be null for potions that carry only custom effects.
            PotionType basePotionType = potionMeta.getBasePotionType();
            if (basePotionType != null) {
                potionEffects.addAll(basePotionType.getPotionEffects());
            }
            return potionEffects;
        }
        // An item whose meta is not a PotionMeta yields an empty list, and both handlers stop on
        // that.
        return List.of();
    }
}
