/*
 * Covers the daily Stab and Nuke claims, each on its own 24-hour cooldown, and /status in both
 * chat and GUI output. Cooldowns are moved by writing claim times through the plugin's data store,
 * so expiry is tested without waiting. itemNames reads display names in slot order, so list
 * comparisons also check the order of rewards. Status tests grant boosts to Bob and then compare
 * the lines or menu slots that Alice sees.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrivel.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Daily stab and nuke, and /status. */
class DailyAndStatusTest extends ServerTest {

    /**
     * 86,400,000 ms, the cooldown length the tests step past.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Display names of the items in the player's inventory. */
    private static List<String> itemNames(StandInPlayer p) {
        List<String> names = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) {
            // Empty slots come back as null from getContents and are skipped, so an empty
            // inventory gives an empty list.
            if (item != null) names.add(item.getItemMeta().getDisplayName());
        }
        return names;
    }

    private static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }

    @Test
    void dailyStabAndNukeOncePer24HoursEach() {
        StandInPlayer alice = op("Alice");
        server.say(alice, "/dailystab");
        assertEquals("You received 1x Stab!", last(alice));
        server.say(alice, "/dailystab");
        // Checked right after claiming, so the remaining time still reads 23h 59m.
        assertTrue(last(alice).startsWith("You can use this again in 23h 59m"), last(alice));
        server.say(alice, "/dailynuke");
        assertEquals("You received 1x TNT!", last(alice));
        server.say(alice, "/dailynuke");
        // Only the hour is matched here, which tolerates any delay since the nuke claim.
        assertTrue(last(alice).startsWith("You can use this again in 23h"), last(alice));
        assertEquals(List.of("Stab Shot", "Nuke Shot"), itemNames(alice));

        // A claim 24 h and a second ago no longer blocks the next one.
        plugin().data().setCooldown(alice.getUniqueId(), "daily_stab", System.currentTimeMillis() - DAY_MS - 1000);
        server.say(alice, "/dailystab");
        assertEquals("You received 1x Stab!", last(alice));
        assertEquals(List.of("Stab Shot", "Nuke Shot", "Stab Shot"), itemNames(alice));

        // With no free slot the item is dropped at the player's feet, not lost.
        for (int slot = 0; slot < 36; slot++) alice.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        // A claim time of 0 lies far more than a day back, so the nuke cooldown has expired.
        plugin().data().setCooldown(alice.getUniqueId(), "daily_nuke", 0);
        server.say(alice, "/dailynuke");
        List<Entity> dropped = server.world("world").entities(EntityType.ITEM);
        // Exactly one dropped item entity is in the world, and it must be the Nuke Shot.
        assertEquals(1, dropped.size());
        assertEquals("Nuke Shot", name(((Item) dropped.get(0)).getItemStack()));
    }

    @Test
    void dailyCommandErrors() {
        StandInPlayer bob = player("Bob");
        StandInPlayer alice = op("Alice");
        // Bob lacks permission, an extra argument gives usage, and the console is refused as a
        // non-player.
        for (String c : new String[] {"dailystab", "dailynuke"}) {
            server.say(bob, "/" + c);
            assertEquals("You do not have permission to use this command.", last(bob), c);
            server.say(alice, "/" + c + " extra");
            assertEquals("Usage: /" + c, last(alice), c);
            server.console(c);
            assertEquals("Only players can use this command.", lastConsole(), c);
        }
        // No error path handed out an item.
        assertEquals(List.of(), itemNames(alice));
        assertEquals(List.of(), itemNames(bob));
    }

    @Test
    void statusInChatMode() throws Exception {
        restartWithConfig("status:", "  output-mode: CHAT");
        StandInPlayer alice = op("Alice");
        player("Bob");
        server.say(alice, "/halfdamage Bob");
        server.say(alice, "/fastregen Bob");
        alice.clearMessages();
        // Nine toggles are listed; Bob has half damage and fast regen, hence 2/9.
        server.say(alice, "/status Bob");
        assertEquals(List.of("Status for Bob", "Enabled toggles: 2/9", "Immortality: OFF", "Fast Regen: ON",
                "Anti Armor Break: OFF", "Anti Shield Break: OFF", "Slow Hunger: OFF", "Half Damage: ON",
                "Double Effect: OFF", "Double Potion: OFF", "Record Mode: Only You: OFF"), alice.messages());
    }

    @Test
    void statusInGuiModeAndErrors() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.say(alice, "/halfdamage Bob");
        // Without a status config the player gets a menu instead of chat lines.
        server.say(alice, "/status Bob");
        var view = alice.getOpenInventory();
        // Colour codes, a section sign plus one character, are stripped so only the title text is
        // compared.
        assertEquals("Player Status", view.getTitle().replaceAll("\u00A7.", ""));
        // Slot 4 holds the summary head, slot 15 Half Damage and slot 11 a toggle Bob does not
        // have.
        ItemMeta head = view.getTopInventory().getItem(4).getItemMeta();
        assertEquals("§6Status for Bob", head.getDisplayName());
        assertTrue(head.getLore().get(0).endsWith("1/9 toggles"), head.getLore().get(0));
        ItemStack half = view.getTopInventory().getItem(15);
        assertEquals("§4Half Damage", name(half));
        assertEquals("§7Status: §aON", half.getItemMeta().getLore().get(0));
        assertEquals("§7Status: §cOFF", view.getTopInventory().getItem(11).getItemMeta().getLore().get(0));

        // The console always gets the chat form.
        server.console("status Bob");
        // Record Mode is the last chat line, showing that the console received the full list
        // rather than a menu.
        assertEquals("Record Mode: Only You: OFF", lastConsole());

        server.say(bob, "/status Alice");
        assertEquals("You do not have permission to use this command.", last(bob));
        server.say(alice, "/status");
        assertEquals("Usage: /status <player>", last(alice));
        server.say(alice, "/status Nobody");
        assertEquals("Player not found.", last(alice));
    }
}
