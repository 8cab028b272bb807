/*
 * Rewrites player command text before it is dispatched, so that an argument which is an online
 * player's nickname becomes that player's real name. The handler runs at LOWEST priority, so later
 * listeners and the command itself see the rewritten text. It checks the config switch, splits the
 * message into tokens, skips the excluded command labels, and then resolves each remaining token
 * through NicknameManager. The event message is replaced only when at least one token resolved.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.deathsoundplugin.nickname.NicknameManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class NicknameCommandRewriteListener implements Listener {
    /**
     * Labels are matched after lowercasing, so "/NICK x" is excluded as well; the arguments of
     * these commands reach them exactly as typed.
     */
    private static final Set<String> EXCLUDED_COMMANDS = Set.of(
        "jalrivel",
        "usmp",
        "chat",
        "usmpchat",
        "death",
        "usmpdeath",
        "deathsound",
        "nick",
        "usmpnick",
        "unnick",
        "randomnick",
        "skin",
        "usmpskin",
        "resetskin",
        "randomskin",
        "fastregen",
        "antiarmor"
    );

    private final JalriVelDeathSound plugin;
    private final NicknameManager nicknameManager;

    public NicknameCommandRewriteListener(JalriVelDeathSound plugin, NicknameManager nicknameManager) {
        this.plugin = plugin;
        this.nicknameManager = nicknameManager;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!isCommandRewriteEnabled()) {
            return;
        }

        String rawMessage = event.getMessage();
        if (rawMessage == null || rawMessage.isBlank() || !rawMessage.startsWith("/")) {
            return;
        }

        // Splitting on runs of whitespace means "/tp  Bob" gives ["tp", "Bob"], and a rewritten
        // message is rejoined with single spaces; a length of 1 or less means the command has no
        // arguments.
        String[] parts = rawMessage.substring(1).split("\\s+");
        if (parts.length <= 1) {
            return;
        }

        String commandName = parts[0].toLowerCase(Locale.ROOT);
        if (EXCLUDED_COMMANDS.contains(commandName)) {
            return;
        }

        List<String> rewrittenParts = new ArrayList<>();
        rewrittenParts.add(parts[0]);
        boolean changed = false;

        for (int index = 1; index < parts.length; index++) {
            String part = parts[index];
            // Tokens starting with "@" (selectors) and "-" (flags) are never looked up.
            if (part.startsWith("@") || part.startsWith("-")) {
                rewrittenParts.add(part);
                continue;
            }

            Player resolved = nicknameManager.findOnlineByNickname(part);
            if (resolved == null) {
                rewrittenParts.add(part);
                continue;
            }

            // Every argument token is tried, not just the first: with nickname "Sparky" for Bob,
            // "/msg Sparky hi" becomes "/msg Bob hi", and "hi" is kept only because it resolves to
            // no one.
            rewrittenParts.add(resolved.getName());
            changed = true;
        }

        if (!changed) {
            return;
        }

        event.setMessage("/" + String.join(" ", rewrittenParts));
    }

    /**
     * The settings key wins whenever it is present in the config, even if set to false; otherwise
     * the nickname key is read. Both default to true.
     */
    private boolean isCommandRewriteEnabled() {
        if (plugin.getConfig().contains("settings.command-rewrite-enabled")) {
            return plugin.getConfig().getBoolean("settings.command-rewrite-enabled", true);
        }
        return plugin.getConfig().getBoolean("nickname.command-rewrite-enabled", true);
    }
}
