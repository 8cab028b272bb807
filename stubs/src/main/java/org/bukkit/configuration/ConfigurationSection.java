// Stand-in for the Paper API: a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    /** Keys of this section (all nested paths when deep), plus the defaults' keys when copyDefaults is on. */
    Set<String> getKeys(boolean deep);
    /** True when the path holds a value here or in the defaults. */
    boolean contains(String path);
    /** True when the path holds a value in this configuration itself. */
    boolean isSet(String path);
    Object get(String path);
    /** The value here, else the defaults' value, else def. The typed getters below follow the same rule. */
    Object get(String path, Object def);
    /** Sets a value (a Map becomes a section); null removes the path. */
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    List<?> getList(String path);
    List<?> getList(String path, List<?> def);
    /** Strings and primitive values of the list as strings; an empty list when the path holds no list. */
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    String getName();
    String getCurrentPath();
}
