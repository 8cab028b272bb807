/*
 * Lets an admin mark an online player who currently has invisibility so that, once the effect is
 * gone, the player is teleported to Y -67 after a delay. A repeating task per tagged player checks
 * every 10 ticks; when invisibility is missing it moves the player from taggedPlayers to
 * pendingPunishments, where a one-shot task waits 100 ticks and then teleports them, keeping X and
 * Z. Both maps are keyed by player UUID and hold scheduler handles, so untag, death and quit can
 * cancel whichever stage is active. Registration as a listener is what lets death and quit clear
 * that state.
 */
package com.jalrivel.base.command;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.SchedulerCompat;
import com.jalrivel.base.util.TeleportCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class MafiaManager implements CommandExecutor, TabCompleter, Listener {

    private final JalriVel plugin;
    /**
     * Players in the watching stage, mapped to the handle of their repeating invisibility check.
     */
    private final Map<UUID, SchedulerCompat.TaskHandle> taggedPlayers = new ConcurrentHashMap<>();
    /**
     * Players whose invisibility ran out, mapped to the handle of the delayed teleport.
     */
    private final Map<UUID, SchedulerCompat.TaskHandle> pendingPunishments = new ConcurrentHashMap<>();

    public MafiaManager(JalriVel plugin) {

        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        // Shares the orbitalstrike.admin permission instead of using one specific to this command.
        if (!sender.hasPermission("orbitalstrike.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /mafia <tag|untag> <player>");
            return true;
        }

        String action = args[0];
        // Only online players are found, so offline names report "Player not found".
        Player target = Bukkit.getPlayer(args[1]);

        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }

        if (action.equalsIgnoreCase("tag")) {
            return tagPlayer(sender, target);
        }

        if (action.equalsIgnoreCase("untag")) {
            return untagPlayer(sender, target);
        }

        sender.sendMessage(ChatColor.RED + "Usage: /mafia <tag|untag> <player>");
        return true;
    }

    private boolean tagPlayer(CommandSender sender, Player target) {

        UUID playerId = target.getUniqueId();

        // Rejects a player in either stage, so a second tag cannot start another watcher or a
        // second punishment.
        if (taggedPlayers.containsKey(playerId) || pendingPunishments.containsKey(playerId)) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is already tagged!");
            return true;
        }

        // Invisibility must already be active; otherwise the first check would start the
        // punishment straight away.
        if (!hasInvisibility(target)) {
            sender.sendMessage(ChatColor.RED + target.getName() + " does not have an invisibility effect!");
            return true;
        }

        target.sendMessage(ChatColor.RED + "You have been Tagged Invis Mafia, Do not run out of invis or you will die.");

        // First check after 10 ticks, then every 10 ticks, which is half a second at 20 ticks per
        // second.
        SchedulerCompat.TaskHandle task = SchedulerCompat.runAtFixedRate(plugin, target, 10L, 10L, handle -> {

            // A player who went offline drops out of both maps, the same as through the quit
            // handler.
            if (!target.isOnline()) {
                cancelTag(playerId);
                return;
            }

            if (hasInvisibility(target)) return;

            // Leaves the watching stage before the punishment is queued, so this check does not
            // fire again.
            taggedPlayers.remove(playerId);
            handle.cancel();

            // computeIfAbsent keeps one delayed task per player. After 100 ticks, which is 5
            // seconds, the entry is removed before the teleport so the player can be tagged again;
            // the extra callback given to runLater removes it as well.
            pendingPunishments.computeIfAbsent(playerId, ignored -> SchedulerCompat.runLater(plugin, target, 100L, () -> {
                pendingPunishments.remove(playerId);

                if (!target.isOnline()) return;

                Location location = target.getLocation();

                // Only the height changes to -67; world, X, Z, yaw and pitch are kept.
                Location punishment = new Location(location.getWorld(), location.getX(), -67.0, location.getZ(), location.getYaw(), location.getPitch());

                target.getWorld().playSound(location, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);

                // The teleport finishes asynchronously; fall distance is reset only after a
                // successful teleport, through SchedulerCompat.run, and only if the player is
                // still online.
                TeleportCompat.teleport(plugin, target, punishment).thenAccept(success -> {
                    if (!Boolean.TRUE.equals(success)) {
                        return;
                    }

                    SchedulerCompat.run(plugin, target, () -> {
                        if (!target.isOnline()) {
                            return;
                        }

                        target.setFallDistance(0.0f);
                    });
                });
            }, () -> pendingPunishments.remove(playerId)));
        }, () -> taggedPlayers.remove(playerId));

        // Stored after scheduling; the first check is still 10 ticks away at this point.
        taggedPlayers.put(playerId, task);
        return true;
    }

    private boolean untagPlayer(CommandSender sender, Player target) {

        // Only the watching stage is looked up, so a player whose punishment is already pending
        // gets "not tagged" and the delayed teleport still runs.
        SchedulerCompat.TaskHandle task = taggedPlayers.remove(target.getUniqueId());

        if (task == null) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not tagged!");
            return true;
        }

        task.cancel();
        sender.sendMessage(ChatColor.GREEN + target.getName() + " has been untagged.");
        return true;
    }

    /**
     * Only the effect type is compared, so any level or remaining duration counts.
     */
    private boolean hasInvisibility(Player target) {

        for (PotionEffect potionEffect : target.getActivePotionEffects()) {
            if (potionEffect.getType().equals(PotionEffectType.INVISIBILITY)) return true;
        }

        return false;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {

        cancelTag(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {

        cancelTag(event.getPlayer().getUniqueId());
    }

    /**
     * Cancels whichever stage is active; missing entries are ignored, so calling this for an
     * untagged player does nothing.
     */
    private void cancelTag(UUID playerId) {

        SchedulerCompat.TaskHandle task = taggedPlayers.remove(playerId);
        if (task != null) task.cancel();

        SchedulerCompat.TaskHandle punishmentTask = pendingPunishments.remove(playerId);
        if (punishmentTask != null) punishmentTask.cancel();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        // Senders without the admin permission get no suggestions at all.
        if (!sender.hasPermission("orbitalstrike.admin")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(List.of("tag", "untag"));
        } else if (args.length == 2) {
            completions.addAll(
                Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList())
            );
        }

        // Filters on the last argument; with three or more arguments the candidate list is empty,
        // so nothing is offered.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);

        return completions.stream()
            .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(prefix))
            .collect(Collectors.toList());
    }
}
