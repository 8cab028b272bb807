/*
 * Uses the items handed out by /orbitalstrike: strike rods, wolf, stasis and darkness rods, Totem
 * Stasis and Railgun bows. Items land in slots 0, 1, 2 in the order they are given, and
 * a.use(slot) or a.shoot(slot) fires the item in that slot, after which the tests check what
 * spawned, where players ended up and whether the item was used up. The alice helper aims at a
 * fixed grass block, so strikes and stasis use that block as target. Delays come from config, so
 * the tests restart with a shorter rod or arrow delay to keep tick counts small.
 */
package com.jalrivel.base;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrivel.ServerTest;

import java.time.Duration;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Payload rods, Totem Stasis, Railgun bows. */
class PayloadItemsTest extends ServerTest {

    /**
     * Alice is an op, so she can give herself items; y 63.9 aims just inside the top of the grass
     * block.
     */
    private StandInPlayer alice() {
        StandInPlayer a = op("Alice");
        a.look(5.5, 63.9, 7.5); // the grass block at 5 63 7
        return a;
    }

    private List<Entity> all(EntityType type) {
        return server.world("world").entities(type);
    }

    private static void assertAt(Location l, double x, double y, double z) {
        // Compares all three coordinates in one list so a failure shows the full position.
        assertEquals(List.of(x, y, z), List.of(l.getX(), l.getY(), l.getZ()));
    }

    @Test
    void strikeRodsHitTheLookedAtBlockAfterTheRodDelayAndAreUsedUp() throws Exception {
        // 0.5 seconds of rod delay is 10 ticks, checked below by 9 empty ticks and the tenth.
        restartWithConfig("orbital:", "  rod-delay-seconds: 0.5");
        StandInPlayer a = alice();
        server.say(a, "/orbitalstrike stab 1");
        server.say(a, "/orbitalstrike nuke 1 2");
        server.say(a, "/orbitalstrike wither-rod 1");
        for (int slot = 0; slot < 3; slot++) {
            // Each rod is removed from its slot as soon as it is used, before its strike happens.
            a.use(slot);
            assertNull(a.getInventory().getItem(slot));
        }
        server.tick(9);
        // At 9 ticks neither TNT nor withers exist yet.
        assertTrue(all(EntityType.TNT).isEmpty() && all(EntityType.WITHER).isEmpty());
        server.tick(1);
        List<Entity> tnt = all(EntityType.TNT);
        assertTrue(tnt.stream().allMatch(t -> t.getLocation().getX() == 5.5 && t.getLocation().getZ() == 7.5));
        // Nuke: the centre TNT and rings of 84 and 50, 72 above the block; stab: the column from the block down.
        assertEquals(135, tnt.stream().filter(t -> t.getLocation().getY() == 135).count());
        assertTrue(tnt.stream().anyMatch(t -> t.getLocation().getY() == 63));
        // The wither rod given with amount 1 spawns two withers.
        assertEquals(2, all(EntityType.WITHER).size());
    }

    @Test
    void wolfStasisAndDarknessRods() {
        StandInPlayer a = alice(), bob = player("Bob"), carol = player("Carol");
        // Bob stands 15 blocks from Alice and Carol 25, either side of the darkness range of 20.
        bob.move(15.5, 64, 0.5);
        carol.move(25.5, 64, 0.5);
        server.say(a, "/orbitalstrike wolf 1 5");
        server.say(a, "/orbitalstrike stasis 1 100 crosshair 20");
        server.say(a, "/orbitalstrike darkness 1 10s 20");
        // The wolf rod spawns the 5 wolves at once, with no delay, each tamed and owned by Alice.
        a.use(0);
        List<Entity> wolves = all(EntityType.WOLF);
        assertEquals(5, wolves.size());
        assertTrue(wolves.stream().allMatch(w -> ((Wolf) w).isTamed() && a.equals(((Wolf) w).getOwner())));
        // Darkness lasts 10s, 200 ticks, for Bob in range, not Carol beyond it or Alice who used
        // it.
        a.use(2);
        assertEquals(200, bob.getPotionEffect(PotionEffectType.DARKNESS).getDuration());
        assertFalse(carol.hasPotionEffect(PotionEffectType.DARKNESS) || a.hasPotionEffect(PotionEffectType.DARKNESS));
        // The stasis x 100 and z 20 are fixed while y comes from the crosshair block, so Alice
        // ends at 100.5, 63, 20.5 two ticks later.
        a.use(1);
        server.tick(2);
        assertAt(a.getLocation(), 100.5, 63, 20.5);
        for (int slot = 0; slot < 3; slot++) assertNull(a.getInventory().getItem(slot));
    }

