// Stand-in for the Paper API: an in-memory configuration section with dotted paths and defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String name;
    private final String fullPath;

    /** The root section of a configuration. */
    protected MemorySection() {
        this.root = (MemoryConfiguration) this;
        this.name = "";
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override public String getName() { return name; }
    @Override public String getCurrentPath() { return fullPath; }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        ConfigurationSection defaults = defaultSection();
        if (defaults != null && root.copyDefaults()) keys.addAll(defaults.getKeys(deep));
        return keys;
    }

    private static void collectKeys(MemorySection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection child) collectKeys(child, prefix + entry.getKey() + ".", true, keys);
        }
    }

    /** The values of this section by key, sections as nested maps (for writing files). */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return result;
    }

    private ConfigurationSection defaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults == null || defaults == root) return null;
        return fullPath.isEmpty() ? defaults : defaults.getConfigurationSection(fullPath);
    }

    /** The value stored here (no defaults), or null. */
    private Object own(String path) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf('.', start)) >= 0) {
            if (!(section.map.get(path.substring(start, dot)) instanceof MemorySection child)) return null;
            section = child;
            start = dot + 1;
        }
        return section.map.get(path.substring(start));
    }

    private Object defaultValue(String path) {
        Configuration defaults = root.getDefaults();
        if (defaults == null || defaults == root) return null;
        return defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    /**
     * Unlike Bukkit, where isSet also counts default values when copyDefaults is on, this stub
     * looks only at stored values.
     */
    @Override public boolean isSet(String path) { return path.isEmpty() || own(path) != null; }
    @Override public Object get(String path) { return get(path, null); }

    /**
     * Unlike Bukkit, which returns an explicit def without consulting the root's defaults, this
     * stub tries the defaults before def, and get(path) and the typed getters inherit this.
     */
    @Override public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        Object value = own(path);
        if (value == null) value = defaultValue(path);
        return value != null ? value : def;
    }

    @Override public void set(String path, Object value) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf('.', start)) >= 0) {
            String key = path.substring(start, dot);
            if (section.map.get(key) instanceof MemorySection child) {
                section = child;
            } else {
                if (value == null) return;
                MemorySection child = new MemorySection(section, key);
                section.map.put(key, child);
                section = child;
            }
            start = dot + 1;
        }
        String key = path.substring(start);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection child = new MemorySection(section, key);
            section.map.put(key, child);
            values.forEach((k, v) -> child.set(String.valueOf(k), v));
        } else if (value instanceof MemorySection other) {
            section.set(key, other.toMap());
        } else {
            section.map.put(key, value);
        }
    }

    @Override public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return (ConfigurationSection) own(path);
    }

    private static boolean isPrimitive(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override public String getString(String path, String def) {
        Object value = get(path, def);
        // Unlike Bukkit, which returns toString of any non-null value, this stub gives def for
        // lists, sections and other non-primitive values.
        return isPrimitive(value) ? value.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }

    @Override public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override public long getLong(String path) { return getLong(path, 0L); }

    @Override public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override public double getDouble(String path) { return getDouble(path, 0.0); }

    @Override public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }

    @Override public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override public List<?> getList(String path) { return getList(path, null); }

    @Override public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    @Override public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (isPrimitive(item)) result.add(item.toString());
            }
        }
        return result;
    }

    /** The section here; when only the defaults hold one, an empty section is created here for it. */
    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object value = own(path);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']" + toMap(); }
}
