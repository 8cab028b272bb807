/*
 * Keeps each player's nickname and skin source in memory, saves them to a YAML file in the plugin
 * folder, and applies them to online players. load reads identities.yml, or nickname-data.yml when
 * that file does not exist yet. Each mutator updates the map, saves at once, and then reapplies
 * visuals to the player if they are online. Nicknames become metadata, display and tab-list names,
 * and optionally a visible custom name; the vanilla nametag is then hidden through a per-player
 * scoreboard team. Skin overrides copy texture properties from another profile, and clearing a
 * skin restores the profile recorded by handleJoin.
 */
package com.jalrivel.deathsoundplugin.nickname;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.jalrivel.base.util.SchedulerCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Public methods lock on this instance, and that lock guards both maps; Bukkit calls that only
 * read a map hold it just for the lookup.
 */
public final class NicknameManager {
    /**
     * Holds the current nickname as player metadata; applyIdentityVisuals sets it when a nickname
     * exists and removes it when the nickname is blank.
     */
    public static final String NICK_METADATA_KEY = "nametageditor:nickname";

    private final JavaPlugin plugin;
    private final File dataFile;
    private final File legacyDataFile;
    /**
     * The mutators keep an entry only while its nickname or its skin source is non-blank, and load
     * skips entries where both are blank.
     */
    private final Map<UUID, Identity> identities = new HashMap<>();
    /**
     * putIfAbsent in handleJoin keeps the first profile seen for each UUID, so later joins do not
     * replace it with an already modified profile.
     */
    private final Map<UUID, PlayerProfile> originalProfiles = new HashMap<>();

