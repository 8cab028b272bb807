// Stand-in for the Paper API: potion effect types as shared static instances.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register("SPEED", "speed", false);
    public static final PotionEffectType SLOWNESS = register("SLOWNESS", "slowness", false);
    public static final PotionEffectType HASTE = register("HASTE", "haste", false);
    public static final PotionEffectType MINING_FATIGUE = register("MINING_FATIGUE", "mining_fatigue", false);
    public static final PotionEffectType STRENGTH = register("STRENGTH", "strength", false);
    public static final PotionEffectType INSTANT_HEALTH = register("INSTANT_HEALTH", "instant_health", true);
    public static final PotionEffectType INSTANT_DAMAGE = register("INSTANT_DAMAGE", "instant_damage", true);
    public static final PotionEffectType JUMP_BOOST = register("JUMP_BOOST", "jump_boost", false);
    public static final PotionEffectType NAUSEA = register("NAUSEA", "nausea", false);
    public static final PotionEffectType REGENERATION = register("REGENERATION", "regeneration", false);
    public static final PotionEffectType RESISTANCE = register("RESISTANCE", "resistance", false);
    public static final PotionEffectType FIRE_RESISTANCE = register("FIRE_RESISTANCE", "fire_resistance", false);
    public static final PotionEffectType WATER_BREATHING = register("WATER_BREATHING", "water_breathing", false);
    public static final PotionEffectType INVISIBILITY = register("INVISIBILITY", "invisibility", false);
    public static final PotionEffectType BLINDNESS = register("BLINDNESS", "blindness", false);
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION", "night_vision", false);
    public static final PotionEffectType HUNGER = register("HUNGER", "hunger", false);
    public static final PotionEffectType WEAKNESS = register("WEAKNESS", "weakness", false);
    public static final PotionEffectType POISON = register("POISON", "poison", false);
    public static final PotionEffectType WITHER = register("WITHER", "wither", false);
    public static final PotionEffectType ABSORPTION = register("ABSORPTION", "absorption", false);
    public static final PotionEffectType SATURATION = register("SATURATION", "saturation", true);
    public static final PotionEffectType GLOWING = register("GLOWING", "glowing", false);
    public static final PotionEffectType SLOW_FALLING = register("SLOW_FALLING", "slow_falling", false);
    public static final PotionEffectType DARKNESS = register("DARKNESS", "darkness", false);

    private final String name;
    private final NamespacedKey key;
    private final boolean instant;

    protected PotionEffectType(String name, NamespacedKey key, boolean instant) {
        this.name = name;
        this.key = key;
        this.instant = instant;
    }

    private static PotionEffectType register(String name, String key, boolean instant) {
        PotionEffectType type = new PotionEffectType(name, NamespacedKey.minecraft(key), instant) { };
        BY_NAME.put(name, type);
        return type;
    }

    public String getName() { return name; }
    @Override public NamespacedKey getKey() { return key; }
    public boolean isInstant() { return instant; }

    /** By constant name or key ("SLOWNESS", "slowness", "minecraft:slowness"); null when unknown. */
    public static PotionEffectType getByName(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        return BY_NAME.get(n);
    }

    /**
     * Lists only the 25 types registered in this stub, whereas the server also has types such as
     * HEALTH_BOOST and LUCK.
     */
    public static PotionEffectType[] values() { return BY_NAME.values().toArray(new PotionEffectType[0]); }

    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
