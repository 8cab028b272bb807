// Stand-in for the Paper API: a metadata value.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    String asString();
    Plugin getOwningPlugin();
}
