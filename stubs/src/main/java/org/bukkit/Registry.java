// Stand-in for the Paper API: a lookup of keyed values.
package org.bukkit;

import standin.data.EnumRegistry;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = new EnumRegistry<>(Sound.class);

    T get(NamespacedKey key);
}
