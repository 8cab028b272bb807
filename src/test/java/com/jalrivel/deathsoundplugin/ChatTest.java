/*
 * Checks the chat modes set by /chat and by the /jalrivel nochat and proximitychat toggles, and
 * proximity filtering of join, death and quit lines. Each test moves players to fixed x positions
 * along one axis. It then reads each player's last received line to see whether a chat line
 * reached them. Permission and usage errors leave the mode unchanged, which the final line of the
 * refusal test confirms.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class ChatTest extends ServerTest {

    @Test
    void proximityChatReachesOnlyPlayersInRangeAndWorld() {
        // Everyone starts at the same spawn; the moves below set distances along x, and Nether is
        // sent to another world so only the world check can exclude it.
        StandInPlayer admin = op("Admin"), near = player("Near"), far = player("Far"), nether = player("Nether");
        // 101 blocks away, just past the default range.
        far.move(101.5, 64, 0.5);
        nether.teleport(new Location(server.world("world_nether"), 0.5, 64, 0.5));
        server.say(admin, "/chat proximity");
        assertEquals("Chat mode set to proximity.", last(admin));
        near.move(99.5, 64, 0.5);
        server.say(admin, "hello");
        assertEquals("<Admin> hello", last(admin));
        assertEquals("<Admin> hello", last(near), "99 blocks is inside the default 100");
        // assertNotEquals is used because Far and Nether may hold other lines; only a missing copy
        // of this message matters.
        assertNotEquals("<Admin> hello", last(far));
        assertNotEquals("<Admin> hello", last(nether));

        server.say(admin, "/chat normal");
        assertEquals("Chat mode set to normal.", last(admin));
        server.say(admin, "all");
        // In normal mode neither range nor world filters the line.
        assertEquals("<Admin> all", last(far));
        assertEquals("<Admin> all", last(nether));
    }

    @Test
    void disabledChatTellsOnlyTheSender() throws Exception {
        restartWithConfig("chat:", "  disabled-message: \"&cHush.\"");
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        server.say(admin, "/chat disabled");
        assertEquals("Chat mode set to disabled.", last(admin));
        server.say(bob, "hi");
        // The configured message reaches Bob without its colour code; Admin's last line is still
        // the mode reply, so the chat line went to nobody else.
        assertEquals("Hush.", last(bob));
        assertEquals("Chat mode set to disabled.", last(admin));
    }

    @Test
    void jalrivelChatTogglesSwitchTheMode() throws Exception {
        restartWithConfig("chat:", "  proximity-range: 10");
        StandInPlayer admin = op("Admin"), far = player("Far");
        far.move(20.5, 64, 0.5);
        server.say(admin, "/jalrivel nochat on");
        assertEquals("No-chat mode enabled.", last(admin));
        server.say(far, "x");
        assertEquals("Chat is currently disabled.", last(far));

        // Turning proximity chat on takes over from no-chat, since Admin's own line is delivered
        // again.
        server.say(admin, "/jalrivel proximitychat on");
        assertEquals("Proximity chat enabled.", last(admin));
        server.say(admin, "y");
        assertEquals("<Admin> y", last(admin));
        assertNotEquals("<Admin> y", last(far), "20 blocks is outside the configured 10");

        server.say(admin, "/jalrivel proximitychat off");
        assertEquals("Proximity chat disabled.", last(admin));
        server.say(admin, "z");
        assertEquals("<Admin> z", last(far));

        // No-chat is switched on and then off to show that off restores normal chat, with Far's
        // line reaching Admin from 20 blocks.
        server.say(admin, "/jalrivel nochat on");
        server.say(admin, "/jalrivel nochat off");
        assertEquals("No-chat mode disabled.", last(admin));
        server.say(far, "w");
        assertEquals("<Far> w", last(admin));
    }

    @Test
    void chatModeCommandsRefuseWithoutManageAndBadArguments() {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        // Bob is not an op, so each mode command is refused.
        for (String line : new String[] {"/chat disabled", "/jalrivel nochat on", "/jalrivel proximitychat on"}) {
            server.say(bob, line);
            assertEquals("You do not have permission to use this command.", last(bob), line);
        }
        server.say(admin, "/chat loud");
        assertEquals("Usage: /chat <proximity|normal|disabled>", last(admin));
        server.say(admin, "/chat");
        assertEquals("Usage: /chat <proximity|normal|disabled>", last(admin));
        server.say(admin, "/jalrivel nochat maybe");
        assertEquals("Usage: /jalrivel nochat <on|off>", last(admin));
        server.say(admin, "/jalrivel proximitychat");
        assertEquals("Usage: /jalrivel proximitychat <on|off>", last(admin));
        server.console("jalrivel nochat on");
        assertEquals("Only players can use this command.", lastConsole());

        // No refused or malformed command changed the mode from normal, so Bob still reaches
        // Admin.
        server.say(bob, "still here");
        assertEquals("<Bob> still here", last(admin));
    }

    @Test
    void proximityMessagesFromTheMenuReachOnlyNearbyPlayers() throws Exception {
        restartWithConfig("proximity-messages:", "  distance: 50");
        StandInPlayer admin = op("Admin"), far = player("Far");
        // 60 blocks, beyond the configured 50.
        far.move(60.5, 64, 0.5);
        server.say(admin, "/jalrivel");
        // These two clicks in the menu opened by /jalrivel turn Proximity Messages on, as the
        // reply confirms.
        admin.click(23);
        admin.click(24);
        assertEquals("Proximity Messages enabled!", last(admin));
        admin.closeInventory();
        // Cleared after setup so that only the join, death and quit lines below could appear.
        far.clearMessages();

        player("Carl");
        server.tick(1);
        assertEquals("Carl joined the game", last(admin));
        // 40 damage exceeds a full 20 health, so Carl dies.
        server.line("damage Carl 40");
        server.tick(1);
        assertEquals("Carl died", last(admin));
        server.quit("Carl");
        server.tick(1);
        assertEquals("Carl left the game", last(admin));
        assertTrue(far.messages().isEmpty(), far.messages().toString());
    }
}
