/*
 * Checks /osauth and every form of /orbitalstrike: coordinate strikes, crosshair strikes, and the
 * give form that hands out payload items carrying their settings in persistent data. Strike
 * results are counted as TNT or arrow entities per world after server.tick has passed the rod
 * delay, 60 ticks for strikes and 20 for railgun volleys under the bundled config. Item results
 * are found by display name in the inventory and read through the plugin's NamespacedKeys. The
 * error tests also tick afterwards and check that no entity was spawned, so a refused command must
 * not schedule anything.
 */
package com.jalrivel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class OrbitalStrikeTest extends ServerTest {

    private String run(StandInPlayer p, String line) {
        server.say(p, line);
        return last(p);
    }

    /**
     * Lists only primed TNT entities of the named world; the world names used are world,
     * world_nether and world_the_end.
     */
    private List<Entity> tnt(String world) {
        return server.world(world).entities(EntityType.TNT);
    }

    /** Asserts every TNT of the world sits at that x/z (and y unless null) with that fuse. */
    private void assertTnt(String world, int count, double x, Double y, double z, int fuse) {
        List<Entity> all = tnt(world);
        assertEquals(count, all.size());
        for (Entity e : all) {
            assertEquals(x, e.getLocation().getX());
            assertEquals(z, e.getLocation().getZ());
            // A null y skips the height check, used for stab columns whose TNT sit at many
            // heights.
            if (y != null) assertEquals(y, e.getLocation().getY());
            assertEquals(fuse, ((TNTPrimed) e).getFuseTicks());
        }
    }

    /**
     * Reads a value stored on the item under a key namespaced to the plugin; returns null when
     * that key or type is absent.
     */
    private <T> T data(ItemStack item, String key, PersistentDataType<?, T> type) {
        return item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(server.getPlugin(), key), type);
    }

    /**
     * Matches the exact display name, so "Railgun" does not match "Railgun Shot" and items without
     * meta are skipped.
     */
    private List<ItemStack> named(StandInPlayer p, String name) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack i : p.getInventory().getContents())
            if (i != null && i.hasItemMeta() && name.equals(i.getItemMeta().getDisplayName())) out.add(i);
        return out;
    }

    // /osauth lets a player without orbitalstrike.admin strike (but not give items).
    @Test
    void osauthGrantsStrikeAccess() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        // Bob is neither op nor authorized, so the strike is refused with its own message rather
        // than the permission one.
        assertEquals("You are not authorized!", run(bob, "/orbitalstrike nuke 0 64 0 1"));
        // Authorization for 60 seconds lets Bob launch a size 1 nuke: the centre TNT plus one ring
        // of 84 gives 85.
        server.say(alice, "/osauth Bob 60");
        server.say(bob, "/orbitalstrike nuke 0 64 0 1");
        server.tick(60);
        assertEquals(85, tnt("world").size());
        // The give form stays restricted to orbitalstrike.admin even for an authorized player.
        assertEquals("You don't have permission!", run(bob, "/orbitalstrike stab 1"));
    }

    // Errors: permission, wrong count, unknown player, not a number, outside 1..86400.
    @Test
    void osauthErrors() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        assertEquals("You don't have permission!", run(bob, "/osauth Bob 60"));
        assertEquals("Usage: /osauth <player> <seconds>", run(alice, "/osauth Bob"));
        // An unknown name is quoted back in the reply.
        assertEquals("Player 'Nobody' not found!", run(alice, "/osauth Nobody 60"));
        assertEquals("Invalid number!", run(alice, "/osauth Bob ten"));
        // Both ends outside 1..86400 are refused, 0 and 86401, so the bounds are inclusive.
        assertEquals("Seconds must be between 1 and 86400!", run(alice, "/osauth Bob 0"));
        assertEquals("Seconds must be between 1 and 86400!", run(alice, "/osauth Bob 86401"));
    }

    // After the rod delay a nuke spawns its rings 72 above y; a stab spawns the column.
    @Test
    void coordinateNukeAndStabAfterRodDelay() {
        StandInPlayer alice = op("Alice");
        server.say(alice, "/orbitalstrike nuke 10 50 -20");
        // At 59 ticks nothing has spawned; the 60th tick releases the strike.
        server.tick(59);
        assertEquals(0, tnt("world").size());
        server.tick(1);
        // default size 10: centre + 84 + 50 + 4 x 70 + 90 + 3 x 100
        assertTnt("world", 805, 10.5, 122.0, -19.5, 80);
        // The console can use the coordinate form, and the trailing end selects world_the_end; the
        // stab TNT have a fuse of 0.
        server.console("orbitalstrike stab 3 64 -7 end");
        server.tick(60);
        // end: grass 63 and stone 1..62 get two TNT each, then 80 breakers above the bedrock
        assertTnt("world_the_end", 206, 3.5, null, -6.5, 0);
    }

    // Rules: world aliases, size after a world or alone, bounds 1..32.
    @Test
    void coordinateStrikeWorldAndSize() {
        StandInPlayer alice = op("Alice");
        // nether and overworld are accepted as world names, and a size may follow the world or
        // stand alone after the coordinates.
        server.say(alice, "/orbitalstrike nuke 0 64 0 nether 2");
        server.say(alice, "/orbitalstrike nuke 0 64 0 overworld 32");
        server.say(alice, "/orbitalstrike nuke 0 64 0 1");
        server.tick(60);
        // Size 2 in the nether is the centre, 84 and 50, so 135 TNT at 64 + 72 = 136.
        assertTnt("world_nether", 135, 0.5, 136.0, 0.5, 80);
        // 32 rings: the ten default ones (805) plus 22 of 100, and one ring of 84 + centre
        assertEquals(805 + 2200 + 85, tnt("world").size());
    }

    // Errors: bad coordinates, bad size, unknown payload, too few arguments.
    @Test
    void coordinateStrikeErrors() {
        StandInPlayer alice = op("Alice");
        // Coordinates are parsed before the payload name, so a non-number is reported even though
        // foo is also unknown.
        assertEquals("Invalid coordinates!", run(alice, "/orbitalstrike foo a 1 2"));
        assertEquals("Size must be between 1 and 32!", run(alice, "/orbitalstrike nuke 0 64 0 33"));
        assertEquals("Size must be between 1 and 32!", run(alice, "/orbitalstrike stab 0 64 0 end 0"));
        assertEquals("Unknown payload: foo", run(alice, "/orbitalstrike foo 1 2 3"));
        // Only two arguments after the command select the coordinate form's usage line.
        assertEquals("Usage: /orbitalstrike <nuke|stab> <x> <y> <z> [world] [size]", run(alice, "/orbitalstrike foo 1"));
        alice.clearMessages();
        server.say(alice, "/orbitalstrike");
        // A bare command replies with three lines, the last one being the wither-rod usage.
        assertEquals(3, alice.messages().size());
        assertEquals("Usage: /orbitalstrike <wither-rod> <amount>", last(alice));
        server.tick(100);
        // Counts every non-player entity, TNT or otherwise, after enough ticks for any delayed
        // strike to appear.
        assertEquals(0, server.world("world").getEntities().stream().filter(e -> !(e instanceof StandInPlayer)).count());
    }

    // Crosshair nuke / stab at the looked-at block; railgun forms spawn 45 railgun arrows.
    @Test
    void crosshairStrikes() {
        StandInPlayer alice = op("Alice");
        // Looking at a point on the surface targets the block below it, so the nuke lands 72 above
        // y 63 at 135.
        alice.look(5.5, 64, -4.5);
        server.say(alice, "/orbitalstrike crosshair nuke 1");
        server.tick(60);
        assertTnt("world", 85, 5.5, 135.0, -4.5, 80);
        server.say(alice, "/orbitalstrike crosshair stab");
        server.tick(60);
        // The stab adds its column to the 85 nuke TNT still present.
        assertEquals(85 + 334, tnt("world").size());

        server.say(alice, "/orbitalstrike crosshair railgun-straight 0");
        // Radius 0 railgun volleys wait 20 ticks before any arrow appears.
        server.tick(19);
        assertEquals(0, server.world("world").entities(EntityType.ARROW).size());
        server.tick(1);
        server.say(alice, "/orbitalstrike crosshair railgun-shower 2");
        server.tick(20);
        List<Entity> arrows = server.world("world").entities(EntityType.ARROW);
        // Two volleys of 45 arrows, each tagged railgun_arrow with true.
        assertEquals(90, arrows.size());
        for (int i = 0; i < 90; i++) {
            assertEquals(Boolean.TRUE, arrows.get(i).getPersistentDataContainer()
                    .get(new NamespacedKey(server.getPlugin(), "railgun_arrow"), PersistentDataType.BOOLEAN));
            // The straight volley's arrows have Alice as shooter; the shower volley's 45 have
            // none.
            assertEquals(i < 45 ? alice : null, ((Arrow) arrows.get(i)).getShooter());
        }
    }

    // Errors: console sender, usage, nothing in sight, bad size / radius, unknown payload.
    @Test
    void crosshairErrors() {
        StandInPlayer alice = op("Alice");
        server.console("orbitalstrike crosshair nuke");
        // Crosshair targeting needs a player's line of sight, so the console is refused.
        assertEquals("Only players can use crosshair targeting!", lastConsole());
        assertEquals("Usage: /orbitalstrike crosshair <nuke|stab|railgun-straight|railgun-shower> [size|radius]",
                run(alice, "/orbitalstrike crosshair"));
        // Looking straight up into open sky finds no block within the 1500-block range.
        alice.look(0.5, 300, 0.5);
        assertEquals("No block in crosshair within 1500 blocks.", run(alice, "/orbitalstrike crosshair nuke"));
        alice.look(3.5, 64, 3.5);
        assertEquals("Size must be between 1 and 32!", run(alice, "/orbitalstrike crosshair nuke 33"));
        // The railgun radius range 0..50 includes 0, unlike size, which starts at 1.
        assertEquals("Radius must be between 0 and 50!", run(alice, "/orbitalstrike crosshair railgun-shower 51"));
        assertEquals("Unknown payload: foo", run(alice, "/orbitalstrike crosshair foo"));
        server.tick(100);
        assertEquals(0, server.world("world").getEntities().stream().filter(e -> !(e instanceof StandInPlayer)).count());
    }

    // The give form hands out every payload with its stored settings.
    @Test
    void giveFormHandsOutPayloads() {
        StandInPlayer alice = op("Alice");
        // Earlier messages are cleared so the empty check below proves the give form replies with
        // nothing on success.
        alice.clearMessages();
        // Each line gives one payload: stab amount 2, nuke ring size 5, wolf count 20, stasis with
        // a crosshair x, totem-stasis at 1 2 3, darkness 1m for range 30, and a shower railgun of
        // radius 2.5.
        for (String line : List.of("stab 2", "nuke 1 5", "wolf 1 20", "wither-rod 1", "stasis 1 crosshair 70 -5",
                "totem-stasis 1 1 2 3", "darkness 1 1m 30", "railgun shower 2 2.5"))
            server.say(alice, "/orbitalstrike " + line);
        assertEquals(List.of(), alice.messages());
        assertEquals(2, named(alice, "Stab Shot").size());
        assertEquals(Material.FISHING_ROD, named(alice, "Stab Shot").get(0).getType());
        assertEquals(5, data(named(alice, "Nuke Shot").get(0), "nuke_ring_size", PersistentDataType.INTEGER));
        assertEquals(20, data(named(alice, "Orbital Wolf").get(0), "wolf_amount", PersistentDataType.INTEGER));
        assertEquals(1, named(alice, "Wither Rod").size());
        ItemStack stasis = named(alice, "Stasis").get(0);
        // A crosshair coordinate is stored as Integer.MIN_VALUE, while the fixed y and z keep
        // their given values.
        assertEquals(Integer.MIN_VALUE, data(stasis, "stasis_x", PersistentDataType.INTEGER));
        assertEquals(70, data(stasis, "stasis_y", PersistentDataType.INTEGER));
        assertEquals(-5, data(stasis, "stasis_z", PersistentDataType.INTEGER));
        // The stasis item remembers the world the giver stood in.
        assertEquals("world", data(stasis, "stasis_world", PersistentDataType.STRING));
        ItemStack totem = named(alice, "Totem Stasis").get(0);
        assertEquals(Material.TOTEM_OF_UNDYING, totem.getType());
        assertEquals(List.of(1, 2, 3), List.of(data(totem, "totem_stasis_x", PersistentDataType.INTEGER),
                data(totem, "totem_stasis_y", PersistentDataType.INTEGER), data(totem, "totem_stasis_z", PersistentDataType.INTEGER)));
        ItemStack dark = named(alice, "Darkness").get(0);
        // The time 1m is stored as 60.
        assertEquals(60, data(dark, "darkness_time", PersistentDataType.INTEGER));
        assertEquals(30.0, data(dark, "darkness_range", PersistentDataType.DOUBLE));
        List<ItemStack> railguns = named(alice, "Railgun");
        assertEquals(2, railguns.size());
        assertEquals(Material.BOW, railguns.get(0).getType());
        assertEquals("shower", data(railguns.get(0), "railgun_type", PersistentDataType.STRING));
        assertEquals(2.5, data(railguns.get(0), "railgun_radius", PersistentDataType.DOUBLE));
        // Two railgun bows come with two arrows in total.
        assertEquals(2, Arrays.stream(alice.getInventory().getContents())
                .filter(i -> i != null && i.getType() == Material.ARROW).mapToInt(ItemStack::getAmount).sum());
    }

    // Give errors, as the code words them; nothing is given.
    @Test
    void giveFormErrors() {
        StandInPlayer alice = op("Alice");
        // The give form needs a player to receive items, so the console is refused.
        server.console("orbitalstrike stab 1");
        assertEquals("Only players can use this command!", lastConsole());
        // Each pair is an argument line and the exact reply; they cover usage, amount, ring size,
        // wolf count, stasis coordinates, time format, range, railgun type and radius checks.
        String[][] cases = {
                {"wolf", "Usage: /orbitalstrike <payload> <amount> [wolfAmount|ringSize|x y z|time range]"},
                {"stab 0", "Amount must be between 1 and 64!"},
                {"nuke 1 33", "Ring size must be between 1 and 32!"},
                {"wolf 1 0", "Invalid wolf amount!"},
                {"wolf 1 501", "Wolf amount cannot exceed 500 to prevent server crashes!"},
                {"stasis 1 1 2", "Usage: /orbitalstrike stasis <amount> <x|crosshair> <y|crosshair> <z|crosshair>"},
                {"stasis 1 1 up 2", "Invalid Y coordinate!"},
                {"totem-stasis 1 crosshair 2 3", "Invalid X coordinate!"},
                {"darkness 1 5d", "Invalid time format! Use format like: 25s, 1m, 1h"},
                {"darkness 1 25s 1001", "Range must be between 1 and 1000!"},
                {"railgun straight", "Usage: /orbitalstrike railgun <straight|shower> <amount> [radius]"},
                {"railgun laser 1", "Invalid railgun type! Use 'straight' or 'shower'"},
                {"railgun straight 65", "Amount must be between 1 and 64!"},
                {"railgun straight 1 -1", "Arrow radius must be between 0 and 50!"}};
        // The third argument names the failing case in the assertion message.
        for (String[] c : cases) assertEquals(c[1], run(alice, "/orbitalstrike " + c[0]), c[0]);
        // No case may put an item in the inventory, so every slot must stay empty.
        for (ItemStack i : alice.getInventory().getContents()) assertNull(i);
    }
}
