/*
 * Checks skin sources set through /skin, /resetskin and /randomskin, both with skin override
 * enabled, where the textures of the source profile are applied, and without it, where the source
 * is only stored in identities.yml. It also covers permission splits between own and others'
 * forms, bad arguments and console errors.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInProfile;

class SkinTest extends ServerTest {

    private static final String DENIED = "You do not have permission to use this command.";

    private static String skin(StandInPlayer p) {
        return ((StandInProfile) p.getPlayerProfile()).textures();
    }

    /**
     * Gives "" when no identities file has been written yet, so contains checks still work before
     * any save.
     */
    private String stored() throws Exception {
        File f = new File(root, "plugins/JalriVel/identities.yml");
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    @Test
    void skinOverrideTakesTheSourceProfileAndResetRestoresIt() throws Exception {
        restartWithConfig("settings:", "  skin-override-enabled: true");
        StandInPlayer bob = player("Bob");
        player("Steve");
        server.perm("Bob", "jalrivel.skin", true);
        server.say(bob, "/skin Steve");
        // The skin is applied one tick after the command confirms the source.
        assertEquals("Applying skin source: Steve...", last(bob));
        server.tick(1);
        assertEquals("Skin source changed successfully!", last(bob));
        assertEquals("skin of Steve", skin(bob));
        // Only the textures are taken: Bob keeps his own name and id.
        assertEquals(List.of("Bob", bob.getUniqueId()), List.of(bob.getPlayerProfile().getName(), bob.getPlayerProfile().getId()));
        assertTrue(stored().contains("skin-source: Steve"), stored());

        server.say(bob, "/skin reset");
        server.tick(1);
        assertEquals("Your skin has been reset!", last(bob));
        assertEquals("skin of Bob", skin(bob));
        assertFalse(stored().contains("skin-source"));

        server.say(bob, "/skin Notch");
        // Notch is not online, so his profile is completed off the main thread; the loop polls for
        // up to 200 rounds of 5 ms plus one tick before asserting.
        for (int i = 0; i < 200 && !"skin of Notch".equals(skin(bob)); i++) {
            Thread.sleep(5); // the offline source profile is completed asynchronously
            server.tick(1);
        }
        assertEquals("skin of Notch", skin(bob));
        assertEquals(List.of("Bob", bob.getUniqueId()), List.of(bob.getPlayerProfile().getName(), bob.getPlayerProfile().getId()));
        server.say(bob, "/resetskin");
        // /resetskin restores the textures at once, without a tick.
        assertEquals("skin of Bob", skin(bob));
    }

    @Test
    void withoutOverrideTheSourceIsOnlyStoredAndOthersFormsWork() throws Exception {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        player("Steve");
        server.say(admin, "/skin Bob Steve");
        assertEquals("Changed Bob's skin source to Steve!", last(admin));
        server.tick(1);
        assertEquals("Your skin source has been changed to Steve by an admin!", last(bob));
        assertTrue(stored().contains("skin-source: Steve"));
        // Without override, Bob's textures stay his own although the source is saved.
        assertEquals("skin of Bob", skin(bob));

        server.say(admin, "/resetskin Bob");
        assertEquals("Reset Bob's skin.", last(admin));
        assertFalse(stored().contains("skin-source"));

        server.console("randomskin Bob");
        // Pulls the chosen name out of the console message so that the file can be checked for it.
        String source = lastConsole().replaceFirst("^Changed Bob's skin source to (\\w+)!$", "$1");
        assertTrue(List.of("Steve", "Alex", "Notch", "Herobrine", "Dinnerbone").contains(source), lastConsole());
        assertTrue(stored().contains("skin-source: " + source));

        server.say(admin, "/skin Bob reset");
        assertEquals("Reset Bob's skin.", last(admin));
        server.say(admin, "/randomskin");
        server.tick(1);
        assertEquals("Skin source changed successfully!", last(admin));
        // (?s) lets .* cross lines; the stored source must be one of the five names and must come
        // last in the file.
        assertTrue(stored().matches("(?s).*skin-source: (Steve|Alex|Notch|Herobrine|Dinnerbone)\\s*"), stored());
    }

    @Test
    void skinCommandsRefuseWithoutPermissionAndBadArguments() throws Exception {
        StandInPlayer admin = op("Admin"), bob = player("Bob"), carl = player("Carl");
        server.perm("Bob", "jalrivel.skin", true);
        for (String line : List.of("/skin Admin Steve", "/resetskin Admin", "/randomskin Admin")) {
            server.say(bob, line);
            assertEquals(DENIED, last(bob), line);
        }
        for (String line : List.of("/skin Steve", "/resetskin", "/randomskin")) {
            server.say(carl, line);
            assertEquals(DENIED, last(carl), line);
        }
        // No refused command wrote anything, so the identities file does not exist.
        assertEquals("", stored());

        server.say(admin, "/skin Nobody Steve");
        assertEquals("Player not found.", last(admin));
        server.say(admin, "/skin a b c");
        assertEquals("Usage: /skin <player> <playerName|reset>", last(admin));
        server.console("skin Steve");
        assertEquals("Only players can use this command.", lastConsole());
        server.console("resetskin");
        assertEquals("Console must specify a player.", lastConsole());
        server.console("randomskin Nobody");
        assertEquals("Player not found.", lastConsole());
    }
}
