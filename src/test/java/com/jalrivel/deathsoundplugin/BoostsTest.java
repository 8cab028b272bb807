/*
 * Exercises the per-player boost toggles and the self-service double potion through real commands.
 * It then checks their effects on health, food, saturation, item durability and potion durations
 * against worked vanilla numbers. grant has op Alice give Bob one boost and advances a tick,
 * leaving both players in the fields for the test body. Helpers build base potions and read effect
 * durations and item damage. The last test covers refusal, usage and not-found replies, and shows
 * that issuing a boost twice switches it off again.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalrivel.ServerTest;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The per-player boosts and their commands. */
class BoostsTest extends ServerTest {

    /**
     * These six boosts are granted to another player by name; double potion is absent because it
     * applies to the sender and takes no argument.
     */
    private static final String[] TOGGLES = {"fastregen", "antiarmor", "antishield", "slowhunger", "halfdamage", "doubleeffect"};

    private StandInPlayer alice;
    private StandInPlayer bob;

    /** Alice (op) grants the boost to Bob, who is told a tick later. */
    private void grant(String command) {
        alice = op("Alice");
        bob = player("Bob");
        server.say(alice, "/" + command + " Bob");
        server.tick(1);
    }

    private static ItemStack potion(Material type, PotionType base) {
        ItemStack item = new ItemStack(type);
        // Potion items carry PotionMeta, so the cast holds for both POTION and SPLASH_POTION; the
        // changed meta is written back with setItemMeta.
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.setBasePotionType(base);
        item.setItemMeta(meta);
        return item;
    }

    private static int duration(StandInPlayer p, PotionEffectType type) {
        // getPotionEffect gives null when the effect is absent, so a test that might see no effect
        // checks for it first, as the last test does.
        return p.getPotionEffect(type).getDuration();
    }

