/*
 * Drives the /jalrivel menus by clicking slots and reading titles and lore, and drives the
 * /jalrivel subcommands by chat and console. Each menu is checked for navigation, for one item
 * whose effect matches its lore, and for the permission each item checks by itself. A reload test
 * edits config.yml on disk and expects the change to take effect.
 */
package com.jalrivel.deathsoundplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrivel.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The /jalrivel menus and the /jalrivel subcommands. */
class MenuTest extends ServerTest {

    /**
     * Menu items and commands refuse with different texts, so the assertions can tell which check
     * refused.
     */
    private static final String DENIED_ITEM = "You do not have permission to use this menu item.";
    private static final String DENIED_COMMAND = "You do not have permission to use this command.";

    /**
     * Titles carry color codes, so they are stripped before they are compared.
     */
    private static String title(StandInPlayer p) {
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    /**
     * The lore lines are joined with "|" so that one contains check can match any line; an empty
     * slot or an item with no lore fails with an exception.
     */
    private static String lore(StandInPlayer p, int slot) {
        return ChatColor.stripColor(String.join("|",
                p.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore()));
    }

    @Test
    void menusNavigateAndOneItemPerMenuDoesWhatItsLoreSays() {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.say(alice, "/jalrivel");
        assertEquals("JalriVel Menu", title(alice));

        // false from click means the click was cancelled, yet the click on slot 19 still opens
        // Player Settings.
        assertFalse(alice.click(19), "menu clicks are cancelled");
        assertEquals("Player Settings", title(alice));
        // The random nickname comes from the same five names that the nickname tests use, and it
        // lands within three ticks while the menu stays open.
        alice.click(12); // Random Nickname
        server.tick(3);
        assertTrue(List.of("Steve", "Alex", "Notch", "Herobrine", "Dinnerbone").contains(alice.getDisplayName()));
        assertEquals("Player Settings", title(alice));

        alice.click(31); // Back
        alice.click(21);
        assertEquals("Combat & Survival", title(alice));
        alice.click(12); // Fast Regen
        assertEquals("Fast Regen enabled!", last(alice));
        // Lore is only checked after two ticks, the time the menu is given to show the new status.
        server.tick(2);
        assertTrue(lore(alice, 12).contains("Status: ON"));

        alice.click(40); // Back
        alice.click(23);
        assertEquals("Recording & Chat", title(alice));
        alice.click(15); // Chat Mode: Normal -> Proximity
        assertEquals("Chat mode set to proximity.", last(alice));
        server.tick(2);
        assertTrue(lore(alice, 15).contains("Current: Proximity"));

        alice.click(31);
        alice.click(25);
        assertEquals("Admin Tools", title(alice));
        alice.click(10); // Server Freeze
        // The freeze button acts just like /jalrivel freeze: it broadcasts who froze the server,
        // and Bob's move to x 4.5 is undone.
        assertEquals("SERVER HAS BEEN FROZEN by Alice", last(bob));
        assertEquals(0.5, bob.move(4.5, 64, 0.5).getX());
        server.tick(2);
        assertTrue(lore(alice, 10).contains("Status: ON"));

        alice.click(31);
        // "Crafting" is the title of the player's own inventory view, so it means that no plugin
        // menu is open.
        alice.click(40); // Close
        assertEquals("Crafting", title(alice));

        server.say(alice, "/status Bob");
        assertEquals("Player Status", title(alice));
        alice.click(49); // Close
        assertEquals("Crafting", title(alice));
    }

    @Test
    void menuItemsCheckTheirOwnPermission() {
        StandInPlayer bob = player("Bob");
        server.say(bob, "/jalrivel");
        // Without jalrivel.gui the command is refused before any menu opens.
        assertEquals(DENIED_COMMAND, last(bob));
        assertEquals("Crafting", title(bob));

        // With jalrivel.gui and jalrivel.recordmode the menu opens, but the Admin Tools item shows
        // no permission in its lore and refuses the click.
        server.perm("Bob", "jalrivel.gui", true);
        server.perm("Bob", "jalrivel.recordmode", true);
        server.say(bob, "/jalrivel");
        assertTrue(lore(bob, 25).contains("Access: No permission"));
        bob.click(25); // Admin Tools
        assertEquals(DENIED_ITEM, last(bob));
        assertEquals("JalriVel Menu", title(bob));

        bob.click(23); // Recording & Chat (recordmode opens it)
        bob.click(15); // Chat Mode needs jalrivel.manage
        assertEquals(DENIED_ITEM, last(bob));
        // The refused Chat Mode click leaves the mode at NORMAL.
        assertEquals(ConfigManager.ChatMode.NORMAL, plugin().getConfigManager().getChatMode());
        bob.click(11); // Record Mode: Only You
        assertEquals("Record Mode: Only You enabled!", last(bob));
        // The onlyyou item needs only jalrivel.recordmode, but global needs jalrivel.manage both
        // as a menu item and as a command, and it stays off.
        bob.click(13); // Record Mode: Global is server-wide and needs jalrivel.manage too
        assertEquals(DENIED_ITEM, last(bob));
        server.say(bob, "/jalrivel recordmode global");
        assertEquals(DENIED_COMMAND, last(bob));
        assertFalse(plugin().getRecordModeManager().isGlobalEnabled());
    }

    @Test
    void subcommandsReachTheirHandlersAndReloadRereadsConfig() throws Exception {
        StandInPlayer alice = op("Alice");
        StandInPlayer bob = player("Bob");
        server.say(alice, "/jalrivel nick Ace");
        assertEquals("Ace", alice.getDisplayName());
        server.say(alice, "/jalrivel skin Notch");
        assertEquals("Notch", plugin().getNicknameManager().getIdentity(alice.getUniqueId()).skinSource());
        server.say(alice, "/jalrivel resetnick Alice");
        assertEquals("Alice", alice.getDisplayName());
        // /usmp is an alias of /jalrivel, and "Slow-Hunger" with its hyphen reaches the slow
        // hunger toggle for Bob, which slot 14 of Bob's status menu then shows.
        server.say(alice, "/usmp Slow-Hunger Bob"); // alias and hyphenated form
        server.say(alice, "/jalrivel doublepotion");
        assertTrue(last(alice).endsWith("Your own drink and splash potion durations are now doubled."));
        server.say(alice, "/jalrivel status Bob");
        assertEquals("Player Status", title(alice));
        assertTrue(lore(alice, 14).contains("Status: ON"), "Slow Hunger on Bob");
        server.say(alice, "/jalrivel keepinventory on");
        assertEquals("Keep Inventory enabled.", last(alice));

        File config = new File(root, "plugins/JalriVel/config.yml");
        // Changing chat mode from NORMAL to DISABLED in the file on disk only takes effect after
        // the reload, which then refuses Bob's chat.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("mode: NORMAL", "mode: DISABLED"));
        server.console("jalrivel reload");
        assertEquals("JalriVelDeathSound configuration reloaded.", lastConsole());
        server.say(bob, "hi");
        assertEquals("Chat is currently disabled.", last(bob));
    }

    @Test
    void usageListsOnlyPermittedSubcommandsAndErrorsAreReported() {
        StandInPlayer bob = player("Bob");
        server.perm("Bob", "jalrivel.status", true);
        server.perm("Bob", "jalrivel.freeze", true);
        bob.clearMessages();
        server.say(bob, "/jalrivel nonsense");
        // An unknown subcommand lists usage lines only for the subcommands the sender may use,
        // here status and freeze in that order.
        assertEquals(List.of("Usage: /jalrivel status <player>", "Usage: /jalrivel freeze"), bob.messages());
        server.say(bob, "/jalrivel status Nobody");
        assertEquals("Player not found.", last(bob));
        server.say(bob, "/jalrivel recordmode onlyyou");
        assertEquals(DENIED_COMMAND, last(bob));
        server.say(bob, "/jalrivel deathsound on");
        assertEquals(DENIED_COMMAND, last(bob));

        StandInPlayer carol = player("Carol");
        carol.clearMessages();
        server.say(carol, "/jalrivel x");
        // A player with no permissions gets the bare usage line and nothing else.
        assertEquals(List.of("Usage: /jalrivel"), carol.messages());

        StandInPlayer alice = op("Alice");
        server.say(alice, "/jalrivel deathsound maybe");
        assertEquals("Usage: /jalrivel deathsound <on|off>", last(alice));

        server.clearConsoleMessages();
        server.console("jalrivel");
        // The console may use every subcommand and gets 22 usage lines.
        assertEquals(22, server.consoleMessages().stream().filter(l -> l.startsWith("Usage: /jalrivel")).count());
        server.console("jalrivel freeze");
        // freeze needs a player even when the console has permission for it.
        assertEquals("Only players can use this command.", lastConsole());
    }
}
