/*
 * Gives callers one set of static scheduling calls, for the global region, async work, a single
 * entity or a location. Each call returns a TaskHandle over whichever task object was created,
 * either a region scheduler's task or a BukkitTask. Plain Runnables are adapted to the Consumer
 * the region schedulers expect, and the argument those schedulers pass in is ignored. Fixed-rate
 * calls hand the action its own handle so it can cancel itself from inside a run. The sender and
 * online-player helpers route entities to the entity path and everything else to the global path.
 */
package com.jalrivel.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Looks up region-threaded schedulers by reflection, so the class needs only the plain Bukkit API.
 * When a scheduler getter or scheduling call yields null, the Bukkit scheduler on the main thread
 * is used instead, except that an entity scheduler yields null for a removed entity: such a task
 * is skipped, with retired run in place of the action, since the Bukkit scheduler may be
 * unsupported there.
 */
public final class SchedulerCompat {

    private SchedulerCompat() {}

    /**
     * The Bukkit fallback runs the action in a main-thread task on the next server tick at the
     * earliest.
     */
    public static TaskHandle runGlobal(Plugin plugin, Runnable action) {
        Object scheduler = getGlobalRegionScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "run",
                    new Class<?>[]{Plugin.class, Consumer.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.run()
            );
            if (task != null) {
                return wrap(task);
            }
        }
        return wrap(Bukkit.getScheduler().runTask(plugin, action));
    }

    public static TaskHandle runGlobalLater(Plugin plugin, long delayTicks, Runnable action) {
        Object scheduler = getGlobalRegionScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runDelayed",
                    new Class<?>[]{Plugin.class, Consumer.class, long.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.run(),
                    delayTicks
            );
            if (task != null) {
                return wrap(task);
            }
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, action, delayTicks));
    }

    /**
     * The handle is built around an empty reference before anything is scheduled, because the
     * action needs it as an argument; the reference is filled once the task object exists. Until
     * then cancel passes null on and does nothing, and isCancelled reports false.
     */
    public static TaskHandle runAtFixedRateGlobal(Plugin plugin, long initialDelayTicks, long periodTicks, Consumer<TaskHandle> action) {
        AtomicReference<Object> reference = new AtomicReference<>();
        TaskHandle handle = wrap(reference);
        Object scheduler = getGlobalRegionScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runAtFixedRate",
                    new Class<?>[]{Plugin.class, Consumer.class, long.class, long.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.accept(handle),
                    initialDelayTicks,
                    periodTicks
            );
            if (task != null) {
                reference.set(task);
                return handle;
            }
        }
        reference.set(Bukkit.getScheduler().runTaskTimer(plugin, () -> action.accept(handle), initialDelayTicks, periodTicks));
        return handle;
    }

    /**
     * When the async scheduler cannot be reached or returns no task, a Bukkit asynchronous task is
     * used, so on that path the action does not run on the main thread.
     */
    public static TaskHandle runAsync(Plugin plugin, Runnable action) {
        Object scheduler = getAsyncScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runNow",
                    new Class<?>[]{Plugin.class, Consumer.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.run()
            );
            if (task != null) {
                return wrap(task);
            }
        }
        return wrap(Bukkit.getScheduler().runTaskAsynchronously(plugin, action));
    }

    public static TaskHandle run(Plugin plugin, Entity entity, Runnable action) {
        // A null entity schedules nothing; the no-op handle reports itself as cancelled.
        if (entity == null) {
            return TaskHandle.noop();
        }
        Object scheduler = getEntityScheduler(entity);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "run",
                    new Class<?>[]{Plugin.class, Consumer.class, Runnable.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.run(),
                    (Runnable) () -> {
                    }
            );
            if (task != null) {
                return wrap(task);
            }
            // If the entity is still active, a null task does not mean skip; the Bukkit path below
            // is used instead.
            if (!isEntityActive(entity)) {
                return TaskHandle.noop();
            }
        }
        return wrap(Bukkit.getScheduler().runTask(plugin, () -> {
            // The entity may go away between scheduling and the next tick, so its state is checked
            // again when the task actually runs.
            if (isEntityActive(entity)) {
                action.run();
            }
        }));
    }

    public static TaskHandle runLater(Plugin plugin, Entity entity, long delayTicks, Runnable action) {
        return runLater(plugin, entity, delayTicks, action, () -> {
        });
    }

    /**
     * retired runs in place of action in three ways: through the entity scheduler itself, straight
     * away here when scheduling returned null for an inactive entity, or inside the Bukkit task if
     * the entity is inactive once the delay ends.
     */
    public static TaskHandle runLater(Plugin plugin, Entity entity, long delayTicks, Runnable action, Runnable retired) {
        if (entity == null) {
            return TaskHandle.noop();
        }
        Object scheduler = getEntityScheduler(entity);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runDelayed",
                    new Class<?>[]{Plugin.class, Consumer.class, Runnable.class, long.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.run(),
                    retired,
                    delayTicks
            );
            if (task != null) {
                return wrap(task);
            }
            if (!isEntityActive(entity)) {
                retired.run();
                return TaskHandle.noop();
            }
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isEntityActive(entity)) {
                action.run();
            } else {
                retired.run();
            }
        }, delayTicks));
    }

    public static TaskHandle runAtFixedRate(Plugin plugin, Entity entity, long initialDelayTicks, long periodTicks, Consumer<TaskHandle> action) {
        return runAtFixedRate(plugin, entity, initialDelayTicks, periodTicks, action, () -> {
        });
    }

    public static TaskHandle runAtFixedRate(
            Plugin plugin,
            Entity entity,
            long initialDelayTicks,
            long periodTicks,
            Consumer<TaskHandle> action,
            Runnable retired
    ) {
        if (entity == null) {
            return TaskHandle.noop();
        }
        AtomicReference<Object> reference = new AtomicReference<>();
        TaskHandle handle = wrap(reference);
        Object scheduler = getEntityScheduler(entity);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runAtFixedRate",
                    new Class<?>[]{Plugin.class, Consumer.class, Runnable.class, long.class, long.class},
                    plugin,
                    (Consumer<Object>) ignored -> action.accept(handle),
                    retired,
                    initialDelayTicks,
                    periodTicks
            );
            if (task != null) {
                reference.set(task);
                return handle;
            }
            if (!isEntityActive(entity)) {
                retired.run();
                return TaskHandle.noop();
            }
        }
        // On the Bukkit timer path the entity is checked at the start of each period. The first
        // time it is inactive, the timer cancels itself through the handle and runs retired, so
        // action is never called for that period or later ones.
        reference.set(Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!isEntityActive(entity)) {
                handle.cancel();
                retired.run();
                return;
            }
            action.accept(handle);
        }, initialDelayTicks, periodTicks));
        return handle;
    }

    public static TaskHandle run(Plugin plugin, Location location, Runnable action) {
        // A null location, or one without a world, yields a no-op handle. The region scheduler
        // picks its region from the location, while the Bukkit fallback ignores the location and
        // runs on the main thread.
        if (location == null || location.getWorld() == null) {
            return TaskHandle.noop();
        }
        Object scheduler = getRegionScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "run",
                    new Class<?>[]{Plugin.class, Location.class, Consumer.class},
                    plugin,
                    location,
                    (Consumer<Object>) ignored -> action.run()
            );
            if (task != null) {
                return wrap(task);
            }
        }
        return wrap(Bukkit.getScheduler().runTask(plugin, action));
    }

    public static TaskHandle runLater(Plugin plugin, Location location, long delayTicks, Runnable action) {
        if (location == null || location.getWorld() == null) {
            return TaskHandle.noop();
        }
        Object scheduler = getRegionScheduler(plugin);
        if (scheduler != null) {
            Object task = invoke(
                    scheduler,
                    "runDelayed",
                    new Class<?>[]{Plugin.class, Location.class, Consumer.class, long.class},
                    plugin,
                    location,
                    (Consumer<Object>) ignored -> action.run(),
                    delayTicks
            );
            if (task != null) {
                return wrap(task);
            }
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, action, delayTicks));
    }

    public static void forEachOnlinePlayer(Plugin plugin, Consumer<Player> action) {
        // When the global region scheduler exists, the player list is copied inside a global task.
        // Each player's action is then scheduled on that player's own entity scheduler, which
        // rechecks isOnline there. Otherwise a single global task walks the copied list directly.
        // Copying into an ArrayList makes the loop run over a fixed snapshot of who was online
        // when the task started.
        if (getGlobalRegionScheduler(plugin) != null) {
            runGlobal(plugin, () -> {
                List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
                for (Player player : players) {
                    run(plugin, player, () -> {
                        if (player.isOnline()) {
                            action.accept(player);
                        }
                    });
                }
            });
            return;
        }
        runGlobal(plugin, () -> {
            List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
            for (Player player : players) {
                if (player.isOnline()) {
                    action.accept(player);
                }
            }
        });
    }

    public static TaskHandle runForSender(Plugin plugin, CommandSender sender, Runnable action) {
        // Entities, players included, take the entity path and so follow its skip rules for
        // removed entities; any other sender, such as the console, runs as a global task.
        if (sender instanceof Entity entity) {
            return run(plugin, entity, action);
        }
        return runGlobal(plugin, action);
    }

    public static TaskHandle runLaterForSender(Plugin plugin, CommandSender sender, long delayTicks, Runnable action) {
        if (sender instanceof Entity entity) {
            return runLater(plugin, entity, delayTicks, action);
        }
        return runGlobalLater(plugin, delayTicks, action);
    }

    private static TaskHandle wrap(Object task) {
        AtomicReference<Object> reference = new AtomicReference<>(task);
        return wrap(reference);
    }

    /**
     * The handle reads the reference on every call instead of capturing a task, so a task stored
     * after the handle was made is still the one cancelled or checked.
     */
    private static TaskHandle wrap(AtomicReference<Object> reference) {
        return new TaskHandle() {
            @Override
            public void cancel() {
                cancelTask(reference.get());
            }

            @Override
            public boolean isCancelled() {
                Object task = reference.get();
                return task != null && isTaskCancelled(task);
            }
        };
    }

    private static Object getGlobalRegionScheduler(Plugin plugin) {
        return invokeNoArgs(plugin.getServer(), "getGlobalRegionScheduler");
    }

    private static Object getAsyncScheduler(Plugin plugin) {
        return invokeNoArgs(plugin.getServer(), "getAsyncScheduler");
    }

    private static Object getRegionScheduler(Plugin plugin) {
        return invokeNoArgs(plugin.getServer(), "getRegionScheduler");
    }

    private static Object getEntityScheduler(Entity entity) {
        return invokeNoArgs(entity, "getScheduler");
    }

    /**
     * getMethod finds public methods only, inherited ones included. Any
     * ReflectiveOperationException yields null, which callers read as "not available". That covers
     * a missing method, a denied call, and an exception thrown by the method itself, which arrives
     * wrapped in InvocationTargetException.
     */
    private static Object invokeNoArgs(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Same rule as invokeNoArgs, with exact parameter types. A failed call and a method that
     * returns null both give null, so callers cannot tell them apart and fall back in both cases.
     */
    private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Players count as active while online, other entities while isValid holds.
     */
    private static boolean isEntityActive(Entity entity) {
        if (entity instanceof Player player) {
            return player.isOnline();
        }
        return entity.isValid();
    }

    /**
     * A null task, as in a handle whose reference is not yet set, is a no-op: it is not a
     * BukkitTask, and invoke returns null at once for a null target.
     */
    private static void cancelTask(Object task) {
        if (task instanceof BukkitTask bukkitTask) {
            bukkitTask.cancel();
            return;
        }
        invoke(task, "cancel", new Class<?>[0]);
    }

    private static boolean isTaskCancelled(Object task) {
        if (task instanceof BukkitTask bukkitTask) {
            return bukkitTask.isCancelled();
        }
        Object result = invoke(task, "isCancelled", new Class<?>[0]);
        // Anything but a Boolean true, including the null from a failed reflective call, counts as
        // not cancelled.
        return result instanceof Boolean cancelled && cancelled;
    }

    /**
     * Common handle over a BukkitTask or a region scheduler's task, exposing only cancel and
     * isCancelled.
     */
    public interface TaskHandle {
        void cancel();

        boolean isCancelled();

        /**
         * Returned when nothing was scheduled; cancel does nothing and isCancelled is always true,
         * so a caller polling the handle treats the task as already finished.
         */
        static TaskHandle noop() {
            return new TaskHandle() {
                @Override
                public void cancel() {
                }

                @Override
                public boolean isCancelled() {
                    return true;
                }
            };
        }
    }

}
