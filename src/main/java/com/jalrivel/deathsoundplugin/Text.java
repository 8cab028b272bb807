package com.jalrivel.deathsoundplugin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Message helpers for this part. send goes through the base helper, so & colour codes work here
 * the same way as in the base commands.
 */
public final class Text {

    private Text() {}

    /**
     * The menus are told apart by their titles, so this must give the same string for the same
     * text every time.
     */
    public static String formatBold(String text) {
        return ChatColor.BOLD + text;
    }

    public static void send(CommandSender sender, String message) {
        com.jalrivel.base.util.Text.send(sender, message);
    }

    /**
     * Sends the message exactly as given, with no & code translation.
     */
    public static void sendPlain(Player player, String message) {
        player.sendMessage(message);
    }

    public static String formatStateWord(boolean enabled) {
        return enabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
    }
}
