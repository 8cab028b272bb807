/*
 * Checks nicknames set through /nick, /unnick, /randomnick and /jalrivel. Covers display, list and
 * custom names, the scoreboard team that hides the real name tag, and saving to identities.yml
 * with reloading after a restart. Also covers validation settings, permission splits between own
 * and others' forms, console errors and the fallback to the legacy data file. Command rewriting,
 * completion and death messages use the nickname only while their settings allow it.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

class NicknameTest extends ServerTest {

    /**
     * The five names that random nicknames are drawn from.
     */
    private static final List<String> RANDOM = List.of("Steve", "Alex", "Notch", "Herobrine", "Dinnerbone");
    private static final String DENIED = "You do not have permission to use this command.";

    private File data(String name) {
        return new File(root, "plugins/JalriVel/" + name);
    }

    /**
     * Offline-mode id for a name: a name-based UUID of "OfflinePlayer:" plus the name, which is
     * what lets a hand-written file be matched to Bob when he joins.
     */
    private static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Overwrites the whole file with a minimal YAML tree of players, Bob's id and his nickname.
     */
    private void writeNick(String file, String nick) throws Exception {
        Files.writeString(data(file).toPath(), "players:\n  " + id("Bob") + ":\n    nickname: " + nick + "\n");
    }

    @Test
    void nickSetsDisplayListAndCustomNameAndIsSaved() throws Exception {
        StandInPlayer bob = player("Bob");
        server.perm("Bob", "jalrivel.nick", true);
        server.say(bob, "/nick Bobby");
        server.tick(1);
        assertEquals("Your nickname has been set to Bobby", last(bob));
        assertEquals("Bobby", bob.getDisplayName());
        // The list name is an Adventure component, so its text is read through TextComponent.
        assertEquals("Bobby", ((TextComponent) bob.playerListName()).content());
        assertEquals("Bobby", bob.getCustomName());
        assertTrue(bob.isCustomNameVisible());
        // The real name tag is hidden behind the custom name.
        Team hider = server.getScoreboardManager().getMainScoreboard()
                .getTeam("nh_" + bob.getUniqueId().toString().replace("-", "").substring(0, 13));
        // The hiding team is named "nh_" plus the first 13 hex digits of the id without dashes, 16
        // characters in all, and it never shows the name tag.
        assertEquals(Team.OptionStatus.NEVER, hider.getOption(Team.Option.NAME_TAG_VISIBILITY));
        String yml = Files.readString(data("identities.yml").toPath());
        assertTrue(yml.contains(id("Bob")) && yml.contains("nickname: Bobby"), yml);

        // The nickname is read back from identities.yml when Bob joins the restarted server.
        restart();
        bob = player("Bob");
        assertEquals("Bobby", bob.getDisplayName());
        // jalrivel.nick is granted again for the restarted server before the reset is tried.
        server.perm("Bob", "jalrivel.nick", true);
        server.say(bob, "/nick off");
        server.tick(1);
        assertEquals("Your nickname has been reset!", last(bob));
        assertEquals("Bob", bob.getDisplayName());
        assertNull(bob.getCustomName());
        assertFalse(bob.isCustomNameVisible());
        // A reset removes the nickname from the saved file, not just from the player.
        assertFalse(Files.readString(data("identities.yml").toPath()).contains("Bobby"));
    }

    @Test
    void othersFormsUnnickAndRandomnick() {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        server.say(admin, "/nick Bob Robert");
        assertEquals("Set Bob's nickname to Robert", last(admin));
        server.tick(1);
        assertEquals("Your nickname has been set to Robert by an admin!", last(bob));

        // /unnick finds Bob by his nickname Robert.
        server.say(admin, "/unnick Robert");
        assertEquals("Reset Bob's nickname.", last(admin));
        assertEquals("Bob", bob.getDisplayName());

        server.console("randomnick Bob");
        assertTrue(RANDOM.contains(bob.getDisplayName()), bob.getDisplayName());
        assertEquals("Set Bob's nickname to " + bob.getDisplayName(), lastConsole());

        server.say(admin, "/randomnick");
        server.tick(1);
        assertTrue(RANDOM.contains(admin.getDisplayName()));
        assertEquals("Your nickname has been randomized to " + admin.getDisplayName(), last(admin));
        server.say(admin, "/unnick");
        server.tick(1);
        assertEquals("Admin", admin.getDisplayName());
    }

    @Test
    void nickValidationPermissionsAndErrors() throws Exception {
        // Duplicates are refused and names are limited to 8 characters: "tWIN" clashes with "Twin"
        // regardless of case, the hyphen in "bad-name" is refused, and "NineChars" has 9
        // characters.
        restartWithConfig("settings:", "  allow-duplicate-nicknames: false", "  max-nickname-length: 8");
        StandInPlayer admin = op("Admin"), bob = player("Bob"), carl = player("Carl");
        server.perm("Bob", "jalrivel.nick", true);
        server.say(admin, "/nick Twin");
        server.say(bob, "/nick tWIN");
        assertEquals("That nickname is already in use.", last(bob));
        server.say(bob, "/nick bad-name");
        assertEquals("Nickname contains invalid characters.", last(bob));
        server.say(bob, "/nick NineChars");
        assertEquals("Nickname cannot be longer than 8 characters.", last(bob));
        assertEquals("Bob", bob.getDisplayName());
        // Re-casing one's own nickname is not treated as a duplicate.
        server.say(admin, "/nick TWIN");
        assertEquals("TWIN", admin.getDisplayName(), "own nickname in another case");

        // jalrivel.nick covers only the own forms, so Bob is refused every form that names another
        // player.
        for (String line : List.of("/nick Admin Boss", "/unnick Admin", "/randomnick Admin")) {
            server.say(bob, line);
            assertEquals(DENIED, last(bob), line);
        }
        // Carl has no nickname permission, so even the own forms are refused.
        for (String line : List.of("/nick C", "/unnick", "/randomnick")) {
            server.say(carl, line);
            assertEquals(DENIED, last(carl), line);
        }
        assertEquals("TWIN", admin.getDisplayName());
        assertEquals("Carl", carl.getDisplayName());

        server.say(admin, "/nick Nobody X");
        assertEquals("Player not found.", last(admin));
        server.say(admin, "/nick a b c");
        assertEquals("Usage: /nick <player> <nickname|off>", last(admin));
        server.console("nick X");
        assertEquals("Only players can use this command.", lastConsole());
        // Console forms without a target player are refused with their own message.
        server.console("unnick");
        assertEquals("Console must specify a player.", lastConsole());
        server.console("randomnick Nobody");
        assertEquals("Player not found.", lastConsole());
    }

    @Test
    void legacyFileIsReadOnlyWhileIdentitiesFileIsAbsent() throws Exception {
        // With identities.yml deleted, the nickname comes from the legacy nickname-data.yml; once
        // identities.yml exists it wins, even though the legacy file with OldNick is still there.
        server.stop();
        Files.deleteIfExists(data("identities.yml").toPath());
        writeNick("nickname-data.yml", "OldNick");
        server = StandInServer.start(root);
        assertEquals("OldNick", player("Bob").getDisplayName());

        server.stop();
        writeNick("identities.yml", "NewNick");
        server = StandInServer.start(root);
        assertEquals("NewNick", player("Bob").getDisplayName());
    }

    @Test
    void nicknamesAreRewrittenCompletedAndShownInDeathMessages() {
        StandInPlayer admin = op("Admin");
        player("Bob");
        server.say(admin, "/nick Bob Bobby");
        // The command rewrite maps the lower-case nickname "bobby" to Bob before /immortal runs.
        server.say(admin, "/immortal set bobby");
        assertTrue(last(admin).endsWith("Bob is now immortal."), last(admin));
        // Players are offered nicknames in completions while the console is offered real names.
        assertEquals(List.of("Bobby"), server.tab(admin, "immortal unset B"));
        assertEquals(List.of("Bob"), server.tab(server.getConsoleSender(), "immortal unset B"));
        server.say(admin, "/immortal unset Bob");
        server.line("damage Bob 40");
        // The death message uses the nickname.
        assertEquals("Bobby died", last(admin));
    }

    @Test
    void rewriteAndDeathNicknamesFollowTheirSettings() throws Exception {
        // With both settings off, "Bobby" is not resolved, completion offers the real name, and
        // the death message uses "Bob".
        restartWithConfig("settings:", "  command-rewrite-enabled: false", "  use-nickname-in-death-message: false");
        StandInPlayer admin = op("Admin");
        player("Bob");
        server.say(admin, "/nick Bob Bobby");
        server.say(admin, "/immortal set Bobby");
        assertTrue(last(admin).endsWith("Player not found."), last(admin));
        assertEquals(List.of("Bob"), server.tab(admin, "immortal set B"));
        server.line("damage Bob 40");
        assertEquals("Bob died", last(admin));
    }
}
