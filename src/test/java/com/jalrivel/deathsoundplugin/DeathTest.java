/*
 * Checks what happens when a player dies: the death sound, keep-inventory, and the KICK and BAN
 * actions, plus the /death and /deathsound commands that change them. server.line returns the
 * output lines of a command, and played scans those for world-wide sound lines. heard looks
 * instead for a sound reported to a single player. Deaths are caused with 40 damage, and respawn
 * is called between deaths within the same test.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class DeathTest extends ServerTest {

    private static boolean played(List<String> lines, String sound) {
        // An empty sound name matches any world-wide sound line, so played(out, "") asks whether
        // any sound was played to the world.
        return lines.stream().anyMatch(l -> l.startsWith("* sound " + sound + " in world"));
    }

    private static boolean heard(StandInPlayer p) {
        return p.messages().stream().anyMatch(m -> m.startsWith("sound:"));
    }

    @Test
    void keepInventoryKeepsItemsAndSoundPlaysWorldWide() throws Exception {
        restartWithConfig("keep-inventory:", "  enabled: true");
        StandInPlayer bob = player("Bob");
        server.line("give Bob cooked_beef 5");
        List<String> out = server.line("damage Bob 40");
        assertTrue(played(out, "ENTITY_WITHER_SPAWN"), out.toString());
        assertEquals(Material.COOKED_BEEF, bob.getInventory().getItem(0).getType());
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        // With keep-inventory on, the five beef stay in slot 0 and no item entity is dropped.
        assertTrue(server.world("world").entities(EntityType.ITEM).isEmpty());
    }

    @Test
    void soundRangeReachesOnlyNearbyPlayersWithClampedVolumeAndPitch() throws Exception {
        restartWithConfig("death-sound-range: 10", "volume: 0.5", "pitch: 3");
        StandInPlayer near = player("Near"), far = player("Far");
        player("Bob");
        far.move(50.5, 64, 0.5);
        List<String> out = server.line("damage Bob 40");
        // With a range set, no world-wide sound line is written; players in range are told of the
        // sound instead.
        assertFalse(played(out, ""), out.toString());
        // Volume 0.5 passes through unchanged, while pitch 3 is clamped to 2.00.
        assertTrue(near.messages().contains("sound: ENTITY_WITHER_SPAWN (volume 0.50, pitch 2.00)"), near.messages().toString());
        // Far, 50 blocks off, is outside the 10-block range.
        assertFalse(heard(far));
    }

    @Test
    void kickActionKicksOnTheNextTick() throws Exception {
        restartWithConfig("death:", "  action: KICK");
        StandInPlayer bob = player("Bob");
        server.line("damage Bob 40");
        // The kick is deferred, so Bob is still online in the tick he dies.
        assertTrue(bob.isOnline());
        server.tick(1);
        assertEquals("kicked: You died.", last(bob));
        // Bob is gone from the online list after the kick yet can join again.
        assertNull(server.player("Bob"));
        assertNotNull(player("Bob"), "a kick is no ban");
    }

    @Test
    void deathBanCommandBansAndKicksAndNormalStopsIt() throws Exception {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        server.say(admin, "/death ban");
        assertEquals("Death mode set to ban.", last(admin));
        // The mode change is saved to config.yml, not only held in memory.
        assertTrue(Files.readString(new File(root, "plugins/JalriVel/config.yml").toPath()).contains("action: BAN"));
        server.line("damage Bob 40");
        server.tick(1);
        assertEquals("kicked: Death is permanent.", last(bob));
        // player gives null when the join is refused, showing the ban holds.
        assertNull(player("Bob"), "the banned name is refused");

        server.say(admin, "/death normal");
        assertEquals("Death mode set to normal.", last(admin));
        StandInPlayer carl = player("Carl");
        server.line("damage Carl 40");
        // Two ticks covers the one-tick delay seen for kick and ban, so Carl staying online shows
        // that normal switches the action off.
        server.tick(2);
        assertTrue(carl.isOnline());
    }

    @Test
    void deathSoundCommandsSetTheSoundAndSwitchItOff() {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        // The dotted sound key is turned into the matching constant, ENTITY_PLAYER_DEATH.
        server.say(admin, "/death sound set entity.player.death");
        assertEquals("Death sound set to entity.player.death.", last(admin));
        assertTrue(played(server.line("damage Bob 40"), "ENTITY_PLAYER_DEATH"));
        bob.respawn();

        // The word set may be left out, and a constant name is accepted as written.
        server.say(admin, "/death sound ENTITY_ZOMBIE_DEATH");
        assertEquals("Death sound set to ENTITY_ZOMBIE_DEATH.", last(admin));
        assertTrue(played(server.line("damage Bob 40"), "ENTITY_ZOMBIE_DEATH"));
        bob.respawn();

        server.say(admin, "/death sound set no.such.sound");
        assertTrue(played(server.line("damage Bob 40"), "ENTITY_WITHER_SPAWN"), "unknown names fall back");
        bob.respawn();

        server.say(admin, "/deathsound off");
        assertEquals("Death sound disabled.", last(admin));
        // No world-wide sound line is written while the sound is off.
        assertFalse(played(server.line("damage Bob 40"), ""));
        bob.respawn();
        server.say(admin, "/deathsound on");
        assertEquals("Death sound enabled.", last(admin));
        assertTrue(played(server.line("damage Bob 40"), "ENTITY_WITHER_SPAWN"));
    }

    @Test
    void deathCommandsRefuseWithoutManageAndBadArguments() {
        StandInPlayer admin = op("Admin"), bob = player("Bob");
        for (String line : List.of("/death kick", "/deathsound off", "/death sound set x")) {
            server.say(bob, line);
            assertEquals("You do not have permission to use this command.", last(bob), line);
        }
        // The refused commands leave the death action at its starting value.
        assertEquals("NONE", plugin().getConfigManager().getDeathAction().name());

        server.say(admin, "/death explode");
        // An unknown action prints both usage lines, which are the last two messages.
        assertEquals(List.of("Usage: /death <ban|kick|normal>", "Usage: /death sound set <sound>"),
                admin.messages().subList(admin.messages().size() - 2, admin.messages().size()));
        server.say(admin, "/death");
        // With no arguments, only the sound usage is printed.
        assertEquals("Usage: /death sound set <sound>", last(admin));
        server.say(admin, "/death sound set");
        assertEquals("Usage: /death sound set <sound>", last(admin));
        server.say(admin, "/deathsound maybe");
        assertEquals("Usage: /deathsound <on|off>", last(admin));
        server.say(admin, "/deathsound");
        assertEquals("Usage: /deathsound <on|off>", last(admin));
        // None of the malformed commands changed the sound switch or the stored default sound
        // name.
        assertTrue(plugin().getConfigManager().isDeathSoundEnabled());
        assertEquals("ENTITY.WITHER.SPAWN", plugin().getConfigManager().getDeathSound());
    }
}
