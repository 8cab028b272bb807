/*
 * Each join, quit and death handler first does its nickname work. Then, when
 * shouldOverrideSystemBroadcast holds, it takes the vanilla message off the event and re-sends it
 * through broadcastNearby. That method delivers either to players within the configured distance
 * in the source world or to every online player, and skips anyone whom record mode hides. Chat is
 * handled by editing the async chat event's recipient set in place. The RecordModeManager is
 * fetched from the plugin on each call; the broadcast paths null-check it, but the chat handler
 * does not.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Applies nickname handling on join, quit, death and respawn. While proximity messages or
 * record-mode filters are active, it also replaces the vanilla join, quit and death broadcasts
 * with its own delivery. Chat lines are filtered here by chat mode and record mode.
 */
public class ProximityMessagesListener implements Listener {
    private final JalriVelDeathSound plugin;
    private final ConfigManager configManager;

    public ProximityMessagesListener(JalriVelDeathSound plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player joiningPlayer = event.getPlayer();
        // Nickname handling runs before the broadcast check, so it happens whatever the broadcast
        // settings are.
        plugin.getNicknameManager().handleJoin(joiningPlayer);

        if (!shouldOverrideSystemBroadcast()) {
            return;
        }

        Location origin = joiningPlayer.getLocation();
        String joinMessage = event.getJoinMessage();
        // Setting the message to null stops the server's own broadcast; the text captured just
        // above is the only copy delivered. When the message was already null, nothing is sent.
        event.setJoinMessage(null);

        if (joinMessage == null) {
            return;
        }

        // The joining player is not excluded, so they also get their own join line if in range.
        broadcastNearby(origin, joiningPlayer.getWorld(), configManager.getProximityMessageDistance(), joinMessage, false, null);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player quittingPlayer = event.getPlayer();
        plugin.getNicknameManager().handleQuit(quittingPlayer);

        if (!shouldOverrideSystemBroadcast()) {
            return;
        }

        Location origin = quittingPlayer.getLocation();
        String quitMessage = event.getQuitMessage();
        event.setQuitMessage(null);

        if (quitMessage == null) {
            return;
        }

        // The quitting player is excluded from the delivery of their own quit line.
        broadcastNearby(origin, quittingPlayer.getWorld(), configManager.getProximityMessageDistance(), quitMessage, true, quittingPlayer);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (plugin.getConfig().getBoolean("settings.use-nickname-in-death-message", true)) {
            // Nicknames are substituted before the message is captured below, so the re-sent death
            // line also carries nicknames. The setting defaults to true.
            event.setDeathMessage(plugin.getNicknameManager().replaceRealNamesWithNicknames(event.getDeathMessage()));
        }

        if (!shouldOverrideSystemBroadcast()) {
            return;
        }

        Player player = event.getEntity();
        Location origin = player.getLocation();
        String deathMessage = event.getDeathMessage();
        // The location and message are read before clearing, because broadcastNearby needs both.
        event.setDeathMessage(null);

        if (deathMessage == null) {
            return;
        }

        broadcastNearby(origin, player.getWorld(), configManager.getProximityMessageDistance(), deathMessage, false, null);
    }

    /**
     * Applies the chat mode and record mode to a chat line. Global record mode silences
     * restricted senders, and recipients whom record mode filters never get the line.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        RecordModeManager recordModeManager = plugin.getRecordModeManager();
        if (recordModeManager.isSenderRestricted(sender)) {
            event.setCancelled(true);
            return;
        }

        switch (configManager.getChatMode()) {
            case DISABLED -> {
                event.setCancelled(true);
                Text.send(sender, configManager.getDisabledChatMessage());
                return;
            }
            case PROXIMITY -> {
                Location origin = sender.getLocation();
                double range = configManager.getChatProximityRange();
                // The world check comes first and short-circuits, so distanceSquared is never
                // called across worlds, where Bukkit throws. Squared distances avoid a square
                // root: a range of 32 gives 1024, so a recipient 30 blocks away (900) stays and
                // one 33 away (1089) is removed.
                event.getRecipients().removeIf(recipient -> !recipient.getWorld().equals(origin.getWorld())
                    || recipient.getLocation().distanceSquared(origin) > range * range);
            }
            default -> {
            }
        }

        // This filter runs after the switch, so it applies in both global and proximity chat;
        // DISABLED has already returned.
        event.getRecipients().removeIf(recordModeManager::shouldHideMessagesFor);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Stored nickname data is applied two ticks after respawn on the player's scheduler, not
        // inside the event.
        SchedulerCompat.runLater(plugin, player, 2L, () -> plugin.getNicknameManager().applyStoredData(player));
    }

    private void broadcastNearby(
        Location origin,
        World sourceWorld,
        int distance,
        String message,
        boolean excludePlayer,
        Player excluded
    ) {
        if (configManager.isProximityMessagesEnabled()) {
            // The nearby players are copied into a new list before iteration; distance is the
            // search radius around the origin.
            Collection<Player> recipients = new ArrayList<>(sourceWorld.getNearbyPlayers(origin, distance));
            for (Player recipient : recipients) {
                if (excludePlayer && recipient.equals(excluded)) {
                    continue;
                }

                // Each delivery is scheduled on the recipient's own scheduler, and the record-mode
                // check is made when that task runs, not when the message was queued.
                SchedulerCompat.run(plugin, recipient, () -> {
                    if (plugin.getRecordModeManager() != null && plugin.getRecordModeManager().shouldHideMessagesFor(recipient)) {
                        return;
                    }
                    Text.sendPlain(recipient, message);
                });
            }
        } else {
            // When proximity messages are off, the override can only have come from record-mode
            // filters, so everyone online gets the line except the excluded player and the
            // record-mode-hidden players.
            SchedulerCompat.forEachOnlinePlayer(plugin, recipient -> {
                if (excludePlayer && recipient.equals(excluded)) {
                    return;
                }

                if (plugin.getRecordModeManager() != null && plugin.getRecordModeManager().shouldHideMessagesFor(recipient)) {
                    return;
                }

                Text.sendPlain(recipient, message);
            });
        }
    }

    private boolean shouldOverrideSystemBroadcast() {
        // The vanilla broadcast is replaced only when proximity delivery is on or record mode has
        // a filter to apply.
        return configManager.isProximityMessagesEnabled()
            || (plugin.getRecordModeManager() != null && plugin.getRecordModeManager().hasAnyActiveFilters());
    }
}
