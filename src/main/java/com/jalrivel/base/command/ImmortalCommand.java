/*
 * Handles the immortal command: setting, clearing or toggling a player's immortal flag in the data
 * store, listing flagged players and reloading the plugin. onCommand treats a single argument that
 * is not a known sub-command as a player name and toggles it through toggleByName; otherwise it
 * dispatches on the lower-cased first argument. Each change is written with setImmortal and saved
 * at once, and each reply starts with the configured prefix. Targets are matched online by exact
 * name first, with offline lookup only when the configuration allows it. Tab completion offers
 * only the sub-commands the sender holds permission for.
 */
package com.jalrivel.base.command;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ImmortalCommand implements CommandExecutor, TabCompleter {

    /**
     * A lone argument outside this list is taken as a player name, so a player literally named
     * list cannot be toggled through the one-argument shortcut.
     */
    private static final List<String> SUB_COMMANDS = List.of(
            "set",
            "unset",
            "toggle",
            "list",
            "reload"
    );

    private final JalriVel plugin;

    public ImmortalCommand(JalriVel plugin) {

        this.plugin = plugin;
    }

    /**
     * Returns true when the permission is missing, after already sending the no-permission
     * message, so callers only need to return.
     */
    private boolean noPerm(CommandSender sender, String permission) {

        if (sender.hasPermission(permission)) return false;

        Text.send(sender, plugin.cfg().getPrefix() + plugin.cfg().msgNoPerm());
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length == 0) {
            Text.send(sender, plugin.cfg().getPrefix() + plugin.cfg().msgUsage());
            return true;
        }

        String raw = args[0];
        String subCommand = raw.toLowerCase(Locale.ROOT);
        
        // With one argument, /immortal Steve toggles Steve while /immortal list stays a
        // sub-command; with two or more, an unknown first word falls to the default usage reply.
        if (args.length == 1 && !SUB_COMMANDS.contains(subCommand)) {
            return toggleByName(sender, raw);
        }

        switch (subCommand) {
            case "reload" -> {
                if (noPerm(sender, "jalrivel.reload")) return true;
                
                plugin.reloadAll();
                Text.send(sender, plugin.cfg().getPrefix() + plugin.cfg().msgReload());
                return true;
            }

            case "list" -> {
                if (noPerm(sender, "jalrivel.list")) return true;
                Set<UUID> immortals = plugin.data().getImmortals();

                // Names come from the data store, so offline immortals are still listed; sorting
                // ignores case. An empty set yields count 0 and "-" in place of an empty player
                // list.
                String players = immortals.stream()
                        .map(plugin.data()::getName)
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .collect(Collectors.joining(", "));

                String listMessage = plugin.cfg().msgList()
                        .replace("%count%", String.valueOf(immortals.size()))
                        .replace("%players%", players.isEmpty() ? "-" : players);

                Text.send(sender, plugin.cfg().getPrefix() + listMessage);
                return true;
            }

            case "set", "unset", "toggle" -> {           
                if (noPerm(sender, "jalrivel.immortal")) return true;

                if (args.length < 2) {        
                    Text.send(sender, plugin.cfg().getPrefix() + plugin.cfg().msgUsage());
                    return true;
                }

                OfflinePlayer target = findTarget(args[1]);
                if (target == null) {
                    Text.send(sender, plugin.cfg().getPrefix() + "&cPlayer not found.");
                    return true;
                }

                // newState starts equal to currentState and only the matching branch below changes
                // it, so set on an already immortal player leaves the two equal.
                boolean currentState = plugin.data().isImmortal(target.getUniqueId());
                boolean newState = currentState;

                if (subCommand.equals("set")) newState = true;
                if (subCommand.equals("unset")) newState = false;
                if (subCommand.equals("toggle")) newState = !currentState;

                // Same-state case: reports "already" or "not" and skips both the write and the
                // save.
                if (newState == currentState) {
                    String sameStateMessage = currentState ? plugin.cfg().msgAlready() : plugin.cfg().msgNot();
                    Text.send(sender, plugin.cfg().getPrefix() + sameStateMessage.replace("%player%", nameOf(target)));
                    return true;
                }

                // Saved immediately instead of waiting for the auto-save timer.
                plugin.data().setImmortal(target, newState);
                plugin.data().save();

                String changedMessage = newState ? plugin.cfg().msgSet() : plugin.cfg().msgUnset();
                Text.send(sender, plugin.cfg().getPrefix() + changedMessage.replace("%player%", nameOf(target)));
                return true;
            }

            default -> {
                Text.send(sender, plugin.cfg().getPrefix() + plugin.cfg().msgUsage());
                return true;
            }
        }
    }

    /**
     * No same-state check is needed here, since flipping the flag always changes it.
     */
    private boolean toggleByName(CommandSender sender, String playerName) {

        if (noPerm(sender, "jalrivel.immortal")) return true;
        
        OfflinePlayer target = findTarget(playerName);
        if (target == null) {
            Text.send(sender, plugin.cfg().getPrefix() + "&cPlayer not found.");
            return true;
        }

        boolean newState = !plugin.data().isImmortal(target.getUniqueId());

        plugin.data().setImmortal(target, newState);
        plugin.data().save();
        
        String message = newState ? plugin.cfg().msgSet() : plugin.cfg().msgUnset();
        Text.send(sender, plugin.cfg().getPrefix() + message.replace("%player%", nameOf(target)));        
        return true;
    }

    /**
     * getName can be null for an offline player; the name kept in the data store is used then.
     */
    private String nameOf(OfflinePlayer target) {

        if (target.getName() != null) return target.getName();
        return plugin.data().getName(target.getUniqueId());
    }

    /**
     * Online lookup needs the exact name; this returns null when nobody online matches and offline
     * targets are disabled in the configuration.
     */
    private OfflinePlayer findTarget(String input) {

        Player online = Bukkit.getPlayerExact(input);
        if (online != null) return online;
        if (!plugin.cfg().isAllowOfflineTargets()) return null;

        return Bukkit.getOfflinePlayer(input);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        // Player names are not suggested for the first argument, even though the one-argument
        // shortcut accepts them.
        if (args.length == 1) {

            List<String> visibleSubCommands = new ArrayList<>();

            if (sender.hasPermission("jalrivel.immortal")) {
                visibleSubCommands.addAll(List.of("set", "unset", "toggle"));
            }

            if (sender.hasPermission("jalrivel.list")) {
                visibleSubCommands.add("list");
            }

            if (sender.hasPermission("jalrivel.reload")) { 
                visibleSubCommands.add("reload");
            }

            return filterStarts(args[0], visibleSubCommands);
        }

        if (args.length == 2) {

            String subCommand = args[0].toLowerCase(Locale.ROOT);

            if (
                    (subCommand.equals("set") || subCommand.equals("unset") || subCommand.equals("toggle"))
                            && sender.hasPermission("jalrivel.immortal")
            ) {
                // Only online names are suggested, though offline targets may be accepted when the
                // configuration allows them.
                List<String> onlinePlayers = Bukkit.getOnlinePlayers().stream()
                        .map(player -> player.getName())
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .collect(Collectors.toList());

                return filterStarts(args[1], onlinePlayers);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match; an empty input matches every value.
     */
    private List<String> filterStarts(String input, List<String> values) {

        String lower = input.toLowerCase(Locale.ROOT);

        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .collect(Collectors.toList());
    }
}
