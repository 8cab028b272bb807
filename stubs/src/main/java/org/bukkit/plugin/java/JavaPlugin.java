// Stand-in for the Paper API: base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /**
     * Does nothing here. Bukkit's constructor throws IllegalStateException unless the class was
     * loaded by the server's plugin class loader.
     */
    public JavaPlugin() {
    }

    /** Called by the server before onEnable; creates the plugin.yml commands. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = Logger.getLogger(description.getName());
        this.newConfig = null;
        commands.clear();
        description.getCommands().forEach((name, attributes) -> {
            PluginCommand command = new PluginCommand(name, this);
            if (attributes.get("description") != null) command.setDescription(attributes.get("description").toString());
            if (attributes.get("usage") != null) command.setUsage(attributes.get("usage").toString());
            Object aliases = attributes.get("aliases");
            List<String> aliasList = new ArrayList<>();
            if (aliases instanceof List<?> list) list.forEach(a -> aliasList.add(String.valueOf(a)));
            else if (aliases != null) aliasList.add(aliases.toString());
            command.setAliases(aliasList);
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
    }

    /** Sets the state and runs onEnable (after) or onDisable (after switching off); exceptions propagate. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public void onEnable() {
    }
    @Override public void onDisable() {
    }
    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return dataFolder; }

    /** The command of that name or alias from plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(key);
        if (command != null) return command;
        for (PluginCommand candidate : commands.values()) {
            for (String alias : candidate.getAliases()) {
                if (alias.equalsIgnoreCase(key)) return candidate;
            }
        }
        return null;
    }

    /** A resource bundled with the plugin, or null. */
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    @Override public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** Reads dataFolder/config.yml afresh, with the bundled config.yml as its defaults. */
    @Override public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    @Override public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Copies the bundled config.yml (comments included) when dataFolder/config.yml does not exist. */
    @Override public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        // An existing file is left without a message, before the resource is looked up. Bukkit
        // throws for a missing resource first, and logs a warning when the file already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
