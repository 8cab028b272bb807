/*
 * Checks that completions follow each command's permissions: an op gets completions for every
 * listed command and a player without permissions gets none. One permission opens only the
 * completions it allows, including through the usmp alias, and commands without arguments still
 * offer nothing.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalrivel.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Completions follow the permission rules of each command. */
class TabCompleteTest extends ServerTest {

    @Test
    void permittedSendersGetCompletionsAndOthersNone() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        // The trailing space asks for completions of the next argument.
        for (String line : List.of("immortal ", "osauth ", "orbitalstrike ", "mafia ", "chat ", "deathsound ",
                "death ", "nick ", "unnick ", "randomnick ", "skin ", "resetskin ", "randomskin ", "fastregen ",
                "antiarmor ", "antishield ", "slowhunger ", "halfdamage ", "doubleeffect ", "status ",
                "jalrivel ", "jalrivel recordmode ", "usmp fastregen ")) {
            assertFalse(server.tab(alice, line).isEmpty(), line);
            assertEquals(List.of(), server.tab(bob, line), line);
        }
        // The console gets completions even three words deep.
        assertFalse(server.tab(server.getConsoleSender(), "death sound set ").isEmpty());

        // One permission opens only what it allows, also on the argument-less commands.
        server.perm("Bob", "jalrivel.recordmode", true);
        // jalrivel.recordmode alone offers only the recordmode subcommand and its two modes, and
        // nothing for deathsound or the argument-less commands.
        assertEquals(List.of("recordmode"), server.tab(bob, "jalrivel "));
        assertEquals(List.of("onlyyou", "global"), server.tab(bob, "usmp recordmode "));
        assertEquals(List.of(), server.tab(bob, "jalrivel deathsound "));
        for (String line : List.of("doublepotion ", "dailystab ", "dailynuke ")) {
            assertEquals(List.of(), server.tab(bob, line), line);
        }
    }
}
