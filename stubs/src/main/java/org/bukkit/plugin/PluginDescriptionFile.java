// Stand-in for the Paper API: the contents of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /** Reads plugin.yml text; name, version and main are required (IllegalArgumentException otherwise). */
    public PluginDescriptionFile(InputStream stream) {
        Object document = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(document instanceof Map<?, ?> map)) throw new IllegalArgumentException("plugin.yml is not a map");
        // A missing key throws IllegalArgumentException here. Bukkit throws
        // InvalidDescriptionException instead, and also rejects names with characters other than
        // letters, digits, spaces, underscores, dots and hyphens.
        this.name = required(map, "name");
        this.version = required(map, "version");
        this.main = required(map, "main");
        this.description = map.get("description") == null ? null : map.get("description").toString();
        this.commands = nested(map.get("commands"));
        this.permissions = nested(map.get("permissions"));
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = null;
        this.commands = Map.of();
        this.permissions = Map.of();
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        return value.toString();
    }

    /** name -> (attribute -> value), for the commands and permissions blocks. */
    private static Map<String, Map<String, Object>> nested(Object block) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (block instanceof Map<?, ?> map) {
            map.forEach((k, v) -> {
                Map<String, Object> attributes = new LinkedHashMap<>();
                if (v instanceof Map<?, ?> inner) inner.forEach((ik, iv) -> attributes.put(String.valueOf(ik), iv));
                result.put(String.valueOf(k), Collections.unmodifiableMap(attributes));
            });
        }
        return Collections.unmodifiableMap(result);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public String getFullName() { return name + " v" + version; }
    /** Command name -> attributes (description, usage, aliases, permission ...), as in plugin.yml. */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Permission name -> attributes (default, description, children ...), as in plugin.yml. */
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
