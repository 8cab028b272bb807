// Stand-in for the Paper server: the tick scheduler (main-thread tasks by tick, async tasks on other threads).
package standin;

import java.util.*;
import java.util.concurrent.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Task> async = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    /** A scheduled task; period -1 runs once. */
    public final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable body;
        final long period;
        long next;
        volatile boolean cancelled;
        volatile Future<?> future;
        long submitted = System.currentTimeMillis();

        Task(int id, Plugin plugin, Runnable body, long next, long period) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.next = next;
            this.period = period;
        }

        public boolean isCancelled() { return cancelled; }
        public void cancel() { cancelled = true; }
        public int getTaskId() { return id; }
        public Plugin getOwner() { return plugin; }
    }

    private synchronized Task add(Plugin plugin, Runnable r, long delay, long period) {
        check(plugin, r);
        Task t = new Task(nextId++, plugin, r, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    private static void check(Plugin plugin, Runnable r) {
        if (plugin == null || r == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 1, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1); }
    /**
     * A negative period becomes 1 here, so the task repeats every tick; the Paper server turns a
     * period of 0 into 1 but runs a task with a negative period only once.
     */
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(1, period)); }

    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        Task t;
        synchronized (this) {
            check(p, r);
            t = new Task(nextId++, p, r, 0, -1);
            async.add(t);
        }
        t.future = pool.submit(() -> {
            if (!t.cancelled) run(t);
        });
        return t;
    }

    private void run(Task t) {
        try {
            t.body.run();
        } catch (Throwable e) {
            System.err.println("Task #" + t.id + " for " + t.plugin.getName() + " generated an exception");
            e.printStackTrace();
        }
    }

    public synchronized long currentTick() { return currentTick; }

    /** Waits a little for recent async tasks, so tests see their results at the next tick. */
    void awaitAsync(long millis) {
        long end = System.currentTimeMillis() + millis;
        List<Task> running;
        synchronized (this) {
            async.removeIf(t -> t.future != null && t.future.isDone());
            running = new ArrayList<>(async);
        }
        for (Task t : running) {
            if (t.future == null || System.currentTimeMillis() - t.submitted > 5000) continue;
            try {
                t.future.get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (Exception ignored) {
            }
        }
    }

    /** One tick: runs the due tasks in order of due tick, then scheduling order. */
    void tick() {
        awaitAsync(500);
        List<Task> due = new ArrayList<>();
        long now;
        synchronized (this) {
            now = ++currentTick;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.next <= now) due.add(t);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period >= 0) t.next = now + t.period;
            run(t);
            if (t.period < 0) t.cancelled = true;
        }
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled);
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.plugin == plugin) t.cancelled = true;
        for (Task t : async) if (t.plugin == plugin) t.cancelled = true;
        tasks.clear();
    }

    /** Scheduled main-thread tasks not yet run or cancelled. */
    public synchronized int pendingTasks() {
        int n = 0;
        for (Task t : tasks) if (!t.cancelled) n++;
        return n;
    }

    void shutdown() {
        awaitAsync(1000);
        pool.shutdownNow();
    }
}
