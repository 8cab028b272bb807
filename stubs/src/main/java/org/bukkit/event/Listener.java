// Stand-in for the Paper API: marker for classes with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
