package com.jalrivel.base.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class Text {

    private Text() {
    }

    /**
     * Translates &-colour codes, so config messages such as "&cNo." arrive coloured.
     */
    public static void send(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
