// Stand-in for the Paper API: a configuration read from and written to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() { return options; }

    @Override protected boolean copyDefaults() { return options.copyDefaults(); }

    /** The text to write; with copyDefaults on, keys only the defaults hold are first copied in. */
    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /** Copies every value of the defaults that this configuration lacks. */
    protected void copyMissingDefaults() {
        Configuration defaults = getDefaults();
        if (defaults == null || !options.copyDefaults()) return;
        for (String path : defaults.getKeys(true)) {
            Object value = defaults.get(path);
            if (!(value instanceof ConfigurationSection) && !isSet(path)) set(path, value);
        }
    }
}
