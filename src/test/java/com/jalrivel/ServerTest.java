package com.jalrivel;

import com.jalrivel.deathsoundplugin.JalriVelDeathSound;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plugin from plugin.yml in a fresh folder for each test.
 * Config lines given to {@link #config} go into plugins/JalriVel/config.yml before the start; the
 * bundled config.yml fills in every other key.
 */
public abstract class ServerTest {

    @TempDir
    protected File root;
    protected StandInServer server;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(root);
    }

    @AfterEach
    void stopServer() {
        if (server != null && !server.isStopped()) server.stop();
    }

    protected JalriVelDeathSound plugin() {
        return (JalriVelDeathSound) server.getPlugin();
    }

    /** Stops the server, writes the given config.yml lines and starts it again. */
    protected void restartWithConfig(String... yamlLines) throws IOException {
        server.stop();
        File config = new File(root, "plugins/JalriVel/config.yml");
        Files.write(config.toPath(), List.of(yamlLines));
        server = StandInServer.start(root);
    }

    protected void restart() {
        server.stop();
        server = StandInServer.start(root);
    }

    protected StandInPlayer op(String name) {
        return server.join(name, true);
    }

    protected StandInPlayer player(String name) {
        return server.join(name, false);
    }

    /** The last message that reached the player, or "" when none did. */
    protected static String last(StandInPlayer player) {
        List<String> messages = player.messages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    protected String lastConsole() {
        List<String> messages = server.consoleMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
