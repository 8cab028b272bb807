/*
 * Keeps time-limited strike authorization per player UUID in a static map. authorize stores an
 * expiry time, and isAuthorized lets holders of the admin permission through first. For everyone
 * else it checks the stored time and removes the entry lazily once that time has passed.
 */
package com.jalrivel.base.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class StrikeAuthorization {

    private static final Map<UUID, Long> AUTHORIZED_UNTIL = new HashMap<>();

    private StrikeAuthorization() {
    }

    public static void authorize(Player player, int seconds) {
        // The 1000L forces long arithmetic; for 30 seconds the expiry is now plus 30000 ms.
        // Authorizing again replaces the earlier expiry.
        long expiresAt = System.currentTimeMillis() + (seconds * 1000L);
        AUTHORIZED_UNTIL.put(player.getUniqueId(), expiresAt);
    }

    public static boolean isAuthorized(Player player) {
        if (player.hasPermission("orbitalstrike.admin")) {
            return true;
        }

        UUID playerId = player.getUniqueId();
        Long expiresAt = AUTHORIZED_UNTIL.get(playerId);
        if (expiresAt == null) {
            return false;
        }

        if (System.currentTimeMillis() >= expiresAt) {
            AUTHORIZED_UNTIL.remove(playerId);
            return false;
        }

        return true;
    }

    public static void clear(Player player) {
        AUTHORIZED_UNTIL.remove(player.getUniqueId());
    }

    public static void clearAll() {
        AUTHORIZED_UNTIL.clear();
    }

}
