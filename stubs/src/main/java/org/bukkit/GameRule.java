// Stand-in for the Paper API: world game rules.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameRule<T> {
    /**
     * Only the four rules below are registered, so getByName gives null for names Bukkit knows,
     * such as doDaylightCycle, and values() has four entries.
     */
    private static final Map<String, GameRule<?>> RULES = new LinkedHashMap<>();

    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>("sendCommandFeedback", Boolean.class);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("showDeathMessages", Boolean.class);
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>("naturalRegeneration", Boolean.class);

    private final String name;
    private final Class<T> type;

    private GameRule(String name, Class<T> type) {
        this.name = name;
        this.type = type;
        RULES.put(name, this);
    }

    public String getName() { return name; }
    public Class<T> getType() { return type; }
    public static GameRule<?> getByName(String name) { return RULES.get(name); }
    public static GameRule<?>[] values() { return RULES.values().toArray(new GameRule<?>[0]); }
    @Override public String toString() { return "GameRule{" + name + "}"; }
}
