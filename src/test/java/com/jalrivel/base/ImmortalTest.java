/*
 * Exercises the /immortal command and its fatal-damage protection on a fresh server per test,
 * driving it through player chat, console commands and simulated damage, and reading results from
 * each player's last message, plugin().data() and resistance effects. The run helper sends one
 * line and returns the sender's newest message, so each assertion checks the reply to exactly that
 * command. Tests that need non-default settings call restartWithConfig before any player joins,
 * because the restart replaces the server object the players belong to.
 */
package com.jalrivel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class ImmortalTest extends ServerTest {

    /**
     * Prefix the plugin puts before every /immortal reply under the bundled config; the reload
     * test replaces it through config.yml.
     */
    private static final String P = "[Immortal] ";

    /**
     * Returns the sender's last message rather than all messages, so a command that sends nothing
     * would return the previous reply.
     */
    private String run(StandInPlayer p, String line) {
        server.say(p, line);
        return last(p);
    }

    /**
     * Null when the player has no resistance, which the tests use to see whether the protection
     * path ran.
     */
    private static PotionEffect res(StandInPlayer p) {
        return p.getPotionEffect(PotionEffectType.RESISTANCE);
    }

    // Set / "already" / list / shorthand toggle / toggle / unset / "not", messages from config.
    @Test
    void immortalCommandChangesAndListsState() {
        StandInPlayer alice = op("Alice");
        // Bob only needs to be online to be a target; his handle is never used.
        player("Bob");
        assertEquals(P + "Bob is now immortal.", run(alice, "/immortal set Bob"));
        // The lowercase name still matches Bob, so name lookup ignores case, and a second set
        // reports the existing state instead of changing it.
        assertEquals(P + "Bob is already immortal.", run(alice, "/immortal set bob"));
        assertEquals(P + "Immortal players (1): Bob", run(alice, "/immortal list"));
        // A bare player name without a sub-command toggles, here turning immortality off.
        assertEquals(P + "Bob is no longer immortal.", run(alice, "/immortal Bob"));
        assertEquals(P + "Bob is now immortal.", run(alice, "/immortal toggle Bob"));
        assertEquals(P + "Bob is no longer immortal.", run(alice, "/immortal unset Bob"));
        // Unsetting someone who is not immortal gives its own reply rather than a second "no
        // longer" message.
        assertEquals(P + "Bob is not immortal.", run(alice, "/immortal unset Bob"));
        // An empty list still prints the count, with a dash in place of names.
        assertEquals(P + "Immortal players (0): -", run(alice, "/immortal list"));
    }

    // Errors: usage, unknown player, offline targets refused by default, permission denials.
    @Test
    void immortalCommandErrors() {
        StandInPlayer alice = op("Alice");
        StandInPlayer carl = player("Carl");
        String usage = P + "Usage: /immortal <set|unset|toggle> <player>, /immortal <player>, /immortal list, /immortal reload";
        // Both a missing sub-command and a sub-command missing its player produce the same full
        // usage line.
        assertEquals(usage, run(alice, "/immortal"));
        assertEquals(usage, run(alice, "/immortal set"));
        // Ghost never joined, and allow-offline-targets is off by default, so both the set and the
        // shorthand forms refuse him.
        assertEquals(P + "Player not found.", run(alice, "/immortal set Ghost"));
        assertEquals(P + "Player not found.", run(alice, "/immortal Ghost"));
        // Granting only jalrivel.list lets a non-op run list, while every changing command and
        // reload stays denied.
        server.perm("Carl", "jalrivel.list", true);
        assertEquals(P + "Immortal players (0): -", run(carl, "/immortal list"));
        String denied = P + "You don't have permission.";
        assertEquals(denied, run(carl, "/immortal set Carl"));
        assertEquals(denied, run(carl, "/immortal Carl"));
        assertEquals(denied, run(carl, "/immortal reload"));
        // Confirms the denied set left no stored flag behind.
        assertFalse(plugin().data().isImmortal(carl.getUniqueId()));
    }

    // Reload: re-reads config.yml (messages, allow-offline-targets) and the stored data.
    @Test
    void reloadReadsConfigAndData() throws Exception {
        StandInPlayer alice = op("Alice");
        assertEquals(P + "Alice is now immortal.", run(alice, "/immortal set Alice"));
        // The whole config.yml is overwritten with only these keys; the list and reload replies
        // still appear, so missing messages fall back to bundled defaults while the new prefix and
        // set text are used.
        Files.writeString(new File(root, "plugins/JalriVel/config.yml").toPath(),
                "prefix: '&7<I> '\nallow-offline-targets: true\nmessages:\n  set: '&a%player% saved'\n");
        // Clearing the unstable_player_flags table directly in the SQLite file proves that reload
        // reads the stored data again rather than keeping its in-memory copy.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(root, "plugins/JalriVel/data.db"))) {
            c.createStatement().executeUpdate("DELETE FROM unstable_player_flags");
        }
        assertEquals("<I> Configuration and data reloaded.", run(alice, "/immortal reload"));
        // Alice was immortal before the reload, so a false result here can only come from the
        // reloaded, emptied table.
        assertFalse(plugin().data().isImmortal(alice.getUniqueId()));
        // Ghost is offline, so this set succeeding shows allow-offline-targets: true was picked up
        // by reload.
        assertEquals("<I> Ghost saved", run(alice, "/immortal set Ghost"));
        assertEquals("<I> Immortal players (1): Ghost", run(alice, "/immortal list"));
    }

    // A fatal hit leaves the configured minimum with resistance, removed afterwards
    // (or the old resistance restored); non-immortal players die.
    @Test
    void fatalHitLeavesMinimumHealthWithResistance() throws Exception {
        // min-health 4.0 replaces the default floor; the totem tests show the default leaves 1.0
        // health.
        restartWithConfig("immortal:", "  min-health: 4.0");
        StandInPlayer bob = player("Bob");
        StandInPlayer dave = player("Dave");
        server.console("immortal set Bob");
        // 40 damage is more than a default player's health, so without protection the hit is
        // fatal.
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        assertFalse(bob.isDead());
        assertEquals(4.0, bob.getHealth());
        assertEquals(4, res(bob).getAmplifier());
        // The resistance lasts 40 ticks: still present after 39, gone after the 40th.
        server.tick(39);
        assertNotNull(res(bob));
        server.tick(1);
        assertNull(res(bob));
        // Removing the effect does not change health, so the floor value stays after the
        // protection ends.
        assertEquals(4.0, bob.getHealth());

        // A weaker resistance already active before the hit is replaced by amplifier 4 and put
        // back, amplifier 0, when the 40 ticks end.
        bob.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 1000, 0));
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        assertEquals(4.0, bob.getHealth());
        assertEquals(4, res(bob).getAmplifier());
        server.tick(40);
        assertEquals(0, res(bob).getAmplifier());

        // Dave was never set immortal, so the same hit kills him.
        dave.damage(40, DamageCause.ENTITY_ATTACK);
        assertTrue(dave.isDead());
    }

    // A totem pops when allowed; a second fatal hit within 1 s takes the resistance path.
    @Test
    void totemPopsThenSecondHitTakesResistancePath() {
        StandInPlayer bob = player("Bob");
        server.console("immortal set Bob");
        // A totem in each hand shows which one the first hit consumes: the main hand is emptied
        // and no resistance is given.
        bob.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        bob.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        assertEquals(Material.AIR, bob.getInventory().getItemInMainHand().getType());
        assertNull(res(bob));
        // The offhand totem survives the second hit, which instead leaves the default 1.0 health
        // with amplifier 4 resistance.
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        assertEquals(Material.TOTEM_OF_UNDYING, bob.getInventory().getItemInOffHand().getType());
        assertEquals(1.0, bob.getHealth());
        assertEquals(4, res(bob).getAmplifier());
    }

    // Config: allow-totem-pop false keeps the totem; ignored causes pass through.
    @Test
    void totemPopDisabledAndIgnoredCauses() throws Exception {
        // Two settings at once: totems are never popped, and damage of cause VOID is not
        // intercepted.
        restartWithConfig("immortal:", "  allow-totem-pop: false", "  ignored-causes: [void]");
        StandInPlayer bob = player("Bob");
        server.console("immortal set Bob");
        bob.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        bob.damage(40, DamageCause.ENTITY_ATTACK);
        // With popping off, the totem stays in the offhand even though the hit was fatal, and the
        // resistance path runs instead.
        assertEquals(Material.TOTEM_OF_UNDYING, bob.getInventory().getItemInOffHand().getType());
        assertEquals(1.0, bob.getHealth());
        assertNotNull(res(bob));
        // The totem is cleared so that the void hit cannot be saved by the game's own totem
        // handling and the death proves the cause was ignored.
        bob.getInventory().setItemInOffHand(null);
        bob.damage(40, DamageCause.VOID);
        assertTrue(bob.isDead());
    }
}
