/*
 * Checks that the randomizer gives every online player a name and skin source from the configured
 * list on each interval, and that optimization caps view, send and simulation distances only for
 * players without a bypass, including later joiners, and restores them when switched off.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrivel.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Randomizer and optimization. */
class RandomizerAndOptimizationTest extends ServerTest {

    /**
     * Order is view, send view, then simulation distance.
     */
    private static List<Integer> distances(StandInPlayer p) {
        return List.of(p.getViewDistance(), p.getSendViewDistance(), p.getSimulationDistance());
    }

    @Test
    void randomizerGivesEveryOnlinePlayerANameAndSkinFromTheListEachInterval() throws Exception {
        // With one name in the list, every draw must give Zed; the first round lands after tick 30
        // but by tick 45.
        restartWithConfig("randomizer:", "  interval: 2", "  nicknames: [Zed]");
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.say(alice, "/jalrivel randomizer on");
        assertEquals("Randomizer enabled.", last(alice));
        server.tick(30);
        assertEquals("Bob", bob.getDisplayName());
        server.tick(15);
        for (StandInPlayer p : List.of(alice, bob)) {
            assertEquals("Zed", p.getDisplayName());
            assertEquals("Zed", plugin().getNicknameManager().getIdentity(p.getUniqueId()).skinSource());
        }
    }

    @Test
    void optimizationCapsDistancesOfPlayersWithoutBypassAndOffResetsThem() throws Exception {
        // The configured caps give 5, 5 and 3, since the send view distance is capped like the
        // view distance.
        restartWithConfig("optimization:", "  view-distance: 5", "  simulation-distance: 3");
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.perm("Carol", "jalrivel.admin", true);
        StandInPlayer carol = player("Carol");
        List<Integer> capped = List.of(5, 5, 3);
        // Bob's distances before optimization serve as the defaults that are expected after a
        // reset.
        List<Integer> reset = distances(bob);

        server.say(alice, "/jalrivel optimization on");
        server.tick(1);
        assertEquals(capped, distances(bob));
        assertEquals(reset, distances(alice));
        assertEquals(reset, distances(carol));

        // Dan joins after optimization is on: he is uncapped 18 ticks later and capped 3 ticks
        // after that, so caps reach new joiners by a later pass.
        StandInPlayer dan = player("Dan");
        server.tick(18);
        assertEquals(reset, distances(dan));
        server.tick(3);
        assertEquals(capped, distances(dan));

        server.say(alice, "/jalrivel optimization off");
        server.tick(1);
        assertEquals(reset, distances(bob));
        assertEquals(reset, distances(dan));
    }
}