    private static int damageOf(ItemStack item) {
        // Damage counts uses spent, so a chestplate with max durability 528 at damage 527 has one
        // use left.
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    @Test
    void fastRegenHealsOnlyWhenWellFedAndMultipliesFoodGains() {
        grant("fastregen");
        assertEquals("[Immortal] Bob now has Fast Regen!", last(alice));
        assertEquals("[Immortal] You now have Fast Regen! (2x food effectiveness)", last(bob));
        // From 20 health and 20 food, health drops to 15 and food to 3, below the level at which
        // the boost heals.
        bob.damage(5, DamageCause.CUSTOM);
        bob.hunger(17);
        server.tick(40);
        assertEquals(15.0, bob.getHealth(), 1e-9, "food 3: no healing");

        bob.getInventory().setItem(0, new ItemStack(Material.COOKED_BEEF));
        bob.eat(0);
        assertEquals(19, bob.getFoodLevel(), "3 + 8 * 2");
        // Saturation is read only after a tick, while the food level above was read right after
        // eating.
        server.tick(1);
        assertEquals(19.0f, bob.getSaturation(), 1e-4f, "3 + 12.8 * 2, capped at the food level");
        server.tick(40);
        // Two 20-tick periods add 2 HP to the 15 left after the damage.
        assertEquals(17.0, bob.getHealth(), 1e-9, "1 HP per 20 ticks");

        // Food stays at 19, so only the missing saturation can account for the lack of healing.
        bob.setSaturation(0);
        server.tick(40);
        assertEquals(17.0, bob.getHealth(), 1e-9, "no saturation: no healing");
    }

    @Test
    void antiArmorKeepsArmourButNotShieldsFromBreaking() {
        grant("antiarmor");
        assertEquals("[Immortal] Bob now has Anti Armor Break!", last(alice));
        bob.getInventory().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        bob.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        // 600 wear would break a 528-durability chestplate; the boost stops it at damage 527, and
        // the further 5 leave it there.
        bob.wear("chest", 600);
        bob.wear("chest", 5);
        assertEquals(527, damageOf(bob.getInventory().getChestplate()), "one use of 528 left");
        // The shield has 336 durability and is not covered by anti armor, so 400 wear destroys it.
        bob.wear("offhand", 400);
        assertEquals(Material.AIR, bob.getInventory().getItemInOffHand().getType());
    }

    @Test
    void antiShieldKeepsShieldsButNotArmourFromBreaking() {
        grant("antishield");
        assertEquals("[Immortal] Bob now has Anti Shield Break!", last(alice));
        bob.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        bob.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        bob.wear("offhand", 400);
        assertEquals(335, damageOf(bob.getInventory().getItemInOffHand()), "one use of 336 left");
        // The iron helmet has 165 durability and is not covered by anti shield, so 200 wear
        // removes it from the slot.
        bob.wear("head", 200);
        assertNull(bob.getInventory().getHelmet());
    }

    @Test
    void slowHungerHalvesFoodLossAndCarriesTheRemainder() {
        grant("slowhunger");
        assertEquals("Bob now has Slow Hunger.", last(alice));
        assertEquals("You now have Slow Hunger. (2x less food loss)", last(bob));
        // Each loss is halved and the remainder carried: 1 gives 0.5 (20), then 0.5 + 0.5 = 1
        // (19), 3 gives 1.5 so 1 is lost and 0.5 kept (18), the next 1 completes it (17), and 4
        // gives 2 (15).
        int[] losses = {1, 1, 3, 1, 4};
        int[] expected = {20, 19, 18, 17, 15};
        for (int i = 0; i < losses.length; i++) {
            bob.hunger(losses[i]);
            assertEquals(expected[i], bob.getFoodLevel(), "after loss #" + i);
        }
    }

    @Test
    void halfDamageHalvesDamage() {
        grant("halfdamage");
        assertEquals("Bob now has Half Damage.", last(alice));
        assertEquals("You now take half damage.", last(bob));
        // 7 halved is 3.5, so 20 - 3.5 = 16.5.
        bob.damage(7, DamageCause.ENTITY_ATTACK);
        assertEquals(16.5, bob.getHealth(), 1e-9);
    }

    @Test
    void doubleEffectDoublesEnchantedGoldenAppleEffects() {
        grant("doubleeffect");
        assertEquals("[Immortal] Bob now has Double Effect.", last(alice));
        bob.getInventory().setItem(0, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE));
        bob.eat(0);
        server.tick(1);
        // The vanilla durations of 400, 2400, 6000 and 6000 ticks are doubled, less the one tick
        // just run.
        assertEquals(799, duration(bob, PotionEffectType.REGENERATION));
        assertEquals(4799, duration(bob, PotionEffectType.ABSORPTION));
        assertEquals(11999, duration(bob, PotionEffectType.RESISTANCE));
        assertEquals(11999, duration(bob, PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void doublePotionDoublesOwnDrunkAndSplashPotionsOnly() {
        StandInPlayer bob = player("Bob");
        StandInPlayer carl = player("Carl");
        // Double potion is gated by a permission rather than op status and applies to the sender,
        // so Bob enables it for himself.
        server.perm("Bob", "jalrivel.doublepotion", true);
        server.say(bob, "/doublepotion");
        assertEquals("[Immortal] Your own drink and splash potion durations are now doubled.", last(bob));

        bob.getInventory().setItem(0, potion(Material.POTION, PotionType.SWIFTNESS));
        bob.getInventory().setItem(1, potion(Material.SPLASH_POTION, PotionType.STRENGTH));
        carl.getInventory().setItem(0, potion(Material.POTION, PotionType.SWIFTNESS));
        bob.eat(0);
        bob.splash(1);
        carl.eat(0);
        server.tick(1);
        // Swiftness and strength both last 3600 ticks; doubled to 7200 and less one elapsed tick
        // gives 7199, whether drunk or splashed.
        assertEquals(7199, duration(bob, PotionEffectType.SPEED));
        assertEquals(7199, duration(bob, PotionEffectType.STRENGTH));
        assertEquals(3599, duration(carl, PotionEffectType.SPEED), "Carl has no double potion");
    }

    @Test
    void boostCommandErrorsAndTogglingOff() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        StandInPlayer carol = player("Carol");
        // For each boost: refusal for a non-op, usage without a target, not found for an unknown
        // name, then two grants to Bob that switch it on and back off.
        for (String c : TOGGLES) {
            server.say(carol, "/" + c + " Bob");
            assertEquals("You do not have permission to use this command.", last(carol), c);
            server.say(alice, "/" + c);
            assertEquals("Usage: /" + c + " <player>", last(alice), c);
            server.say(alice, "/" + c + " Nobody");
            assertEquals("Player not found.", last(alice), c);
            server.say(alice, "/" + c + " Bob");
            server.say(alice, "/" + c + " Bob");
        }
        server.tick(1);
        // Double effect is the last entry in TOGGLES, so its off messages are the latest for both
        // players.
        assertEquals("[Immortal] Bob no longer has Double Effect.", last(alice));
        assertEquals("[Immortal] Your Double Effect has been disabled.", last(bob));
        // Joining every message lets the other off notices be found wherever they fall in the
        // history.
        String off = String.join("|", alice.messages()) + "|" + String.join("|", bob.messages());
        for (String s : new String[] {"Bob no longer has Fast Regen!", "Bob no longer has Anti Armor Break!",
                "Bob no longer has Anti Shield Break!", "Bob no longer has Slow Hunger.", "Bob no longer has Half Damage.",
                "Your Slow Hunger has been disabled.", "Your Half Damage has been disabled."}) {
            assertEquals(true, off.contains(s), s);
        }
        // From 20 health and 20 food with every boost off, 4 damage leaves 16 and a food loss of 2
        // leaves 18.
        bob.damage(4, DamageCause.CUSTOM);
        bob.hunger(2);
        assertEquals(16.0, bob.getHealth(), 1e-9, "full damage once half damage is off");
        assertEquals(18, bob.getFoodLevel(), "full food loss once slow hunger is off");
        bob.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        bob.wear("head", 200);
        assertNull(bob.getInventory().getHelmet(), "armour breaks once anti armor is off");

        server.say(carol, "/doublepotion");
        assertEquals("You do not have permission to use this command.", last(carol));
        server.say(alice, "/doublepotion extra");
        assertEquals("Usage: /doublepotion", last(alice));
        server.console("doublepotion");
        assertEquals("Only players can use this command.", lastConsole());
        server.say(alice, "/doublepotion");
        // The second call toggles double potion back off for Alice.
        server.say(alice, "/doublepotion");
        assertEquals("[Immortal] Your Double Potion has been disabled.", last(alice));
        alice.getInventory().setItem(0, potion(Material.POTION, PotionType.SWIFTNESS));
        alice.eat(0);
        server.tick(1);
        // This check comes before duration, which would throw if the effect were missing.
        assertNotNull(alice.getPotionEffect(PotionEffectType.SPEED));
        assertEquals(3599, duration(alice, PotionEffectType.SPEED), "not doubled once off");
    }
}
