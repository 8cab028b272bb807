// Stand-in for the Paper API: plugin lookup and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);
    /** Registers the listener's @EventHandler methods. */
    void registerEvents(Listener listener, Plugin plugin);
    /** Runs the handlers LOWEST..MONITOR, skipping ignoreCancelled handlers once the event is cancelled. */
    void callEvent(Event event);
}
