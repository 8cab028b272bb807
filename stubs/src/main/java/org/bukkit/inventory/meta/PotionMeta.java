// Stand-in for the Paper API: item meta of potions.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    PotionType getBasePotionType();
    void setBasePotionType(PotionType type);
    boolean hasBasePotionType();
    boolean hasCustomEffects();
    List<PotionEffect> getCustomEffects();
    /** Adds the effect; an effect of the same type is replaced only when overwrite is true. */
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
    boolean removeCustomEffect(PotionEffectType type);
    boolean hasCustomEffect(PotionEffectType type);
    boolean clearCustomEffects();
    @Override PotionMeta clone();
}
