/*
 * Checks that player flags, last-known names and daily cooldowns survive a restart, both in the
 * SQLite file data.db and in a MySQL database. Each test drives commands through the server and
 * restarts it, then reads the results back through commands and through direct JDBC counts.
 * setEverythingAndRestart and assertEverythingKept form a pair: the first issues eight flag
 * commands and two daily claims for Alice, and the second expects exactly those after the restart.
 * A legacy data.yml is imported on start only when no flags are stored yet. An unreachable MySQL
 * server makes the plugin log an error and store into SQLite instead.
 */
package com.jalrivel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** SQLite storage with data.yml migration, MySQL storage with SQLite fallback. */
class StorageTest extends ServerTest {

    private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

    /**
     * Resolves files the plugin keeps under the server root, such as data.db, data.yml and its
     * .migrated rename.
     */
    private File dataFile(String name) {
        return new File(root, "plugins/JalriVel/" + name);
    }

    /**
     * Runs a single-value query such as SELECT COUNT(*) and returns the first column of the first
     * row; a COUNT without GROUP BY yields exactly one row, so next() is not checked.
     */
    private static int count(String url, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "root", ""); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Builds config lines that select MySQL storage on the given port; 3306 reaches the test
     * database, while port 1 is used to force a connection failure.
     */
    private static String[] mysqlConfig(int port) {
        return new String[] {"storage:", "  type: mysql", "  mysql:", "    host: 127.0.0.1", "    port: " + port,
                "    database: test", "    username: root", "    password: ''"};
    }

    /** Sets immortal, all seven toggles and both daily cooldowns for Alice, then restarts. */
    private void setEverythingAndRestart() {
        // Eight flags in total, immortal plus six toggles here and double potion below, which is
        // why later checks expect eight flag rows and 8/9 enabled toggles.
        StandInPlayer alice = op("Alice");
        for (String c : List.of("immortal set", "fastregen", "antiarmor", "antishield", "slowhunger", "halfdamage", "doubleeffect")) {
            server.say(alice, "/" + c + " Alice");
        }
        server.say(alice, "/doublepotion");
        server.say(alice, "/dailystab");
        server.say(alice, "/dailynuke");
        restart();
    }

    /** Name (read while Alice is offline), the eight flags and both cooldowns came back. */
    private void assertEverythingKept(int immortals) {
        // Listing immortals before Alice rejoins tests the stored name mapping rather than the
        // online player's name.
        server.console("immortal list");
        assertTrue(lastConsole().endsWith("(" + immortals + "): Alice"), lastConsole());
        StandInPlayer alice = op("Alice");
        server.console("status Alice");
        // Eight of the nine toggles that status counts, matching the eight flag commands issued
        // before the restart.
        assertTrue(server.consoleMessages().contains("Enabled toggles: 8/9"));
        server.say(alice, "/dailystab");
        // A reset cooldown would have granted a new item; a wait of nearly a full day proves the
        // claim time was restored.
        assertTrue(last(alice).startsWith("You can use this again in 23h 59m"), last(alice));
        server.say(alice, "/dailynuke");
        assertTrue(last(alice).startsWith("You can use this again in 23h 59m"), last(alice));
    }

    @Test
    void sqliteKeepsFlagsNamesAndCooldownsInDataDb() throws Exception {
        setEverythingAndRestart();
        assertEverythingKept(1);
        String url = "jdbc:sqlite:" + dataFile("data.db").getAbsolutePath();
        // One row per flag and one per daily cooldown, read straight from the SQLite file.
        assertEquals(8, count(url, "SELECT COUNT(*) FROM unstable_player_flags"));
        assertEquals(2, count(url, "SELECT COUNT(*) FROM unstable_cooldowns"));
    }

    @Test
    void oldDataYmlIsMigratedOnceAndRenamed() throws Exception {
        // Joining first gives real UUIDs to write into data.yml; the server is then stopped so the
        // file is in place before the next start.
        String alice = player("Alice").getUniqueId().toString(), bob = player("Bob").getUniqueId().toString();
        server.stop();
        Files.write(dataFile("data.yml").toPath(), List.of("immortal-uuids: [" + alice + "]",
                "half-damage-uuids: [" + alice + "]", "last-known-names:", "  " + alice + ": Alice"));
        server = standin.StandInServer.start(root);
        // The rename is what keeps the same file from being imported on a later start.
        assertTrue(dataFile("data.yml.migrated").exists());
        assertFalse(dataFile("data.yml").exists());
        server.console("immortal list");
        assertTrue(lastConsole().endsWith("(1): Alice"), lastConsole());
        player("Alice");
        server.console("status Alice");
        // Two flags came over: immortal and half damage.
        assertTrue(server.consoleMessages().contains("Enabled toggles: 2/9"));

        // With flags already stored, a new data.yml is left alone.
        server.stop();
        Files.write(dataFile("data.yml").toPath(), List.of("immortal-uuids: [" + bob + "]"));
        server = standin.StandInServer.start(root);
        // Bob is listed in this file, but the database already holds Alice's flags, so the file
        // keeps its name and the immortal list still shows only Alice.
        assertTrue(dataFile("data.yml").exists());
        server.console("immortal list");
        assertTrue(lastConsole().endsWith("(1): Alice"), lastConsole());
    }

    @Test
    void mysqlStorageKeepsFlagsNamesAndCooldownsAcrossRestart() throws Exception {
        // Dropping the four prefixed tables gives each run empty tables, so the counts below
        // reflect this test alone.
        try (Connection c = DriverManager.getConnection(MARIADB, "root", ""); Statement s = c.createStatement()) {
            for (String t : List.of("player_flags", "player_names", "cooldowns", "daily_items")) {
                s.executeUpdate("DROP TABLE IF EXISTS unstable_" + t);
            }
        }
        restartWithConfig(mysqlConfig(3306));
        setEverythingAndRestart();
        assertEverythingKept(1);
        assertEquals(8, count(MARIADB, "SELECT COUNT(*) FROM unstable_player_flags"));
        // The name table is checked by value, expecting one row for Alice.
        assertEquals(1, count(MARIADB, "SELECT COUNT(*) FROM unstable_player_names WHERE name = 'Alice'"));
        assertEquals(2, count(MARIADB, "SELECT COUNT(*) FROM unstable_cooldowns"));
    }

    @Test
    void unreachableMysqlIsLoggedAndFallsBackToSqlite() throws Exception {
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            // Records each entry as level plus raw message so the assertion can match the exact
            // fallback line.
            @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger logger = Logger.getLogger("JalriVel");
        logger.addHandler(handler);
        try {
            restartWithConfig(mysqlConfig(1)); // nothing listens on port 1
        } finally {
            // Removed in finally so the handler stops collecting after this restart, even if the
            // restart throws.
            logger.removeHandler(handler);
        }
        assertTrue(log.contains("SEVERE Failed to connect to MySQL, falling back to SQLite."), log.toString());
        server.say(op("Alice"), "/immortal set Alice");
        String url = "jdbc:sqlite:" + dataFile("data.db").getAbsolutePath();
        // The flag set after the failed MySQL connection lands in data.db, showing SQLite became
        // the active store.
        assertEquals(1, count(url, "SELECT COUNT(*) FROM unstable_player_flags WHERE flag = 'immortal'"));
    }
}
