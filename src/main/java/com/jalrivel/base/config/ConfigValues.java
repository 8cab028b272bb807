/*
 * Keeps the base part's settings in volatile fields so that any thread can read them after a
 * reload. reload copies every value out of the plugin's current configuration, and parseCauses
 * turns the configured damage cause names into a set of enum values. The constructor loads
 * nothing. Until the first reload the getters return null, false or 0, and shouldHandle accepts
 * every cause because the ignored set starts empty.
 */
package com.jalrivel.base.config;

import com.jalrivel.base.JalriVel;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Caches the base part's config.yml values. reload reads plugin.getConfig(), so after a
 * reloadConfig it picks up the new file; the getters never touch the configuration object.
 */
public class ConfigValues {

    /**
     * Supplies the configuration that reload reads and the logger that parseCauses warns through.
     */
    private final JalriVel plugin;

    /**
     * The prefix and message strings are stored as read, with their & colour codes and %player% or
     * %count% placeholders left unchanged.
     */
    private volatile String prefix;
    private volatile String msgNoPerm;
    private volatile String msgUsage;
    private volatile String msgReload;
    private volatile String msgList;
    private volatile String msgAlready;
    private volatile String msgNot;
    private volatile String msgSet;
    private volatile String msgUnset;

    /**
     * False unless the config turns it on, so by default a command target must be online.
     */
    private volatile boolean allowOfflineTargets;

    private volatile double minHealth;
    private volatile boolean allowTotemPop;
    /**
     * A whole number of seconds, read as an int, so a fractional value in the file cannot be kept
     * here.
     */
    private volatile int healthSetCooldownSeconds;
    /**
     * An immutable copy, replaced as a whole on reload, so a damage handler never sees a
     * half-filled set.
     */
    private volatile Set<DamageCause> ignoredCauses = Set.of();
    /**
     * These values are in server ticks at 20 per second, so the default 60 lasts 3 seconds. The
     * amplifier is zero-based, so the default 4 means Resistance V.
     */
    private volatile int resistanceDurationTicks;
    private volatile int resistanceAmplifier;
    private volatile boolean resistanceAmbient;
    private volatile int resistanceRemoveAfterTicks;

    private volatile int autoSaveIntervalSeconds;
    /**
     * Stored in seconds as a double. FishingRodListener multiplies it by 20 and truncates, so 3.0
     * gives 60 ticks and 0.04 gives 0 ticks.
     */
    private volatile double orbitalRodDelaySeconds;
    /**
     * Unlike the rod delay, this one is stored in milliseconds and read as a long.
     */
    private volatile long railgunArrowDelayMillis;
    private volatile double railgunArrowVelocity;

    /**
     * Only the plugin is kept here, so reload must run before any getter is used.
     */
    public ConfigValues(JalriVel plugin) {
        this.plugin = plugin;
    }

    /**
     * The defaults here are the ones shipped in config.yml; they apply when a key is missing from
     * the server's file.
     */
    public void reload() {
        // Each getter below uses its second argument only when the key is absent from this
        // configuration.
        FileConfiguration config = plugin.getConfig();

        prefix = config.getString("prefix", "&8[&5Immortal&8] &7");
        msgNoPerm = config.getString("messages.no-permission", "&cYou don't have permission.");
        msgUsage = config.getString("messages.usage",
                "&7Usage: /immortal <set|unset|toggle> <player>, /immortal <player>, /immortal list, /immortal reload");
        msgReload = config.getString("messages.reload", "&aConfiguration and data reloaded.");
        msgList = config.getString("messages.list", "&7Immortal players (&f%count%&7): &f%players%");
        msgAlready = config.getString("messages.already", "&e%player% is already immortal.");
        msgNot = config.getString("messages.not", "&e%player% is not immortal.");
        msgSet = config.getString("messages.set", "&a%player% is now immortal.");
        msgUnset = config.getString("messages.unset", "&c%player% is no longer immortal.");

        allowOfflineTargets = config.getBoolean("allow-offline-targets", false);

        minHealth = config.getDouble("immortal.min-health", 1.0);
        allowTotemPop = config.getBoolean("immortal.allow-totem-pop", true);
        healthSetCooldownSeconds = config.getInt("immortal.health-set-cooldown-seconds", 3);
        // Bukkit returns an empty list for a missing key, so by default no cause is ignored.
        ignoredCauses = parseCauses(config.getStringList("immortal.ignored-causes"));

        resistanceDurationTicks = config.getInt("immortal.resistance.duration-ticks", 60);
        resistanceAmplifier = config.getInt("immortal.resistance.amplifier", 4);
        resistanceAmbient = config.getBoolean("immortal.resistance.ambient", false);
        resistanceRemoveAfterTicks = config.getInt("immortal.resistance.remove-after-ticks", 40);

        autoSaveIntervalSeconds = config.getInt("autosave-interval-seconds", 300);
        orbitalRodDelaySeconds = config.getDouble("orbital.rod-delay-seconds", 3.0);
        railgunArrowDelayMillis = config.getLong("railgun.arrow-delay-millis", 1000L);
        railgunArrowVelocity = config.getDouble("railgun.arrow-velocity", 5.0);
    }

    /**
     * Names are matched case-insensitively. An unknown name is logged and skipped, so one typo
     * does not drop the rest of the list.
     */
    private Set<DamageCause> parseCauses(List<String> names) {
        // An EnumSet merges repeated names, so "fall" and " FALL " count as one cause.
        EnumSet<DamageCause> causes = EnumSet.noneOf(DamageCause.class);
        for (String name : names) {
            try {
                // Locale.ROOT keeps upper-casing independent of the server's locale, so a name
                // like "fire" still matches FIRE on a Turkish-locale host.
                causes.add(DamageCause.valueOf(name.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown damage cause in immortal.ignored-causes: " + name);
            }
        }
        // Set.copyOf yields an unmodifiable set, and an empty input gives an empty set.
        return Set.copyOf(causes);
    }

    public String getPrefix() { return prefix; }

    public String msgNoPerm() { return msgNoPerm; }

    public String msgUsage() { return msgUsage; }

    public String msgReload() { return msgReload; }

    public String msgList() { return msgList; }

    public String msgAlready() { return msgAlready; }

    public String msgNot() { return msgNot; }

    public String msgSet() { return msgSet; }

    public String msgUnset() { return msgUnset; }

    public boolean isAllowOfflineTargets() { return allowOfflineTargets; }

    public double getMinHealth() { return minHealth; }

    public boolean isAllowTotemPop() { return allowTotemPop; }

    public int getHealthSetCooldownSeconds() { return healthSetCooldownSeconds; }

    /**
     * False for the causes listed in immortal.ignored-causes; those hits reach an immortal player
     * unchanged.
     */
    public boolean shouldHandle(DamageCause cause) {
        // The cause must be non-null, because contains on an immutable Set.copyOf set throws
        // NullPointerException for null.
        return !ignoredCauses.contains(cause);
    }

    public int getResistanceDurationTicks() { return resistanceDurationTicks; }

    public int getResistanceAmplifier() { return resistanceAmplifier; }

    public boolean isResistanceAmbient() { return resistanceAmbient; }

    public int getResistanceRemoveAfterTicks() { return resistanceRemoveAfterTicks; }

    public int getAutoSaveIntervalSeconds() { return autoSaveIntervalSeconds; }

    public double getOrbitalRodDelaySeconds() { return orbitalRodDelaySeconds; }

    public long getRailgunArrowDelayMillis() { return railgunArrowDelayMillis; }

    public double getRailgunArrowVelocity() { return railgunArrowVelocity; }
}
