// Stand-in for the Paper API: an in-memory configuration.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    public MemoryConfiguration() {
    }

    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    @Override public Configuration getDefaults() { return defaults; }

    /** Whether missing keys are taken from the defaults into this configuration (see FileConfiguration). */
    protected boolean copyDefaults() { return false; }
}