    public NicknameManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "identities.yml");
        this.legacyDataFile = new File(plugin.getDataFolder(), "nickname-data.yml");
    }

    /**
     * The map is cleared first, so a reload drops identities that are no longer in the file; keys
     * that are not valid UUIDs are skipped silently.
     */
    public synchronized void load() {
        identities.clear();
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Fall back to the legacy file when the current one has not been written yet
        File sourceFile = dataFile.exists() ? dataFile : legacyDataFile;
        if (!sourceFile.exists()) {
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(sourceFile);
        ConfigurationSection playersSection = config.getConfigurationSection("players");
        if (playersSection == null) {
            return;
        }

        // getKeys(false) returns only the direct children of "players", which are the UUID
        // strings.
        for (String uuidValue : playersSection.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(uuidValue);
                String path = "players." + uuidValue;
                String nickname = safe(config.getString(path + ".nickname", ""));
                String skinSource = safe(config.getString(path + ".skin-source", ""));
                if (nickname.isBlank() && skinSource.isBlank()) {
                    continue;
                }
                identities.put(playerId, new Identity(nickname, skinSource));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * The whole map is written into a fresh configuration, so the file is rewritten in full. Blank
     * fields are omitted and read back as "" by load. Writes always go to identities.yml, so after
     * the first save the legacy file is no longer read. An IOException is only logged.
     */
    public synchronized void save() {
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Identity> entry : identities.entrySet()) {
            String path = "players." + entry.getKey();
            String nickname = safe(entry.getValue().nickname());
            String skinSource = safe(entry.getValue().skinSource());
            if (!nickname.isBlank()) {
                config.set(path + ".nickname", nickname);
            }
            if (!skinSource.isBlank()) {
                config.set(path + ".skin-source", skinSource);
            }
        }

        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        try {
            config.save(dataFile);
        } catch (IOException exception) {
            plugin.getLogger().warning(() -> "Failed to save nickname data: " + exception.getMessage());
        }
    }

    public synchronized Identity getIdentity(UUID playerId) {
        return identities.get(playerId);
    }

    /**
     * Returns a new set that combines the stored UUIDs with the online players' UUIDs.
     */
    public synchronized Set<UUID> getKnownPlayerUuids() {
        Set<UUID> knownPlayers = new HashSet<>(identities.keySet());
        for (Player player : Bukkit.getOnlinePlayers()) {
            knownPlayers.add(player.getUniqueId());
        }
        return knownPlayers;
    }

    /**
     * The original profile must be captured before applySkinOverride changes it, or
     * restoreOriginalSkin would have nothing unmodified to return to.
     */
    public void handleJoin(Player player) {
        synchronized (this) {
            originalProfiles.putIfAbsent(player.getUniqueId(), player.getPlayerProfile());
        }
        applyIdentityVisuals(player);
        applySkinOverride(player);
    }

    /**
     * Only the scoreboard team is removed; the stored identity stays for the next join.
     */
    public void handleQuit(Player player) {
        removeFromNicknameHider(player);
    }

    public synchronized String getNickname(UUID playerId) {
        Identity identity = identities.get(playerId);
        // Returns "" both when there is no entry and when the entry holds only a skin source.
        return identity == null || safe(identity.nickname()).isBlank() ? "" : identity.nickname();
    }

    public String getVisibleName(Player player) {
        if (player == null) {
            return "";
        }
        String nickname = getNickname(player.getUniqueId());
        return nickname.isBlank() ? player.getName() : nickname;
    }

    /**
     * Validation runs before the duplicate check. The check ignores case and skips the player's
     * own entry, so "steve" is rejected when another player has "Steve", while a player may
     * re-save their own nickname. Duplicates are allowed by default. Any existing skin source is
     * kept.
     */
    public synchronized void setNickname(OfflinePlayer player, String nickname) {
        validateNickname(nickname);
        if (!getBooleanSetting("settings.allow-duplicate-nicknames", "nickname.allow-duplicate-nicknames", true)) {
            for (Map.Entry<UUID, Identity> entry : identities.entrySet()) {
                if (entry.getKey().equals(player.getUniqueId())) {
                    continue;
                }
                String currentNickname = safe(entry.getValue().nickname());
                if (!currentNickname.isBlank() && currentNickname.equalsIgnoreCase(nickname)) {
                    throw new IllegalArgumentException("That nickname is already in use.");
                }
            }
        }

        Identity existingIdentity = identities.get(player.getUniqueId());
        String skinSource = existingIdentity == null ? "" : safe(existingIdentity.skinSource());
        identities.put(player.getUniqueId(), new Identity(nickname, skinSource));
        save();

        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer != null) {
            applyIdentityVisuals(onlinePlayer);
        }
    }

    /**
     * When there is no entry, visuals are still reapplied so leftover names or metadata are
     * cleared. Otherwise the entry is removed entirely if it has no skin source, keeping the rule
     * that no entry is fully blank.
     */
    public synchronized void clearNickname(OfflinePlayer player) {
        Identity existingIdentity = identities.get(player.getUniqueId());
        if (existingIdentity == null) {
            Player onlinePlayer = player.getPlayer();
            if (onlinePlayer != null) {
                applyIdentityVisuals(onlinePlayer);
            }
            return;
        }

        String skinSource = safe(existingIdentity.skinSource());
        if (skinSource.isBlank()) {
            identities.remove(player.getUniqueId());
        } else {
            identities.put(player.getUniqueId(), new Identity("", skinSource));
        }
        save();

        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer != null) {
            applyIdentityVisuals(onlinePlayer);
        }
    }

    /**
     * The source is stored trimmed. The skin is applied before visuals are refreshed.
     */
    public synchronized void setSkinSource(OfflinePlayer player, String skinSource) {
        if (skinSource == null || skinSource.isBlank()) {
            throw new IllegalArgumentException("Skin source cannot be empty.");
        }

        Identity existingIdentity = identities.get(player.getUniqueId());
        String nickname = existingIdentity == null ? "" : safe(existingIdentity.nickname());
        identities.put(player.getUniqueId(), new Identity(nickname, skinSource.trim()));
        save();

        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer != null) {
            applySkinOverride(onlinePlayer);
            applyIdentityVisuals(onlinePlayer);
        }
    }

    /**
     * The original skin is restored even when no entry exists, which covers a skin copied earlier
     * in the session.
     */
    public synchronized void clearSkin(OfflinePlayer player) {
        Identity existingIdentity = identities.get(player.getUniqueId());
        if (existingIdentity == null) {
            Player onlinePlayer = player.getPlayer();
            if (onlinePlayer != null) {
                restoreOriginalSkin(onlinePlayer);
                applyIdentityVisuals(onlinePlayer);
            }
            return;
        }

        String nickname = safe(existingIdentity.nickname());
        if (nickname.isBlank()) {
            identities.remove(player.getUniqueId());
        } else {
            identities.put(player.getUniqueId(), new Identity(nickname, ""));
        }
        save();

        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer != null) {
            restoreOriginalSkin(onlinePlayer);
            applyIdentityVisuals(onlinePlayer);
        }
    }

    /**
     * Returns the first online player, in iteration order, whose nickname equals the argument
     * ignoring case; players without a nickname never match.
     */
    public Player findOnlineByNickname(String nickname) {
        if (nickname == null || nickname.isBlank()) {
            return null;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            String currentNickname = getNickname(player.getUniqueId());
            if (!currentNickname.isBlank() && currentNickname.equalsIgnoreCase(nickname)) {
                return player;
            }
        }
        return null;
    }

    public boolean supportsLiveSkinChanges() {
        return true;
    }

    /**
     * The methods from here to getPlayerByNickname are alternate entry points that delegate to the
     * methods above.
     */
    public synchronized void loadData() {
        load();
    }

    public synchronized void saveData() {
        save();
    }

    public void applyStoredData(Player player) {
        handleJoin(player);
    }

    /**
     * Unlike getNickname(UUID), this falls back to the real name, like getVisibleName.
     */
    public String getNickname(Player player) {
        if (player == null) {
            return "";
        }
        String nickname = getNickname(player.getUniqueId());
        return nickname.isBlank() ? player.getName() : nickname;
    }

    /**
     * Gives null instead of "" when no nickname is stored.
     */
    public synchronized String getStoredNickname(UUID playerId) {
        String nickname = getNickname(playerId);
        return nickname.isBlank() ? null : nickname;
    }

    public boolean hasNickname(Player player) {
        return player != null && !getNickname(player.getUniqueId()).isBlank();
    }

    public void setNickname(Player player, String nickname) {
        setNickname((OfflinePlayer) player, nickname);
    }

    public void resetNickname(Player player) {
        clearNickname(player);
    }

    /**
     * Returns false only for an IllegalArgumentException, which setSkinSource throws when the
     * source is null or blank.
     */
    public boolean setSkinFromPlayer(Player player, String sourceName) {
        try {
            setSkinSource(player, sourceName);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public void resetSkin(Player player) {
        clearSkin(player);
    }

    public Player getPlayerByNickname(String nickname) {
        return findOnlineByNickname(nickname);
    }

    public synchronized Collection<String> getAllCustomNicknames() {
        Collection<String> nicknames = new ArrayList<>();
        for (Identity identity : identities.values()) {
            String nickname = safe(identity.nickname());
            if (!nickname.isBlank()) {
                nicknames.add(nickname);
            }
        }
        return nicknames;
    }

    public void shutdown() {
        save();
    }

    /**
     * Matches the real name exactly, with case, across stored and online UUIDs. getName can be
     * null for an unknown player, and such entries are skipped.
     */
    public synchronized String findNicknameForRealName(String realName) {
        if (realName == null || realName.isBlank()) {
            return null;
        }
        for (UUID playerId : getKnownPlayerUuids()) {
            String name = Bukkit.getOfflinePlayer(playerId).getName();
            if (name != null && name.equals(realName)) {
                String nickname = getNickname(playerId);
                return nickname.isBlank() ? null : nickname;
            }
        }
        return null;
    }

    /**
     * Uses plain substring replacement with no word boundaries. For example, with Alex nicknamed
     * Nick, "Alexander joined" becomes "Nickander joined".
     */
    public synchronized String replaceRealNamesWithNicknames(String message) {
        if (message == null || message.isBlank()) {
            return message;
        }
        String replaced = message;
        for (UUID playerId : getKnownPlayerUuids()) {
            String name = Bukkit.getOfflinePlayer(playerId).getName();
            String nickname = getNickname(playerId);
            if (name != null && !nickname.isBlank()) {
                replaced = replaced.replace(name, nickname);
            }
        }
        return replaced;
    }

    private void validateNickname(String nickname) {
        if (nickname == null || nickname.isBlank()) {
            throw new IllegalArgumentException("Nickname cannot be empty.");
        }

        // The limit is clamped to at least 1, so a configured 0 or a negative value still allows
        // one character.
        int maxLength = Math.max(1, getIntSetting("settings.max-nickname-length", "nickname.max-nickname-length", 16));
        if (nickname.length() > maxLength) {
            throw new IllegalArgumentException("Nickname cannot be longer than " + maxLength + " characters.");
        }

        String rawPattern = getStringSetting("settings.nickname-pattern", "nickname.nickname-pattern", "^[A-Za-z0-9_]+$");
        // The pattern is read from config and compiled on every call. matches() requires the whole
        // nickname to match, so with the default pattern "ab-c" fails.
        Pattern pattern = Pattern.compile(rawPattern);
        if (!pattern.matcher(nickname).matches()) {
            throw new IllegalArgumentException("Nickname contains invalid characters.");
        }
    }

    /**
     * The lock is held only for the map lookup; the Bukkit calls below run after it is released
     * when the caller does not already hold it.
     */
    private void applyIdentityVisuals(Player player) {
        final Identity identity;
        synchronized (this) {
            identity = identities.get(player.getUniqueId());
        }
        final String nickname = identity == null ? "" : safe(identity.nickname());
        final String visibleName = nickname.isBlank() ? player.getName() : nickname;

        if (nickname.isBlank()) {
            player.removeMetadata(NICK_METADATA_KEY, plugin);
        } else {
            player.setMetadata(NICK_METADATA_KEY, new FixedMetadataValue(plugin, nickname));
        }

        player.displayName(Component.text(visibleName));
        player.playerListName(Component.text(visibleName));

        // A custom name is shown only when the setting is on and a nickname exists. The hider team
        // then hides the vanilla nametag, so only the nickname appears above the player.
        if (getBooleanSetting("settings.apply-custom-name", "nickname.apply-custom-name", true) && !nickname.isBlank()) {
            addToNicknameHider(player);
            player.customName(Component.text(visibleName));
            player.setCustomNameVisible(true);
        } else {
            removeFromNicknameHider(player);
            player.customName(null);
            player.setCustomNameVisible(false);
        }

        triggerCustomizableRanksRefresh();
    }

    private void applySkinOverride(Player player) {
        // Skin overrides are off unless enabled in config; setSkinSource still stores the source
        // either way.
        if (!getBooleanSetting("settings.skin-override-enabled", "nickname.skin-override-enabled", false)) {
            return;
        }

        Identity identity;
        synchronized (this) {
            identity = identities.get(player.getUniqueId());
        }
        if (identity == null || safe(identity.skinSource()).isBlank()) {
            return;
        }

        String skinSource = identity.skinSource().trim();
        // A source that is online by exact name has a complete profile, so its skin is copied at
        // once.
        Player sourcePlayer = Bukkit.getPlayerExact(skinSource);
        if (sourcePlayer != null) {
            copySkin(player, sourcePlayer.getPlayerProfile());
            return;
        }

        OfflinePlayer offlineSource = Bukkit.getOfflinePlayer(skinSource);
        PlayerProfile sourceProfile = offlineSource.getPlayerProfile();
        if (sourceProfile == null) {
            return;
        }

        // Completing the profile may block on a lookup, so do it off the main thread
        // and apply the result on the player's scheduler afterwards
        SchedulerCompat.runAsync(plugin, () -> {
            try {
                // complete(true) also fetches texture properties. Failures are swallowed, so the
                // clone may lack textures and copySkin then applies whatever properties it has.
                sourceProfile.complete(true);
            } catch (Throwable ignored) {
            }
            PlayerProfile completedProfile = sourceProfile.clone();
            SchedulerCompat.run(plugin, player, () -> {
                // The player is looked up again because they may have left while the profile was
                // being completed.
                Player livePlayer = Bukkit.getPlayer(player.getUniqueId());
                if (livePlayer == null || !livePlayer.isOnline()) {
                    return;
                }

                copySkin(livePlayer, completedProfile);
            });
        });
    }

    /**
     * Only the source's properties (the skin textures) are taken; the player keeps their own name
     * and id.
     */
    private void copySkin(Player player, PlayerProfile source) {
        PlayerProfile profile = player.getPlayerProfile();
        profile.setProperties(source.getProperties());
        // Setting the profile back applies the new properties to the player.
        player.setPlayerProfile(profile);
    }

    private void restoreOriginalSkin(Player player) {
        PlayerProfile originalProfile;
        synchronized (this) {
            originalProfile = originalProfiles.get(player.getUniqueId());
        }
        if (originalProfile == null) {
            return;
        }

        // A clone is applied so that the stored original stays unmodified for any later restore.
        player.setPlayerProfile(originalProfile.clone());
    }

    private void addToNicknameHider(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        // "nh_" plus the first 13 hex characters of the UUID without hyphens gives a 16-character
        // name. removeFromNicknameHider must build the same name.
        String teamName = "nh_" + player.getUniqueId().toString().replace("-", "").substring(0, 13);
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            // The NEVER nametag option is set only when the team is created.
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
        }
        if (!team.hasEntry(player.getName())) {
            team.addEntry(player.getName());
        }
    }

    /**
     * Each team holds one player, so the whole team is unregistered rather than left empty. An
     * IllegalStateException, for example from a team that is already unregistered, is ignored.
     */
    private void removeFromNicknameHider(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = "nh_" + player.getUniqueId().toString().replace("-", "").substring(0, 13);
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            return;
        }
        try {
            team.removeEntry(player.getName());
            team.unregister();
        } catch (IllegalStateException ignored) {
        }
    }

    private void triggerCustomizableRanksRefresh() {
        // Refresh is on by default and is skipped when the plugin is absent or disabled.
        if (!getBooleanSetting("settings.refresh-customizableranks", "nickname.refresh-customizableranks", true)) {
            return;
        }

        Plugin customizableRanks = Bukkit.getPluginManager().getPlugin("CustomizableRanks");
        if (customizableRanks == null || !customizableRanks.isEnabled()) {
            return;
        }

        // Invoked reflectively so there is no compile-time dependency on that plugin
        SchedulerCompat.runGlobal(plugin, () -> {
            try {
                // If the method does not exist or the call fails, the ReflectiveOperationException
                // is ignored.
                customizableRanks.getClass().getMethod("refreshAllDisplays").invoke(customizableRanks);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }

    /**
     * Turns null into "" so callers can use isBlank without null checks.
     */
    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * The primary path wins whenever it is present; otherwise the legacy path is read, and the
     * default applies when neither exists. The int and string variants below follow the same
     * order.
     */
    private boolean getBooleanSetting(String primaryPath, String legacyPath, boolean defaultValue) {
        if (plugin.getConfig().contains(primaryPath)) {
            return plugin.getConfig().getBoolean(primaryPath, defaultValue);
        }
        return plugin.getConfig().getBoolean(legacyPath, defaultValue);
    }

    private int getIntSetting(String primaryPath, String legacyPath, int defaultValue) {
        if (plugin.getConfig().contains(primaryPath)) {
            return plugin.getConfig().getInt(primaryPath, defaultValue);
        }
        return plugin.getConfig().getInt(legacyPath, defaultValue);
    }

    private String getStringSetting(String primaryPath, String legacyPath, String defaultValue) {
        if (plugin.getConfig().contains(primaryPath)) {
            return plugin.getConfig().getString(primaryPath, defaultValue);
        }
        return plugin.getConfig().getString(legacyPath, defaultValue);
    }

    /**
     * Either field may be "", but the mutators never store an identity where both are blank.
     */
    public record Identity(String nickname, String skinSource) {
    }
}
