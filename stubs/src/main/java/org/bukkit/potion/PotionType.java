// Stand-in for the Paper API: base potion types and the effects they give.
package org.bukkit.potion;

import java.util.List;

public enum PotionType {
    /**
     * Only these base types exist here, whereas the server also has types such as LEAPING,
     * WATER_BREATHING, SLOW_FALLING and TURTLE_MASTER.
     */
    WATER(null, 0, 0), AWKWARD(null, 0, 0), MUNDANE(null, 0, 0), THICK(null, 0, 0),
    SWIFTNESS(PotionEffectType.SPEED, 3600, 0), LONG_SWIFTNESS(PotionEffectType.SPEED, 9600, 0), STRONG_SWIFTNESS(PotionEffectType.SPEED, 1800, 1),
    SLOWNESS(PotionEffectType.SLOWNESS, 1800, 0), LONG_SLOWNESS(PotionEffectType.SLOWNESS, 4800, 0), STRONG_SLOWNESS(PotionEffectType.SLOWNESS, 400, 3),
    STRENGTH(PotionEffectType.STRENGTH, 3600, 0), LONG_STRENGTH(PotionEffectType.STRENGTH, 9600, 0), STRONG_STRENGTH(PotionEffectType.STRENGTH, 1800, 1),
    HEALING(PotionEffectType.INSTANT_HEALTH, 1, 0), STRONG_HEALING(PotionEffectType.INSTANT_HEALTH, 1, 1),
    HARMING(PotionEffectType.INSTANT_DAMAGE, 1, 0), STRONG_HARMING(PotionEffectType.INSTANT_DAMAGE, 1, 1),
    REGENERATION(PotionEffectType.REGENERATION, 900, 0), LONG_REGENERATION(PotionEffectType.REGENERATION, 1800, 0), STRONG_REGENERATION(PotionEffectType.REGENERATION, 450, 1),
    FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE, 3600, 0), LONG_FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE, 9600, 0),
    NIGHT_VISION(PotionEffectType.NIGHT_VISION, 3600, 0), LONG_NIGHT_VISION(PotionEffectType.NIGHT_VISION, 9600, 0),
    INVISIBILITY(PotionEffectType.INVISIBILITY, 3600, 0), LONG_INVISIBILITY(PotionEffectType.INVISIBILITY, 9600, 0),
    POISON(PotionEffectType.POISON, 900, 0), LONG_POISON(PotionEffectType.POISON, 1800, 0), STRONG_POISON(PotionEffectType.POISON, 432, 1),
    WEAKNESS(PotionEffectType.WEAKNESS, 1800, 0), LONG_WEAKNESS(PotionEffectType.WEAKNESS, 4800, 0);

    private final PotionEffectType effectType;
    private final int duration;
    private final int amplifier;

    PotionType(PotionEffectType effectType, int duration, int amplifier) {
        this.effectType = effectType;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getEffectType() { return effectType; }

    public List<PotionEffect> getPotionEffects() {
        return effectType == null ? List.of() : List.of(new PotionEffect(effectType, duration, amplifier));
    }
}
