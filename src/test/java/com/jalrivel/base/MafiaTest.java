/*
 * Tests /mafia tag and untag, which watch a tagged player's invisibility and, once it has been
 * gone long enough, move that player down to y -67 at the same x and z. Players are made invisible
 * with the invisible helper before tagging, since tagging requires the effect. Time is advanced
 * with server.tick, and the watch's 10-tick check interval plus its 100-tick grace decide when the
 * move happens. Untag, death and leaving the server each end the watch, and a rejoined player can
 * be tagged afresh.
 */
package com.jalrivel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /mafia tag|untag. */
class MafiaTest extends ServerTest {

    /**
     * Amplifier 0 invisibility for the given number of ticks; the tag only needs the effect to be
     * present.
     */
    private static void invisible(StandInPlayer p, int ticks) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, ticks, 0));
    }

    @Test
    void taggedPlayerGoesToYMinus67HundredTicksAfterInvisibilityEnds() {
        StandInPlayer alice = op("Alice"), bob = player("Bob");
        // Half-block x and z values make it visible that the move keeps the exact horizontal
        // position.
        bob.move(7.5, 64, -3.5);
        invisible(bob, 40);
        server.say(alice, "/mafia tag Bob");
        // The tagged player gets the warning message, not the op who ran the command.
        assertEquals("You have been Tagged Invis Mafia, Do not run out of invis or you will die.", last(bob));
        server.tick(130); // invisible until tick 40, seen at the 10-tick check, then 100 ticks
        assertEquals(64.0, bob.getLocation().getY());
        // Tick 160 is past the check at 40 plus 100 ticks, so the move has happened by now.
        server.tick(30);
        assertEquals(-67.0, bob.getLocation().getY());
        assertEquals(7.5, bob.getLocation().getX());
        assertEquals(-3.5, bob.getLocation().getZ());
    }

    @Test
    void untagDeathAndQuitCancelTheWatch() {
        StandInPlayer alice = op("Alice"), bob = player("Bob");
        // A long effect keeps Bob invisible while tagging; it is removed by hand after untagging
        // to test that no watch remains.
        invisible(bob, 1000);
        server.say(alice, "/mafia tag Bob");
        server.say(alice, "/mafia untag Bob");
        assertEquals("Bob has been untagged.", last(alice));
        bob.removePotionEffect(PotionEffectType.INVISIBILITY);
        // 200 ticks is well past the 100-tick grace, so staying at y 64 shows the untagged player
        // is no longer watched.
        server.tick(200);
        assertEquals(64.0, bob.getLocation().getY());

        invisible(bob, 1000);
        server.say(alice, "/mafia tag Bob");
        // A fatal hit kills Bob; after respawn he has no invisibility, yet he is not moved, so
        // death ended the watch.
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        bob.respawn();
        server.tick(200);
        assertEquals(64.0, bob.getLocation().getY());

        invisible(bob, 1000);
        server.say(alice, "/mafia tag Bob");
        // After Bob leaves and joins again, tagging works and warns him instead of saying he is
        // already tagged, so quitting cleared the tag.
        server.quit("Bob");
        bob = player("Bob");
        invisible(bob, 1000);
        server.say(alice, "/mafia tag Bob");
        assertEquals("You have been Tagged Invis Mafia, Do not run out of invis or you will die.", last(bob));
    }

    @Test
    void errorsAndDenials() {
        StandInPlayer alice = op("Alice"), bob = player("Bob");
        // Bob has no invisibility yet, so tagging is refused before any lookup of existing tags.
        server.say(alice, "/mafia tag Bob");
        assertEquals("Bob does not have an invisibility effect!", last(alice));
        server.say(alice, "/mafia untag Bob");
        assertEquals("Bob is not tagged!", last(alice));
        server.say(alice, "/mafia tag Nobody");
        assertEquals("Player not found!", last(alice));
        invisible(bob, 1000);
        server.say(alice, "/mafia tag Bob");
        // Tagging the same player twice is refused while the first tag stands.
        server.say(alice, "/mafia tag Bob");
        assertEquals("Bob is already tagged!", last(alice));
        // Bob lacks the permission to untag even himself.
        server.say(bob, "/mafia untag Bob");
        assertEquals("You don't have permission!", last(bob));
        // The console is refused before arguments are checked; the refusal goes to the console,
        // not to a player.
        server.console("mafia tag Bob");
        assertEquals("Only players can use this command!", lastConsole());
        server.say(alice, "/mafia untag Bob");
        assertEquals("Bob has been untagged.", last(alice));
    }
}
