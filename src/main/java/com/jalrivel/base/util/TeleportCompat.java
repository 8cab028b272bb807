/*
 * Teleports an entity and reports success as a future. A reflected teleportAsync is used when the
 * entity's class has one; otherwise Entity.teleport runs in a main-thread task that completes the
 * future. A null entity or location gives an already completed false.
 */
package com.jalrivel.base.util;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class TeleportCompat {

    private TeleportCompat() {
    }

    public static CompletableFuture<Boolean> teleport(Plugin plugin, Entity entity, Location location) {
        if (entity == null || location == null) {
            return CompletableFuture.completedFuture(false);
        }

        try {
            Method teleportAsync = entity.getClass().getMethod("teleportAsync", Location.class);
            Object result = teleportAsync.invoke(entity, location);
            if (result instanceof CompletableFuture<?> future) {
                // A completion value that is not a Boolean is reported as success.
                return future.thenApply(value -> value instanceof Boolean success ? success : Boolean.TRUE);
            }
        } catch (NoSuchMethodException ignored) {
            // Fall back for older Bukkit/Spigot-style servers.
        } catch (ReflectiveOperationException ignored) {
            // Fall back to the synchronous teleport below.
        }

        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // The future completes only when this task runs on a later tick, carrying teleport's own
        // boolean result.
        plugin.getServer().getScheduler().runTask(plugin, () -> future.complete(entity.teleport(location)));
        return future;
    }

}
