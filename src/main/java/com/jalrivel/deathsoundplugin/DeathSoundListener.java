/*
 * Reacts to player deaths using settings read from ConfigManager on every event. It can keep the
 * dead player's inventory, play a configured sound at the death location to the whole world or to
 * nearby players, and kick or ban the player. The sound name is resolved first as a registry key
 * and then as an enum constant name, falling back to the wither spawn sound, and the result is
 * cached per name. A ban is recorded immediately in the handler, while the kick is passed to
 * SchedulerCompat.run.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathSoundListener implements Listener {

    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;
    /**
     * Maps the configured name to its resolved Sound, including the fallback, so each name is
     * resolved once; a name set later gets its own entry.
     */
    private final Map<String, Sound> soundCache = new HashMap<>(1);

    public DeathSoundListener(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Location location = player.getLocation();
        World world = location.getWorld();
        ConfigManager.DeathAction deathAction = configManager.getDeathAction();
        
        // Keep inventory
        if (configManager.isKeepInventoryEnabled()) {
            // Clearing the drops keeps the kept items from also being dropped in the world.
            event.setKeepInventory(true);
            event.getDrops().clear();
        }

        if (configManager.isDeathSoundEnabled() && world != null) {
            playDeathSound(world, location);
        }

        // Handle death action with ban support
        if (deathAction == ConfigManager.DeathAction.BAN) {
            applyDeathBan(player);
        }

        // With NONE nothing more happens; KICK and BAN both continue to the scheduled kick.
        if (deathAction == ConfigManager.DeathAction.NONE) {
            return;
        }

        // applyDeathAction runs through SchedulerCompat.run with the player, and it re-checks that
        // the player is still online.
        SchedulerCompat.run(plugin, player, () -> applyDeathAction(player, deathAction));
    }

    private void playDeathSound(World world, Location location) {
        Sound sound = getSoundSafely(configManager.getDeathSound());
        double range = configManager.getDeathSoundRange();
        float volume = configManager.getDeathSoundVolume();
        float pitch = configManager.getDeathSoundPitch();

        // A range of 0 or less plays one world sound at the death location; a positive range sends
        // the sound only to each player within that distance.
        if (range <= 0.0D) {
            world.playSound(location, sound, SoundCategory.PLAYERS, volume, pitch);
            return;
        }

        // Play for nearby players only
        for (Player nearbyPlayer : world.getNearbyPlayers(location, range)) {
            nearbyPlayer.playSound(location, sound, SoundCategory.PLAYERS, volume, pitch);
        }
    }

    private void applyDeathAction(Player player, ConfigManager.DeathAction deathAction) {
        // The player may have left before the scheduled task runs, and in that case it does
        // nothing.
        if (!player.isOnline()) {
            return;
        }

        switch (deathAction) {
            case KICK -> player.kickPlayer(configManager.getDeathKickMessage());
            // For BAN this is only the kick; the ban entry itself was already added by
            // applyDeathBan.
            case BAN -> player.kickPlayer(configManager.getDeathBanReason());
            default -> {
            }
        }
    }

    /**
     * Adds a ban by player name with the configured reason, a null expiry, which Bukkit treats as
     * permanent, and the plugin name as the source.
     */
    private void applyDeathBan(Player player) {
        String banReason = configManager.getDeathBanReason();
        Bukkit.getBanList(BanList.Type.NAME).addBan(
                player.getName(),
                banReason,
                null,
                plugin.getName()
        );
    }

    /**
     * Tries the registry lookup, then the enum name, and caches ENTITY_WITHER_SPAWN when both
     * return null, so a bad name never reaches playSound as null.
     */
    private Sound getSoundSafely(String soundName) {
        return soundCache.computeIfAbsent(soundName, key -> {
            Sound sound = resolveRegistrySound(key);
            if (sound != null) {
                return sound;
            }

            sound = resolveLegacySound(key);
            if (sound != null) {
                return sound;
            }

            return Sound.ENTITY_WITHER_SPAWN;
        });
    }

    private Sound resolveRegistrySound(String soundName) {
        try {
            // Lowercased because namespaced keys only allow lowercase; "ENTITY.WITHER.SPAWN"
            // becomes "entity.wither.spawn", read in the default minecraft namespace, while text
            // that is not a valid key yields null.
            NamespacedKey key = NamespacedKey.fromString(soundName.trim().toLowerCase(Locale.ROOT));
            if (key == null) {
                return null;
            }

            Registry<Sound> registry = Bukkit.getRegistry(Sound.class);
            return registry == null ? null : registry.get(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    private Sound resolveLegacySound(String soundName) {
        String enumName = toLegacySoundEnumName(soundName);
        if (enumName.isEmpty()) {
            return null;
        }

        try {
            // valueOf is looked up and called reflectively, so a missing method or an unknown
            // constant is caught below and yields null.
            Object sound = Sound.class.getMethod("valueOf", String.class).invoke(null, enumName);
            return sound instanceof Sound resolvedSound ? resolvedSound : null;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Turns a key-style name into an enum-style name: "minecraft:entity.wither.spawn" becomes
     * "ENTITY_WITHER_SPAWN".
     */
    private String toLegacySoundEnumName(String soundName) {
        if (soundName == null) {
            return "";
        }

        String trimmed = soundName.trim();
        if (trimmed.isEmpty()) {
            return "";
        }

        int namespaceSeparator = trimmed.indexOf(':');
        // Only the text after the first colon is kept, so the namespace is dropped.
        String path = namespaceSeparator >= 0 ? trimmed.substring(namespaceSeparator + 1) : trimmed;
        return path.replace('.', '_').toUpperCase(Locale.ROOT);
    }
}