    @Test
    void rodsWithoutBlockInSightOrPluginTagAreKept() {
        StandInPlayer a = alice();
        server.say(a, "/orbitalstrike stab 1");
        server.say(a, "/orbitalstrike stasis 1 crosshair 70 0");
        // A fishing rod named Stab Shot but without the plugin's data is ignored when used.
        ItemStack fake = new ItemStack(Material.FISHING_ROD);
        ItemMeta meta = fake.getItemMeta();
        meta.setDisplayName("Stab Shot");
        fake.setItemMeta(meta);
        a.getInventory().setItem(2, fake);
        a.use(2);
        // Looking into the sky leaves the real stab and stasis rods nothing to hit; each reports
        // it and keeps the item.
        a.look(0.5, 300, 0.5);
        a.use(0);
        assertEquals("No block in crosshair within 1500 blocks.", last(a));
        a.clearMessages();
        a.use(1);
        assertEquals("No block in crosshair within 1500 blocks.", last(a));
        server.tick(100);
        assertTrue(all(EntityType.TNT).isEmpty());
        // Alice stays at her starting point, so the stasis rod did not teleport her.
        assertAt(a.getLocation(), 0.5, 64, 0.5);
        for (int slot = 0; slot < 3; slot++) assertEquals(Material.FISHING_ROD, a.getInventory().getItem(slot).getType());
    }

    @Test
    void totemStasisSendsItsSavedHolderToTheStoredPoint() {
        StandInPlayer a = op("Alice");
        server.say(a, "/orbitalstrike totem-stasis 1 50 80 -30");
        // The fatal hit pops the Totem Stasis from slot 0, leaving 1.0 health and an empty slot.
        a.damage(40, DamageCause.ENTITY_ATTACK);
        assertEquals(1.0, a.getHealth());
        assertNull(a.getInventory().getItem(0));
        server.tick(2);
        // Two ticks later the holder is at the stored point, on block centres in x and z.
        assertAt(a.getLocation(), 50.5, 80, -29.5);
    }

    @Test
    void plainTotemInMainHandShieldsTotemStasisInOffHand() {
        StandInPlayer a = op("Alice");
        server.say(a, "/orbitalstrike totem-stasis 1 50 80 -30");
        // Moving the Totem Stasis to the off hand and a plain totem into slot 0 makes the plain
        // one pop first.
        a.getInventory().setItemInOffHand(a.getInventory().getItem(0));
        a.getInventory().setItem(0, new ItemStack(Material.TOTEM_OF_UNDYING));
        a.damage(40, DamageCause.ENTITY_ATTACK);
        server.tick(5);
        // Alice is not moved and still holds the Totem Stasis, so only a popped Totem Stasis
        // teleports.
        assertAt(a.getLocation(), 0.5, 64, 0.5);
        assertEquals("Totem Stasis", a.getInventory().getItemInOffHand().getItemMeta().getDisplayName());
    }

