/*
 * Keeps per-player state for the plugin: eight on/off flags held as UUID sets, last-known names,
 * per-item cooldown timestamps and per-item daily counts, each mirrored in four SQL tables in
 * SQLite or MySQL. load() must run before anything else, because it opens the connection chosen by
 * storage.type, creates the tables, imports data.yml once and then fills the in-memory
 * collections. After that, reads are answered from memory only. Each setter changes memory first
 * and then writes the matching row at once through getConnection, which reopens a closed
 * connection. SQL failures are logged rather than thrown, so a failed write leaves memory ahead of
 * the database until the next load.
 */
package com.jalrivel.base.storage;

import com.jalrivel.base.JalriVel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataStore {

    /**
     * These strings are the values stored in the flag column, and applyFlag maps them back to
     * sets, so changing one leaves existing rows with the old text unmatched on load.
     */
    private static final String FLAG_IMMORTAL = "immortal";
    private static final String FLAG_FAST_REGEN = "fast_regen";
    private static final String FLAG_ANTI_ARMOR = "anti_armor";
    private static final String FLAG_SLOW_HUNGER = "slow_hunger";
    private static final String FLAG_HALF_DAMAGE = "half_damage";
    private static final String FLAG_DOUBLE_EFFECT = "double_effect";
    private static final String FLAG_DOUBLE_POTION = "double_potion";
    private static final String FLAG_ANTI_SHIELD = "anti_shield";

    private final JalriVel plugin;

    /**
     * Each set holds the UUIDs that have one flag; after load its contents match the
     * unstable_player_flags rows carrying that flag.
     */
    private final Set<UUID> immortals = new HashSet<>();
    private final Set<UUID> fastRegenPlayers = new HashSet<>();
    private final Set<UUID> antiArmorPlayers = new HashSet<>();
    private final Set<UUID> slowHungerPlayers = new HashSet<>();
    private final Set<UUID> halfDamagePlayers = new HashSet<>();
    private final Set<UUID> doubleEffectPlayers = new HashSet<>();
    private final Set<UUID> doublePotionPlayers = new HashSet<>();
    private final Set<UUID> antiShieldPlayers = new HashSet<>();
    // UUID -> last known player name.
    private final Map<UUID, String> lastKnownNames = new HashMap<>();
    // UUID -> item_type -> cooldown timestamp.
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    // UUID -> item_type -> daily item count.
    private final Map<UUID, Map<String, Integer>> dailyItemCounts = new HashMap<>();

    /**
     * One shared connection, null when neither driver could connect; the URL, user and password
     * below are kept so getConnection can reopen with the same settings.
     */
    private Connection connection;
    /**
     * Chooses the SQL dialect for inserts and upserts and whether getConnection probes validity;
     * it is reset to false when MySQL falls back to SQLite.
     */
    private boolean mysqlMode;
    private String jdbcUrl;
    private String jdbcUser;
    private String jdbcPass;

    public DataStore(JalriVel plugin) {
        this.plugin = plugin;
    }

    /**
     * The order is required: tables must exist before the migration counts rows, and the migration
     * must write before loadFromDatabase reads, so migrated flags and names reach memory. With no
     * connection every collection stays empty, and later setters log a warning because
     * getConnection throws.
     */
    public void load() {
        openConnection();
        if (connection == null) return; // openConnection already logged the error
        createTables();
        migrateFromYamlIfNeeded();
        loadFromDatabase();
    }

    public void save() {
        // No-op: every mutation persists immediately via JDBC.
    }

    public void close() {
        // Does nothing if load never obtained a connection.
        if (connection == null) return;
        try {
            if (!connection.isClosed()) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to close database connection.", e);
        }
    }

    public boolean isImmortal(UUID uuid) { return immortals.contains(uuid); }

    /**
     * Returns true only when membership actually changed; the row write and name update happen in
     * setTrackedState.
     */
    public boolean setImmortal(OfflinePlayer player, boolean immortal) {
        return setTrackedState(immortals, FLAG_IMMORTAL, player, immortal);
    }

    /**
     * An unmodifiable view: callers see later changes but cannot add or remove entries themselves.
     */
    public Set<UUID> getImmortals() { return Collections.unmodifiableSet(immortals); }

    public boolean setFastRegen(OfflinePlayer player, boolean enabled) {
        return setTrackedState(fastRegenPlayers, FLAG_FAST_REGEN, player, enabled);
    }

    public Set<UUID> getFastRegenPlayers() { return Collections.unmodifiableSet(fastRegenPlayers); }

    public boolean setAntiArmor(OfflinePlayer player, boolean enabled) {
        return setTrackedState(antiArmorPlayers, FLAG_ANTI_ARMOR, player, enabled);
    }

    public Set<UUID> getAntiArmorPlayers() { return Collections.unmodifiableSet(antiArmorPlayers); }

    public boolean setSlowHunger(OfflinePlayer player, boolean enabled) {
        return setTrackedState(slowHungerPlayers, FLAG_SLOW_HUNGER, player, enabled);
    }

    public Set<UUID> getSlowHungerPlayers() { return Collections.unmodifiableSet(slowHungerPlayers); }

    public boolean setHalfDamage(OfflinePlayer player, boolean enabled) {
        return setTrackedState(halfDamagePlayers, FLAG_HALF_DAMAGE, player, enabled);
    }

    public Set<UUID> getHalfDamagePlayers() { return Collections.unmodifiableSet(halfDamagePlayers); }

    public boolean setDoubleEffect(OfflinePlayer player, boolean enabled) {
        return setTrackedState(doubleEffectPlayers, FLAG_DOUBLE_EFFECT, player, enabled);
    }

    public Set<UUID> getDoubleEffectPlayers() {
        return Collections.unmodifiableSet(doubleEffectPlayers);
    }

    public boolean setDoublePotion(OfflinePlayer player, boolean enabled) {
        return setTrackedState(doublePotionPlayers, FLAG_DOUBLE_POTION, player, enabled);
    }

    public Set<UUID> getDoublePotionPlayers() {
        return Collections.unmodifiableSet(doublePotionPlayers);
    }

    public boolean setAntiShield(OfflinePlayer player, boolean enabled) {
        return setTrackedState(antiShieldPlayers, FLAG_ANTI_SHIELD, player, enabled);
    }

    public Set<UUID> getAntiShieldPlayers() {
        return Collections.unmodifiableSet(antiShieldPlayers);
    }

    /**
     * A UUID that no setter has seen and that has no stored name is shown as its UUID text.
     */
    public String getName(UUID uuid) {
        return lastKnownNames.getOrDefault(uuid, uuid.toString());
    }

    /**
     * An unknown player or item type yields 0L; the temporary empty map is not stored, so reads
     * never create entries.
     */
    public long getCooldown(UUID uuid, String itemType) {
        return cooldowns.getOrDefault(uuid, new HashMap<>()).getOrDefault(itemType, 0L);
    }

    /**
     * Memory is updated before the row; if the write fails the new timestamp still holds for this
     * session but is lost on the next load.
     */
    public void setCooldown(UUID uuid, String itemType, long timestamp) {
        cooldowns.computeIfAbsent(uuid, k -> new HashMap<>()).put(itemType, timestamp);
        persistCooldown(uuid, itemType, timestamp);
    }

    /**
     * An unknown player or item type yields 0, and, as in getCooldown, a read stores nothing.
     */
    public int getDailyItemCount(UUID uuid, String itemType) {
        return dailyItemCounts.getOrDefault(uuid, new HashMap<>()).getOrDefault(itemType, 0);
    }

    public void setDailyItemCount(UUID uuid, String itemType, int count) {
        dailyItemCounts.computeIfAbsent(uuid, k -> new HashMap<>()).put(itemType, count);
        persistDailyItemCount(uuid, itemType, count);
    }

    /**
     * Read-modify-write through the in-memory value: a count of 2 plus amount 3 stores 5 both in
     * memory and in the row. A negative amount lowers the count, and nothing here keeps it at or
     * above zero.
     */
    public void addDailyItemCount(UUID uuid, String itemType, int amount) {
        int current = getDailyItemCount(uuid, itemType);
        setDailyItemCount(uuid, itemType, current + amount);
    }

    // --- Connection management ---

    private void openConnection() {
        // Any value other than "mysql" in any letter case, including a missing key, selects
        // SQLite.
        String type = plugin.getConfig().getString("storage.type", "sqlite");
        mysqlMode = "mysql".equalsIgnoreCase(type);
        if (mysqlMode) {
            openMysqlConnection();
        } else {
            openSqliteConnection();
        }
    }

    private void openSqliteConnection() {
        try {
            // Loading the driver class can fail; the broad catch below logs it and leaves
            // connection null.
            Class.forName("org.sqlite.JDBC");
            // Creates the data folder so the database file can be made on first run; the result is
            // ignored because the folder may already exist.
            plugin.getDataFolder().mkdirs();
            jdbcUrl = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "data.db").getAbsolutePath();
            connection = DriverManager.getConnection(jdbcUrl);
            plugin.getLogger().info("Connected to SQLite database.");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to open SQLite connection.", e);
        }
    }

    private void openMysqlConnection() {
        String host = plugin.getConfig().getString("storage.mysql.host", "localhost");
        int port = plugin.getConfig().getInt("storage.mysql.port", 3306);
        String database = plugin.getConfig().getString("storage.mysql.database", "jalrivel");
        jdbcUser = plugin.getConfig().getString("storage.mysql.username", "root");
        jdbcPass = plugin.getConfig().getString("storage.mysql.password", "");
        // Host, port and database fall back to the defaults above when their keys are absent.
        jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=false&autoReconnect=true&characterEncoding=UTF-8";
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
            connection = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPass);
            plugin.getLogger().info("Connected to MySQL at " + host + ":" + port + "/" + database + ".");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().severe("MySQL driver not found. Place mysql-connector-j.jar in the server lib/ folder and restart.");
            plugin.getLogger().info("Falling back to SQLite.");
            mysqlMode = false;
            openSqliteConnection();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to connect to MySQL, falling back to SQLite.", e);
            mysqlMode = false;
            openSqliteConnection();
        }
    }

    /** Returns a usable connection, reconnecting if it is closed or, for MySQL, no longer valid. */
    private Connection getConnection() throws SQLException {
        // Throwing here sends callers into their SQLException handlers, which log a message
        // instead of failing with a NullPointerException.
        if (connection == null) {
            throw new SQLException("No database connection available.");
        }
        // isValid waits up to two seconds for an answer and is called only in MySQL mode; a SQLite
        // connection is replaced only once it reports closed.
        if (connection.isClosed() || (mysqlMode && !connection.isValid(2))) {
            plugin.getLogger().info("Reconnecting to database...");
            connection = mysqlMode
                    ? DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPass)
                    : DriverManager.getConnection(jdbcUrl);
        }
        return connection;
    }

    /**
     * IF NOT EXISTS lets this run on every start. The composite primary keys on (uuid, flag) and
     * (uuid, item_type) are what make the later ignore and replace inserts keep one row per key. A
     * failure stops the remaining statements in this block and is logged.
     */
    private void createTables() {
        try (Statement stmt = getConnection().createStatement()) {
            stmt.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS unstable_player_flags ("
                            + "uuid VARCHAR(36) NOT NULL, "
                            + "flag VARCHAR(32) NOT NULL, "
                            + "PRIMARY KEY (uuid, flag))");
            stmt.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS unstable_player_names ("
                            + "uuid VARCHAR(36) PRIMARY KEY NOT NULL, "
                            + "name VARCHAR(32) NOT NULL)");
            stmt.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS unstable_cooldowns ("
                            + "uuid VARCHAR(36) NOT NULL, "
                            + "item_type VARCHAR(32) NOT NULL, "
                            + "timestamp BIGINT NOT NULL, "
                            + "PRIMARY KEY (uuid, item_type))");
            stmt.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS unstable_daily_items ("
                            + "uuid VARCHAR(36) NOT NULL, "
                            + "item_type VARCHAR(32) NOT NULL, "
                            + "count INT NOT NULL DEFAULT 0, "
                            + "PRIMARY KEY (uuid, item_type))");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create database tables.", e);
        }
    }

    private void loadFromDatabase() {
        // Clearing first means a repeated call leaves no stale entries behind.
        immortals.clear();
        fastRegenPlayers.clear();
        antiArmorPlayers.clear();
        slowHungerPlayers.clear();
        halfDamagePlayers.clear();
        doubleEffectPlayers.clear();
        doublePotionPlayers.clear();
        antiShieldPlayers.clear();
        lastKnownNames.clear();
        cooldowns.clear();
        dailyItemCounts.clear();

        // The four queries are independent: a failure in one is logged and the rest still run.
        try (PreparedStatement stmt = getConnection().prepareStatement(
                "SELECT uuid, flag FROM unstable_player_flags");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                try {
                    // UUID.fromString throws IllegalArgumentException on malformed text, so that
                    // row is skipped and the loop goes on.
                    applyFlag(UUID.fromString(rs.getString("uuid")), rs.getString("flag"));
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load player flags from database.", e);
        }

        try (PreparedStatement stmt = getConnection().prepareStatement(
                "SELECT uuid, name FROM unstable_player_names");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                try {
                    String name = rs.getString("name");
                    // Empty names are skipped so getName falls back to the UUID text.
                    if (name != null && !name.isEmpty()) {
                        lastKnownNames.put(UUID.fromString(rs.getString("uuid")), name);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load player names from database.", e);
        }

        try (PreparedStatement stmt = getConnection().prepareStatement(
                "SELECT uuid, item_type, timestamp FROM unstable_cooldowns");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                try {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    String itemType = rs.getString("item_type");
                    long timestamp = rs.getLong("timestamp");
                    cooldowns.computeIfAbsent(uuid, k -> new HashMap<>()).put(itemType, timestamp);
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load cooldowns from database.", e);
        }

        try (PreparedStatement stmt = getConnection().prepareStatement(
                "SELECT uuid, item_type, count FROM unstable_daily_items");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                try {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    String itemType = rs.getString("item_type");
                    int count = rs.getInt("count");
                    // Rows are grouped into one inner map per player, keyed by item type.
                    dailyItemCounts.computeIfAbsent(uuid, k -> new HashMap<>()).put(itemType, count);
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load daily items from database.", e);
        }
    }

    private void applyFlag(UUID uuid, String flag) {
        // Flags not listed here fall to default, so their rows stay in the table but load into no
        // set.
        switch (flag) {
            case FLAG_IMMORTAL -> immortals.add(uuid);
            case FLAG_FAST_REGEN -> fastRegenPlayers.add(uuid);
            case FLAG_ANTI_ARMOR -> antiArmorPlayers.add(uuid);
            case FLAG_SLOW_HUNGER -> slowHungerPlayers.add(uuid);
            case FLAG_HALF_DAMAGE -> halfDamagePlayers.add(uuid);
            case FLAG_DOUBLE_EFFECT -> doubleEffectPlayers.add(uuid);
            case FLAG_DOUBLE_POTION -> doublePotionPlayers.add(uuid);
            case FLAG_ANTI_SHIELD -> antiShieldPlayers.add(uuid);
            default -> {}
        }
    }

    /**
     * Migration from the old data.yml file. Runs only when data.yml exists and the
     * player flags table is empty.
     */
    private void migrateFromYamlIfNeeded() {
        File yamlFile = new File(plugin.getDataFolder(), "data.yml");
        // With no data.yml there is nothing to import and nothing is logged.
        if (!yamlFile.exists()) return;

        // Only migrate when the flags table is empty.
        try (PreparedStatement stmt = getConnection().prepareStatement(
                "SELECT COUNT(*) FROM unstable_player_flags")) {
            try (ResultSet rs = stmt.executeQuery()) {
                // A non-empty flags table counts as already migrated or already in use, so the
                // import is skipped. A failed count query also skips it, without logging.
                if (rs.next() && rs.getInt(1) > 0) return;
            }
        } catch (SQLException e) {
            return;
        }

        plugin.getLogger().info("Migrating data.yml to the database...");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(yamlFile);

        // Each YAML list key is paired with the flag string its rows are stored under.
        migrateYamlSet(yaml, "immortal-uuids", FLAG_IMMORTAL);
        migrateYamlSet(yaml, "fast-regen-uuids", FLAG_FAST_REGEN);
        migrateYamlSet(yaml, "anti-armor-uuids", FLAG_ANTI_ARMOR);
        migrateYamlSet(yaml, "slow-hunger-uuids", FLAG_SLOW_HUNGER);
        migrateYamlSet(yaml, "half-damage-uuids", FLAG_HALF_DAMAGE);
        migrateYamlSet(yaml, "double-effect-uuids", FLAG_DOUBLE_EFFECT);
        migrateYamlSet(yaml, "double-potion-uuids", FLAG_DOUBLE_POTION);
        migrateYamlSet(yaml, "anti-shield-uuids", FLAG_ANTI_SHIELD);

        // The names section is keyed by UUID text; keys that do not parse as UUIDs are skipped.
        ConfigurationSection names = yaml.getConfigurationSection("last-known-names");
        if (names != null) {
            for (String key : names.getKeys(false)) {
                try {
                    String name = names.getString(key, "");
                    if (name != null && !name.isEmpty()) {
                        persistName(UUID.fromString(key), name);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }

        File migrated = new File(plugin.getDataFolder(), "data.yml.migrated");
        // The rename stops the import from running again. If data.yml held no valid flag UUIDs,
        // the flags table stays empty, so if the rename fails the next load imports the file
        // again; repeat inserts are harmless because they upsert.
        if (yamlFile.renameTo(migrated)) {
            plugin.getLogger().info("Migration complete. Renamed data.yml -> data.yml.migrated.");
        }
    }

    private void migrateYamlSet(YamlConfiguration yaml, String key, String flag) {
        // getStringList returns an empty list for a missing key, so absent keys import nothing.
        for (String value : yaml.getStringList(key)) {
            try {
                persistFlagInsert(UUID.fromString(value), flag);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Set.add and Set.remove return true only when membership changes, so the row is written only
     * then: enabling a player who already has the flag returns false and issues no insert. The
     * name is recorded on every call that carries a non-empty name, whether or not the flag
     * changed.
     */
    private boolean setTrackedState(Set<UUID> set, String flag, OfflinePlayer player, boolean enabled) {
        UUID uuid = player.getUniqueId();
        boolean changed = enabled ? set.add(uuid) : set.remove(uuid);
        if (changed) {
            if (enabled) {
                persistFlagInsert(uuid, flag);
            } else {
                persistFlagDelete(uuid, flag);
            }
        }
        // OfflinePlayer.getName can be null, and then the stored name is left unchanged.
        String name = player.getName();
        if (name != null && !name.isEmpty()) {
            lastKnownNames.put(uuid, name);
            persistName(uuid, name);
        }
        return changed;
    }

    private void persistFlagInsert(UUID uuid, String flag) {
        // Both dialects skip a row whose (uuid, flag) key already exists, so repeated inserts are
        // harmless.
        String sql = mysqlMode
                ? "INSERT IGNORE INTO unstable_player_flags (uuid, flag) VALUES (?, ?)"
                : "INSERT OR IGNORE INTO unstable_player_flags (uuid, flag) VALUES (?, ?)";
        try (PreparedStatement stmt = getConnection().prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, flag);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to write player flag.", e);
        }
    }

    /**
     * Deleting a row that does not exist changes nothing and raises no error.
     */
    private void persistFlagDelete(UUID uuid, String flag) {
        try (PreparedStatement stmt = getConnection().prepareStatement(
                "DELETE FROM unstable_player_flags WHERE uuid = ? AND flag = ?")) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, flag);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to remove player flag.", e);
        }
    }

    private void persistName(UUID uuid, String name) {
        // Both forms replace the name of a UUID that already has a row and insert one otherwise.
        String sql = mysqlMode
                ? "INSERT INTO unstable_player_names (uuid, name) VALUES (?, ?) "
                        + "ON DUPLICATE KEY UPDATE name = VALUES(name)"
                : "INSERT OR REPLACE INTO unstable_player_names (uuid, name) VALUES (?, ?)";
        try (PreparedStatement stmt = getConnection().prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to persist player name.", e);
        }
    }

    private void persistCooldown(UUID uuid, String itemType, long timestamp) {
        // An upsert keyed on (uuid, item_type), so each player keeps one timestamp per item type.
        String sql = mysqlMode
                ? "INSERT INTO unstable_cooldowns (uuid, item_type, timestamp) VALUES (?, ?, ?) "
                        + "ON DUPLICATE KEY UPDATE timestamp = VALUES(timestamp)"
                : "INSERT OR REPLACE INTO unstable_cooldowns (uuid, item_type, timestamp) VALUES (?, ?, ?)";
        try (PreparedStatement stmt = getConnection().prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, itemType);
            stmt.setLong(3, timestamp);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to persist cooldown.", e);
        }
    }

    private void persistDailyItemCount(UUID uuid, String itemType, int count) {
        // The absolute count is written instead of being incremented in SQL, so the in-memory
        // value decides what is stored.
        String sql = mysqlMode
                ? "INSERT INTO unstable_daily_items (uuid, item_type, count) VALUES (?, ?, ?) "
                        + "ON DUPLICATE KEY UPDATE count = VALUES(count)"
                : "INSERT OR REPLACE INTO unstable_daily_items (uuid, item_type, count) VALUES (?, ?, ?)";
        try (PreparedStatement stmt = getConnection().prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, itemType);
            stmt.setInt(3, count);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to persist daily item count.", e);
        }
    }
}
