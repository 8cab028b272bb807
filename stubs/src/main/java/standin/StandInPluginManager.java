// Stand-in for the Paper server: the plugin manager (listeners by @EventHandler reflection, events, plugins).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * getPlugin only finds the server's single plugin by name. callEvent runs handlers on whatever
 * thread calls it, without Bukkit's check that synchronous events are not called from other
 * threads.
 */
public final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler info) { }

    StandInPluginManager(StandInServer server) { this.server = server; }

    public Plugin getPlugin(String name) {
        Plugin p = server.getPlugin();
        return p != null && p.getName().equalsIgnoreCase(name) ? p : null;
    }

    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\"");
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], info));
        }
    }

    /** Runs the matching handlers LOWEST..MONITOR (registration order within a priority). */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        synchronized (this) {
            for (Handler h : handlers) if (h.type.isInstance(event)) matching.add(h);
        }
        matching.sort(Comparator.comparingInt(h -> h.info.priority().ordinal()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getEventName() + " to " + h.plugin.getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    synchronized void unregister(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }
}
