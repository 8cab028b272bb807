/*
 * Replaces real player names in command tab completions with their nicknames, the mirror of the
 * command rewrite listener. It runs at HIGHEST priority so that it sees completions added by other
 * listeners. It is active only when both nickname tab completion and command rewriting are
 * enabled, so a suggested nickname can be turned back into a real name when the command runs.
 */
package com.jalrivel.deathsoundplugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;

public final class NicknameTabCompleteListener implements Listener {
    private final JalriVelDeathSound plugin;

    public NicknameTabCompleteListener(JalriVelDeathSound plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTabComplete(TabCompleteEvent event) {
        // Without command rewriting, a nickname picked from the suggestions would reach the
        // command unresolved, so both switches are required.
        if (!isNicknameTabCompletionEnabled() || !isCommandRewriteEnabled()) {
            return;
        }
        if (!(event.getSender() instanceof Player)) {
            return;
        }
        if (!event.isCommand()) {
            return;
        }

        List<String> completions = event.getCompletions();
        if (completions.isEmpty()) {
            return;
        }

        // The set keeps the original order and merges duplicates: ["Bob", "Alice"] with Bob
        // nicknamed "Sparky" gives ["Sparky", "Alice"], and a nickname equal to another completion
        // appears only once.
        LinkedHashSet<String> rewritten = new LinkedHashSet<>();
        boolean changed = false;

        for (String completion : completions) {
            String nickname = plugin.getNicknameManager().findNicknameForRealName(completion);
            if (nickname == null || nickname.isBlank()) {
                rewritten.add(completion);
                continue;
            }

            rewritten.add(nickname);
            changed = true;
        }

        // When nothing mapped, the event's list is left as it is and is not deduplicated.
        if (changed) {
            event.setCompletions(new ArrayList<>(rewritten));
        }
    }

    /**
     * Uses the same key precedence as the command rewrite listener.
     */
    private boolean isCommandRewriteEnabled() {
        if (plugin.getConfig().contains("settings.command-rewrite-enabled")) {
            return plugin.getConfig().getBoolean("settings.command-rewrite-enabled", true);
        }
        return plugin.getConfig().getBoolean("nickname.command-rewrite-enabled", true);
    }

    private boolean isNicknameTabCompletionEnabled() {
        return plugin.getConfig().getBoolean("settings.nicknames-in-tab-completion", true);
    }
}
