// Stand-in for the Paper API: a Registry over the constants of a keyed enum.
package standin.data;

import java.util.Arrays;
import java.util.Iterator;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public final class EnumRegistry<T extends Enum<T> & Keyed> implements Registry<T> {
    private final Class<T> type;

    public EnumRegistry(Class<T> type) { this.type = type; }

    @Override public T get(NamespacedKey key) {
        for (T value : type.getEnumConstants()) {
            if (value.getKey().equals(key)) return value;
        }
        return null;
    }

    @Override public Iterator<T> iterator() { return Arrays.asList(type.getEnumConstants()).iterator(); }
}
