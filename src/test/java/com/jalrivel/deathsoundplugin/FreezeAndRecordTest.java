/*
 * Exercises two server-wide modes through chat commands, ticks and restarts. Freeze locks
 * movement, commands, item use, inventories and world actions for players who lack a bypass.
 * Record mode hides join, quit, death and chat lines from filtered players and turns off command
 * feedback. Both modes are checked to survive a restart.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrivel.ServerTest;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Server freeze and record mode. */
class FreezeAndRecordTest extends ServerTest {

    /**
     * Fires the event through the plugin manager, so every registered listener sees it, then reads
     * the flag; the cast expects an event that implements Cancellable, which all three events
     * built below do.
     */
    private static boolean cancelled(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    /** Block break, block place and drop for that player; true when all three were cancelled. */
    private static boolean worldActionsCancelled(StandInPlayer p) {
        // One block at y 63 under the spawn area serves as the target of both the break and the
        // place event.
        Block block = p.getWorld().getBlockAt(0, 63, 0);
        // The non-short-circuit & fires all three events even when an earlier one was not
        // cancelled, so each listener runs on every call.
        return cancelled(new BlockBreakEvent(block, p)) & cancelled(new BlockPlaceEvent(block, p))
                & cancelled(new PlayerDropItemEvent(p, p.getWorld().dropItem(p.getLocation(), new ItemStack(Material.STONE))));
    }

    /**
     * Reads the SEND_COMMAND_FEEDBACK game rule of the world named "world"; record mode sets it to
     * false and turning record mode off sets it back to true.
     */
    private Object feedback() {
        return server.world("world").getGameRuleValue(GameRule.SEND_COMMAND_FEEDBACK);
    }

    @Test
    void freezeLocksPlayersWithoutBypassAndIsRestoredAtStart() {
        StandInPlayer alice = op("Alice");
        // Bob gets only orbitalstrike.admin, which is enough for the stab command but no freeze
        // bypass; Carol's jalrivel.admin lets her through the freeze just as Alice's op does.
        server.perm("Bob", "orbitalstrike.admin", true);
        StandInPlayer bob = player("Bob");
        server.perm("Carol", "jalrivel.admin", true);
        StandInPlayer carol = player("Carol");
        // Both Alice and Bob get a stab item in slot 0 before the freeze, so its later use can be
        // compared.
        server.say(alice, "/orbitalstrike stab 1");
        server.say(bob, "/orbitalstrike stab 1");
        server.say(alice, "/jalrivel freeze");
        server.tick(1);
        assertTrue(bob.messages().contains("title: SERVER FROZEN / Please wait..."));
        assertEquals("SERVER HAS BEEN FROZEN by Alice", last(bob));

        // A move to x 3.5 that is reported back at x 0.5 means the movement was undone.
        assertEquals(0.5, bob.move(3.5, 64, 0.5).getX());
        server.say(bob, "/doublepotion");
        assertEquals("SERVER FROZEN - Commands are disabled!", last(bob));
        bob.look(0.5, 63, 4); // a block in reach
        assertEquals(Event.Result.DENY, bob.use(0).useItemInHand());
        // Seventy ticks later Bob still holds the item and no TNT exists, which shows the denied
        // use never fired.
        server.tick(70);
        assertEquals("Stab Shot", bob.getInventory().getItem(0).getItemMeta().getDisplayName());
        assertTrue(server.world("world").entities(EntityType.TNT).isEmpty());
        assertNull(bob.openInventory(Bukkit.createInventory(null, 9, "Chest")));
        assertEquals("SERVER FROZEN - Inventory is locked!", last(bob));
        assertFalse(bob.click(10));
        assertTrue(worldActionsCancelled(bob));

        // Alice through op and Carol through jalrivel.admin pass every check that Bob failed.
        for (StandInPlayer free : List.of(alice, carol)) {
            assertEquals(3.5, free.move(3.5, 64, 0.5).getX());
            assertFalse(free.use(1).useItemInHand() == Event.Result.DENY);
            assertTrue(free.click(10));
            assertFalse(worldActionsCancelled(free));
        }
        // Alice uses the same item at the same block: the item is consumed, and after 70 ticks TNT
        // is present.
        alice.look(0.5, 63, 4);
        alice.use(0);
        assertNull(alice.getInventory().getItem(0));
        server.tick(70);
        assertFalse(server.world("world").entities(EntityType.TNT).isEmpty());

        // The freeze is kept over a restart, and a player who joins afterwards gets the title
        // again; a second freeze command unfreezes, and that state is kept over the next restart
        // too.
        restart();
        bob = player("Bob");
        assertTrue(bob.messages().contains("title: SERVER FROZEN / Please wait..."));
        assertEquals(0.5, bob.move(3.5, 64, 0.5).getX());
        server.say(op("Alice"), "/jalrivel freeze");
        assertEquals(3.5, bob.move(3.5, 64, 0.5).getX());
        restart();
        assertEquals(3.5, player("Bob").move(3.5, 64, 0.5).getX());
    }

    @Test
    void recordModeHidesJoinQuitDeathAndChatFromFilteredPlayers() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.say(alice, "/jalrivel recordmode onlyyou");
        server.tick(1);
        // onlyyou hides events from Alice only and turns command feedback off server-wide.
        assertEquals(false, feedback());
        alice.clearMessages();
        bob.clearMessages();

        player("Carol");
        server.tick(1);
        server.say(bob, "hello");
        bob.damage(40, DamageCause.CUSTOM);
        server.tick(1);
        server.quit("Carol");
        server.tick(1);
        // Alice sees none of Carol's join, Bob's chat, Bob's death or Carol's quit, while Bob, who
        // is not filtered, sees all four in order.
        assertEquals(List.of(), alice.messages());
        assertEquals(List.of("Carol joined the game", "<Bob> hello", "Bob died", "Carol left the game"), bob.messages());

        // The same onlyyou command a second time switches it off and sets feedback back to true.
        server.say(alice, "/jalrivel recordmode onlyyou");
        server.tick(1);
        assertEquals(true, feedback());
        server.say(alice, "/jalrivel recordmode global");
        server.tick(1);
        assertEquals(false, feedback());
        alice.clearMessages();
        // Bob died above, so he respawns before his messages are checked again.
        bob.respawn();
        bob.clearMessages();
        server.say(bob, "muted");
        server.say(alice, "heard");
        player("Carol");
        server.tick(1);
        // Under global mode Bob sees nothing, and Alice sees her own chat and Carol's join but not
        // Bob's chat.
        assertEquals(List.of(), bob.messages());
        assertEquals(List.of("<Alice> heard", "Carol joined the game"), alice.messages());

        // Global mode is kept over a restart: feedback stays off, and Alice's join line reaches
        // only Alice.
        restart();
        server.tick(1);
        assertEquals(false, feedback());
        bob = player("Bob");
        alice = op("Alice");
        server.tick(1);
        assertFalse(bob.messages().contains("Alice joined the game"));
        assertTrue(alice.messages().contains("Alice joined the game"));
    }
}
