/*
 * Loads the plugin's YAML configuration, fills in missing keys from the bundled defaults, and
 * caches every setting in a volatile field so other classes read plain fields instead of the
 * config object. The constructor and reloadConfig both run loadConfigInternal, which reads the
 * file and then calls cacheValues. Each setter writes one key, saves the file and rebuilds the
 * whole cache through setValue. Setters and reloadConfig are synchronized on this instance, so a
 * write never lands in a config object that a concurrent reload is replacing. Numeric values are
 * clamped while caching, and enum values fall back to a default when the text does not match.
 */
package com.jalrivel.deathsoundplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;
    /**
     * Replaced on every load by plugin.getConfig(); setValue writes into whichever instance is
     * current, so it must only be touched under the instance lock.
     */
    private FileConfiguration config;
    
    // Cached values
    private volatile boolean enabled;
    private volatile String soundName;
    private volatile float volume;
    private volatile float pitch;
    private volatile double deathSoundRange;
    private volatile boolean proximityMessagesEnabled;
    private volatile int proximityMessageDistance;
    private volatile ChatMode chatMode;
    private volatile double chatProximityRange;
    private volatile String disabledChatMessage;
    private volatile DeathAction deathAction;
    private volatile String deathKickMessage;
    private volatile String deathBanReason;
    private volatile boolean keepInventoryEnabled;
    private volatile boolean fastRegenEnabled;
    private volatile double fastRegenSaturationMultiplier;
    private volatile int fastRegenIntervalTicks;
    private volatile boolean antiArmorBreakEnabled;
    private volatile int antiArmorMinDurability;
    private volatile boolean antiShieldBreakEnabled;
    private volatile int antiShieldMinDurability;
    private volatile boolean slowHungerEnabled;
    private volatile StatusOutputMode statusOutputMode;
    private volatile boolean randomizerEnabled;
    private volatile int randomizerIntervalSeconds;
    private volatile boolean randomizerChangeNickEnabled;
    private volatile boolean randomizerChangeSkinEnabled;
    /**
     * Unmodifiable copy taken in cacheValues; it is empty when the config has no nicknames list.
     */
    private volatile List<String> randomizerNicknames;
    private volatile boolean optimizationEnabled;
    private volatile int optimizationViewDistance;
    private volatile int optimizationSimulationDistance;
    private volatile int optimizationEntityTrackingRange;
    private volatile boolean freezeEnabled;
    private volatile boolean recordModeGlobalEnabled;
    private volatile int dailyStabAmount;
    private volatile int dailyNukeAmount;
    private volatile boolean updateCheckerEnabled;
    private volatile boolean updateCheckerCheckOnStartup;
    private volatile boolean updateCheckerNotifyConsole;
    private volatile boolean updateCheckerNotifyOnJoin;
    private volatile String updateCheckerProjectId;
    private volatile String updateCheckerProjectSlug;
    /**
     * Trimmed, lowercased and unmodifiable; cacheValues uses the defaults only when the configured
     * list is missing or empty, so a list of blank entries leaves this empty.
     */
    private volatile List<String> updateCheckerLoaders;
    private volatile List<String> updateCheckerVersionTypes;

    /**
     * The file is read and the cache built before the constructor returns, so getters are usable
     * right away and never see unset fields.
     */
    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfigInternal();
    }

    /**
     * Order matters: saveDefaultConfig writes the bundled file only when none exists, reloadConfig
     * reads the disk copy, and copyDefaults plus saveConfig write any keys missing from the user's
     * file back to disk before caching.
     */
    private void loadConfigInternal() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        // Without this, keys added to the bundled defaults would be readable but never appear in
        // an existing user's file.
        config.options().copyDefaults(true);
        plugin.saveConfig();

        cacheValues();
    }
    
    /**
     * Rebuilds every cached field from the current config object; it is the only place these
     * fields are assigned, so any new setting needs both a field here and a getter.
     */
    private void cacheValues() {
        enabled = config.getBoolean("enabled", true);
        soundName = config.getString("sound", "ENTITY.WITHER.SPAWN");
        // Volume and pitch are held to 0 to 2, for example 3.5 becomes 2.0 and -1 becomes 0.0.
        volume = clamp((float) config.getDouble("volume", 1.0), 0f, 2f);
        pitch = clamp((float) config.getDouble("pitch", 1.0), 0f, 2f);
        // Negative ranges become 0, which DeathSoundListener treats as playing the sound through
        // the world instead of only to players within range.
        deathSoundRange = clampMin(config.getDouble("death-sound-range", 0.0), 0d);
        proximityMessagesEnabled = config.getBoolean("proximity-messages.enabled", false);
        // Negative distances become 0; the default is 500.
        proximityMessageDistance = Math.max(0, config.getInt("proximity-messages.distance", 500));
        // Parsing is case-insensitive, and unknown or missing text falls back to NORMAL (see
        // ChatMode.fromConfig).
        chatMode = ChatMode.fromConfig(config.getString("chat.mode", "NORMAL"));
        chatProximityRange = clampMin(config.getDouble("chat.proximity-range", 100.0), 0d);
        disabledChatMessage = config.getString("chat.disabled-message", "Chat is currently disabled.");
        deathAction = DeathAction.fromConfig(config.getString("death.action", "NONE"));
        deathKickMessage = config.getString("death.kick-message", "You died.");
        deathBanReason = config.getString("death.ban-reason", "Death is permanent.");
        keepInventoryEnabled = config.getBoolean("keep-inventory.enabled", false);
        fastRegenEnabled = config.getBoolean("fast-regen.enabled", false);
        // A multiplier below 1 is raised to 1, so 0.5 becomes 1.0; the interval below is kept at
        // least 1 tick.
        fastRegenSaturationMultiplier = Math.max(1.0, config.getDouble("fast-regen.saturation-multiplier", 2.0));
        fastRegenIntervalTicks = Math.max(1, config.getInt("fast-regen.regen-interval-ticks", 20));
        antiArmorBreakEnabled = config.getBoolean("anti-armor-break.enabled", false);
        // Both minimum durability values are raised to at least 1, so 0 or negative config values
        // become 1.
        antiArmorMinDurability = Math.max(1, config.getInt("anti-armor-break.min-durability", 1));
        antiShieldBreakEnabled = config.getBoolean("anti-shield-break.enabled", false);
        antiShieldMinDurability = Math.max(1, config.getInt("anti-shield-break.min-durability", 1));
        slowHungerEnabled = config.getBoolean("slow-hunger.enabled", false);
        statusOutputMode = StatusOutputMode.fromConfig(config.getString("status.output-mode", "GUI"));
        randomizerEnabled = config.getBoolean("randomizer.enabled", false);
        // The randomizer interval is at least 1 second; 0 or negative becomes 1.
        randomizerIntervalSeconds = Math.max(1, config.getInt("randomizer.interval", 300));
        randomizerChangeNickEnabled = config.getBoolean("randomizer.change-nick", true);
        randomizerChangeSkinEnabled = config.getBoolean("randomizer.change-skin", true);
        randomizerNicknames = List.copyOf(config.getStringList("randomizer.nicknames"));
        optimizationEnabled = config.getBoolean("optimization.enabled", false);
        // View and simulation distance are raised to at least 2, and the tracking range to at
        // least 16; for example a tracking range of 10 is cached as 16.
        optimizationViewDistance = Math.max(2, config.getInt("optimization.view-distance", 12));
        optimizationSimulationDistance = Math.max(2, config.getInt("optimization.simulation-distance", 6));
        optimizationEntityTrackingRange = Math.max(16, config.getInt("optimization.entity-tracking-range", 32));
        freezeEnabled = config.getBoolean("server-freeze.enabled", false);
        recordModeGlobalEnabled = config.getBoolean("record-mode.global", false);
        // Daily item amounts are at least 1, so DailyItemsManager always hands out one or more
        // items.
        dailyStabAmount = Math.max(1, config.getInt("daily-items.stab-amount", 1));
        dailyNukeAmount = Math.max(1, config.getInt("daily-items.nuke-amount", 1));
        updateCheckerEnabled = config.getBoolean("update-checker.enabled", true);
        updateCheckerCheckOnStartup = config.getBoolean("update-checker.check-on-startup", true);
        updateCheckerNotifyConsole = config.getBoolean("update-checker.notify-console", true);
        updateCheckerNotifyOnJoin = config.getBoolean("update-checker.notify-ops-on-join", true);
        // Both identifiers are trimmed; a null string read from config becomes an empty string.
        updateCheckerProjectId = sanitizeIdentifier(config.getString("update-checker.modrinth-project-id", "xY3B0rLE"));
        updateCheckerProjectSlug = sanitizeIdentifier(config.getString("update-checker.modrinth-project-slug",
                "death-sound-plugin-jalrivel"));
        // Loaders default to paper and folia and version types to release when the config lists
        // are missing or empty.
        updateCheckerLoaders = copyLowercaseList(config.getStringList("update-checker.loaders"), List.of("paper", "folia"));
        updateCheckerVersionTypes = copyLowercaseList(config.getStringList("update-checker.version-types"), List.of("release"));
    }
    
    /**
     * Applies the upper bound first and then the lower bound, so a value above max becomes max and
     * below min becomes min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
    
    private static double clampMin(double value, double min) {
        return Math.max(min, value);
    }

    /**
     * Returns an empty string for null so callers never receive null, otherwise the value with
     * surrounding whitespace removed.
     */
    private static String sanitizeIdentifier(String value) {
        if (value == null) {
            return "";
        }

        return value.trim();
    }

    /**
     * Builds a trimmed, lowercased, unmodifiable list; for example [" Paper ", "", "FOLIA"]
     * becomes ["paper", "folia"].
     */
    private static List<String> copyLowercaseList(List<String> values, List<String> defaults) {
        // Defaults are used only for a null or empty input; a non-empty list whose entries are all
        // blank or null yields an empty result.
        List<String> source = values == null || values.isEmpty() ? defaults : values;
        List<String> sanitized = new ArrayList<>();

        for (String value : source) {
            if (value == null) {
                continue;
            }

            // Locale.ROOT keeps lowercasing the same on every system locale.
            String trimmed = value.trim().toLowerCase(Locale.ROOT);
            // Blank entries are dropped after trimming rather than kept as empty strings.
            if (!trimmed.isEmpty()) {
                sanitized.add(trimmed);
            }
        }

        return List.copyOf(sanitized);
    }

    /**
     * This re-reads the file from disk and rebuilds every cached value, so edits made to the file
     * since the last save take effect here. Synchronized like the setters, so a setter's change
     * is not written to the config object that a reload replaces.
     */
    public synchronized void reloadConfig() {
        loadConfigInternal();
    }

    public boolean isDeathSoundEnabled() {
        return enabled;
    }

    public String getDeathSound() {
        return soundName;
    }

    public float getDeathSoundVolume() {
        return volume;
    }

    public float getDeathSoundPitch() {
        return pitch;
    }

    public double getDeathSoundRange() {
        return deathSoundRange;
    }

    public boolean isProximityMessagesEnabled() {
        return proximityMessagesEnabled;
    }

    public int getProximityMessageDistance() {
        return proximityMessageDistance;
    }

    public ChatMode getChatMode() {
        return chatMode;
    }

    public double getChatProximityRange() {
        return chatProximityRange;
    }

    public String getDisabledChatMessage() {
        return disabledChatMessage;
    }

    public DeathAction getDeathAction() {
        return deathAction;
    }

    public String getDeathKickMessage() {
        return deathKickMessage;
    }

    public String getDeathBanReason() {
        return deathBanReason;
    }
    
    public boolean isKeepInventoryEnabled() {
        return keepInventoryEnabled;
    }

    public boolean isFastRegenEnabled() {
        return fastRegenEnabled;
    }

    public double getFastRegenSaturationMultiplier() {
        return fastRegenSaturationMultiplier;
    }

    public int getFastRegenIntervalTicks() {
        return fastRegenIntervalTicks;
    }

    public boolean isAntiArmorBreakEnabled() {
        return antiArmorBreakEnabled;
    }

    public int getAntiArmorMinDurability() {
        return antiArmorMinDurability;
    }

    public boolean isAntiShieldBreakEnabled() {
        return antiShieldBreakEnabled;
    }

    public int getAntiShieldMinDurability() {
        return antiShieldMinDurability;
    }

    public boolean isSlowHungerEnabled() {
        return slowHungerEnabled;
    }

    public StatusOutputMode getStatusOutputMode() {
        return statusOutputMode;
    }

    public boolean isRandomizerEnabled() {
        return randomizerEnabled;
    }

    public int getRandomizerIntervalSeconds() {
        return randomizerIntervalSeconds;
    }

    public boolean isRandomizerChangeNickEnabled() {
        return randomizerChangeNickEnabled;
    }

    public boolean isRandomizerChangeSkinEnabled() {
        return randomizerChangeSkinEnabled;
    }

    public List<String> getRandomizerNicknames() {
        return randomizerNicknames;
    }

    public boolean isOptimizationEnabled() {
        return optimizationEnabled;
    }

    public int getOptimizationViewDistance() {
        return optimizationViewDistance;
    }

    public int getOptimizationSimulationDistance() {
        return optimizationSimulationDistance;
    }

    public int getOptimizationEntityTrackingRange() {
        return optimizationEntityTrackingRange;
    }

    public boolean isFreezeEnabled() {
        return freezeEnabled;
    }

    public boolean isRecordModeGlobalEnabled() {
        return recordModeGlobalEnabled;
    }

    public int getDailyStabAmount() {
        return dailyStabAmount;
    }

    public int getDailyNukeAmount() {
        return dailyNukeAmount;
    }

    public boolean isUpdateCheckerEnabled() {
        return updateCheckerEnabled;
    }

    public boolean isUpdateCheckerCheckOnStartup() {
        return updateCheckerCheckOnStartup;
    }

    public boolean isUpdateCheckerNotifyConsole() {
        return updateCheckerNotifyConsole;
    }

    public boolean isUpdateCheckerNotifyOnJoin() {
        return updateCheckerNotifyOnJoin;
    }

    public String getUpdateCheckerProjectId() {
        return updateCheckerProjectId;
    }

    public String getUpdateCheckerProjectSlug() {
        return updateCheckerProjectSlug;
    }

    public List<String> getUpdateCheckerLoaders() {
        return updateCheckerLoaders;
    }

    public List<String> getUpdateCheckerVersionTypes() {
        return updateCheckerVersionTypes;
    }

    /**
     * Each setter writes one key through setValue, which saves the file and recaches everything,
     * so the getters reflect the change immediately.
     */
    public synchronized void setDeathSoundEnabled(boolean enabled) {
        setValue("enabled", enabled);
    }

    /**
     * A null or blank sound name is ignored and nothing is saved; otherwise the trimmed name is
     * stored.
     */
    public synchronized void setDeathSound(String soundName) {
        String trimmed = soundName == null ? "" : soundName.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        setValue("sound", trimmed);
    }

    /**
     * Stores the enum constant name, which ChatMode.fromConfig parses back on the next
     * cacheValues.
     */
    public synchronized void setChatMode(ChatMode chatMode) {
        setValue("chat.mode", chatMode.name());
    }

    /**
     * Stored as the constant name, read back by DeathAction.fromConfig.
     */
    public synchronized void setDeathAction(DeathAction deathAction) {
        setValue("death.action", deathAction.name());
    }

    public synchronized void setProximityMessagesEnabled(boolean enabled) {
        setValue("proximity-messages.enabled", enabled);
    }
    
    public synchronized void setKeepInventoryEnabled(boolean enabled) {
        setValue("keep-inventory.enabled", enabled);
    }
    
    public synchronized void setFastRegenEnabled(boolean enabled) {
        setValue("fast-regen.enabled", enabled);
    }
    
    public synchronized void setAntiArmorBreakEnabled(boolean enabled) {
        setValue("anti-armor-break.enabled", enabled);
    }
    
    public synchronized void setSlowHungerEnabled(boolean enabled) {
        setValue("slow-hunger.enabled", enabled);
    }

    public synchronized void setAntiShieldBreakEnabled(boolean enabled) {
        setValue("anti-shield-break.enabled", enabled);
    }

    public synchronized void setRandomizerEnabled(boolean enabled) {
        setValue("randomizer.enabled", enabled);
    }

    public synchronized void setOptimizationEnabled(boolean enabled) {
        setValue("optimization.enabled", enabled);
    }

    public synchronized void setFreezeEnabled(boolean enabled) {
        setValue("server-freeze.enabled", enabled);
    }

    public synchronized void setRecordModeGlobalEnabled(boolean enabled) {
        setValue("record-mode.global", enabled);
    }

    /**
     * Callers must hold the instance lock; saveConfig writes the in-memory config, so edits made
     * to the file on disk since the last load are overwritten, and cacheValues then refreshes
     * every cached field, not only the one that changed.
     */
    private void setValue(String path, Object value) {
        config.set(path, value);
        plugin.saveConfig();
        cacheValues();
    }

    /**
     * Cached chat behaviour read from the chat.mode key.
     */
    public enum ChatMode {
        NORMAL,
        DISABLED,
        PROXIMITY;

        /**
         * Trims and uppercases before matching, so " proximity " gives PROXIMITY; null or an
         * unknown name such as "loud" gives NORMAL instead of throwing.
         */
        static ChatMode fromConfig(String value) {
            if (value == null) {
                return NORMAL;
            }

            try {
                return ChatMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return NORMAL;
            }
        }
    }

    /**
     * Cached action taken on death, read from the death.action key.
     */
    public enum DeathAction {
        NONE,
        KICK,
        BAN;

        /**
         * Same matching as ChatMode.fromConfig, with NONE as the fallback for null or unknown
         * text.
         */
        static DeathAction fromConfig(String value) {
            if (value == null) {
                return NONE;
            }

            try {
                return DeathAction.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return NONE;
            }
        }
    }

    /**
     * Cached status output choice, read from the status.output-mode key.
     */
    public enum StatusOutputMode {
        GUI,
        CHAT;

        /**
         * Same matching as ChatMode.fromConfig, with GUI as the fallback.
         */
        static StatusOutputMode fromConfig(String value) {
            if (value == null) {
                return GUI;
            }

            try {
                return StatusOutputMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return GUI;
            }
        }
    }
}
