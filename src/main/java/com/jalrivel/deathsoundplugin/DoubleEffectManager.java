/*
 * Doubles how long an enchanted golden apple's effects last, for players whose UUIDs are in an
 * in-memory set. Players are added and removed through addDoubleEffect and removeDoubleEffect,
 * which also write the flag through plugin.data(). loadPersisted swaps in a stored set without
 * writing back. When a marked player eats the apple, the listener waits one tick. It then checks
 * four effects, and replaces each one with a longer copy only if its amplifier matches the apple's
 * level and its time left is below the doubled target.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Mirrors the double potion behavior for enchanted golden apples.
 */
public class DoubleEffectManager implements Listener {

    private static final int DURATION_MULTIPLIER = 2;
    /**
     * Base durations are in ticks, at 20 per second, and each is multiplied by
     * DURATION_MULTIPLIER. For example, 400 * 2 gives 800 ticks (40 s) of regeneration.
     */
    private static final int ENCHANTED_GOLDEN_APPLE_REGEN_TICKS = 400;
    private static final int ENCHANTED_GOLDEN_APPLE_RESISTANCE_TICKS = 6000;
    private static final int ENCHANTED_GOLDEN_APPLE_FIRE_RESISTANCE_TICKS = 6000;
    private static final int ENCHANTED_GOLDEN_APPLE_ABSORPTION_TICKS = 2400;

    private final JalriVelDeathSound plugin;
    private final Set<UUID> doubleEffectPlayers = new HashSet<>();

    public DoubleEffectManager(JalriVelDeathSound plugin) {
        this.plugin = plugin;
    }

    public void addDoubleEffect(Player player) {
        doubleEffectPlayers.add(player.getUniqueId());
        plugin.data().setDoubleEffect(player, true);
    }

    public void removeDoubleEffect(Player player) {
        doubleEffectPlayers.remove(player.getUniqueId());
        plugin.data().setDoubleEffect(player, false);
    }

    public boolean hasDoubleEffect(Player player) {
        return doubleEffectPlayers.contains(player.getUniqueId());
    }

    /**
     * Replaces the set instead of merging into it, so after two calls only the second set remains;
     * nothing is written through plugin.data() here.
     */
    public void loadPersisted(Set<UUID> persistedPlayers) {
        doubleEffectPlayers.clear();
        doubleEffectPlayers.addAll(persistedPlayers);
    }

    public void clearAll() {
        doubleEffectPlayers.clear();
    }

    /**
     * MONITOR with ignoreCancelled runs after other listeners and only for consumptions that went
     * through; the event itself is never changed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        if (event.getItem().getType() != Material.ENCHANTED_GOLDEN_APPLE) {
            return;
        }

        final Player player = event.getPlayer();
        if (!hasDoubleEffect(player)) {
            return;
        }

        // Waits one tick so the effects from eating are already on the player when the check runs.
        SchedulerCompat.runLater(plugin, player, 1L, () -> applyExtendedEnchantedGoldenAppleEffects(player));
    }

    private void applyExtendedEnchantedGoldenAppleEffects(Player player) {
        // Amplifiers are zero-based, so 1 means Regeneration II and 3 means Absorption IV.
        extendEffectIfPresent(player, PotionEffectType.REGENERATION, 1, ENCHANTED_GOLDEN_APPLE_REGEN_TICKS * DURATION_MULTIPLIER);
        extendEffectIfPresent(player, PotionEffectType.RESISTANCE, 0, ENCHANTED_GOLDEN_APPLE_RESISTANCE_TICKS * DURATION_MULTIPLIER);
        extendEffectIfPresent(player, PotionEffectType.FIRE_RESISTANCE, 0, ENCHANTED_GOLDEN_APPLE_FIRE_RESISTANCE_TICKS * DURATION_MULTIPLIER);
        extendEffectIfPresent(player, PotionEffectType.ABSORPTION, 3, ENCHANTED_GOLDEN_APPLE_ABSORPTION_TICKS * DURATION_MULTIPLIER);
    }

    private void extendEffectIfPresent(Player player, PotionEffectType effectType, int amplifier, int targetDuration) {
        PotionEffect currentEffect = player.getPotionEffect(effectType);
        // If the effect is absent, or was given at a different level by another source, it is left
        // alone.
        if (currentEffect == null || currentEffect.getAmplifier() != amplifier) {
            return;
        }

        // A longer effect is never shortened. With a target of 12000, 12500 ticks left stays as it
        // is, while 5999 left is raised to 12000.
        if (currentEffect.getDuration() >= targetDuration) {
            return;
        }

        PotionEffect extendedEffect = new PotionEffect(
            effectType,
            targetDuration,
            amplifier,
            currentEffect.isAmbient(),
            currentEffect.hasParticles(),
            currentEffect.hasIcon()
        );

        // The true flag replaces the existing effect of this type. Ambient, particles and icon are
        // copied from it, so only the duration changes.
        player.addPotionEffect(extendedEffect, true);
    }
}