    @Test
    void railgunVolleyStrikesAfterArrowDelayAndItsArrowsDeal1500() throws Exception {
        // 500 ms of arrow delay is 10 ticks, checked by 9 ticks with only the shot arrow and the
        // tenth.
        restartWithConfig("railgun:", "  arrow-delay-millis: 500");
        StandInPlayer a = alice(), bob = player("Bob");
        server.say(a, "/orbitalstrike railgun straight 1 0");
        // The bow goes in slot 0 and its arrow in slot 1.
        assertEquals(Material.ARROW, a.getInventory().getItem(1).getType());
        a.shoot(0);
        server.tick(9);
        assertEquals(1, all(EntityType.ARROW).size());
        server.tick(1);
        List<Entity> arrows = all(EntityType.ARROW);
        // The shot arrow plus a volley of 45.
        assertEquals(46, arrows.size());
        NamespacedKey key = new NamespacedKey(plugin(), "railgun_arrow");
        Entity railArrow = arrows.get(1);
        assertTrue(railArrow.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN));
        // A volley flies from in front of the shooter straight at the looked-at block.
        Location eye = a.getEyeLocation();
        assertTrue(railArrow.getLocation().distance(eye) < 4);
        assertTrue(railArrow.getVelocity().normalize()
                .distance(new Location(eye.getWorld(), 5, 63, 7).toVector().subtract(eye.toVector()).normalize()) < 1e-6);
        // Raising Bob's health to 2000 keeps him alive to measure the hit: 2000 falling to 500 is
        // 1500 damage.
        bob.getAttribute(Attribute.MAX_HEALTH).setBaseValue(2000);
        bob.setHealth(2000);
        Location at = railArrow.getLocation();
        bob.move(at.getX(), at.getY(), at.getZ());
        server.hit(bob, EntityType.ARROW);
        assertEquals(500.0, bob.getHealth());

        // Underground, spawn points inside rock step toward the eye and stop within a block of it.
        a.move(0.5, 40, 0.5);
        a.getWorld().getBlockAt(0, 40, 0).setType(Material.AIR);
        a.getWorld().getBlockAt(0, 41, 0).setType(Material.AIR);
        a.look(0.5, 45, 0.5);
        server.say(a, "/orbitalstrike railgun straight 1 4");
        // The preemptive timeout fails the test if stepping spawn points toward the eye never
        // ends.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            a.shoot(1);
            server.tick(10);
        });
        // The last 45 arrows are the new volley.
        List<Entity> now = all(EntityType.ARROW), volley = now.subList(now.size() - 45, now.size());
        assertEquals(46, now.size() - arrows.size() + 1); // the shot arrow and the volley; one hit Bob
        // Every arrow of the volley stops within 2 blocks of the eye.
        assertTrue(volley.stream().allMatch(e -> e.getLocation().distance(a.getEyeLocation()) <= 2));
    }

    @Test
    void railgunShowerFallsOnTheBlockWhileSkyShotsAndPlainArrowsStayPlain() {
        StandInPlayer a = alice(), bob = player("Bob");
        server.say(a, "/orbitalstrike railgun shower 2 0");
        a.shoot(0);
        server.tick(20);
        List<Entity> arrows = all(EntityType.ARROW);
        assertEquals(46, arrows.size());
        // Entries 1 to 45 are the shower volley: at y 87.5 or above, falling, within 4 blocks of x
        // 5.5.
        assertTrue(arrows.subList(1, 46).stream().allMatch(e -> e.getLocation().getY() >= 87.5
                && e.getVelocity().getY() < 0 && Math.abs(e.getLocation().getX() - 5.5) <= 4));
        // Shooting into the sky finds no block, so the arrow stays a plain arrow without a volley.
        a.look(0.5, 300, 0.5);
        Entity plain = a.shoot(2);
        server.tick(40);
        // After 40 ticks there is only that one extra arrow, confirming no volley followed.
        assertEquals(47, all(EntityType.ARROW).size());
        Location at = plain.getLocation();
        bob.move(at.getX(), at.getY(), at.getZ());
        server.hit(bob, EntityType.ARROW);
        // A plain arrow hit takes Bob from 20 to 16, far from the railgun arrow's 1500.
        assertEquals(16.0, bob.getHealth());
    }
}
