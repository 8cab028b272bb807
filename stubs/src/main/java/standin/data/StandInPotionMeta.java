// Stand-in for the Paper API: PotionMeta (base potion type and custom effects).
package standin.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {
    private PotionType baseType;
    private List<PotionEffect> customEffects = new ArrayList<>();

    @Override public boolean isEmpty() { return super.isEmpty() && baseType == null && customEffects.isEmpty(); }
    @Override public PotionType getBasePotionType() { return baseType; }
    @Override public void setBasePotionType(PotionType type) { baseType = type; }
    @Override public boolean hasBasePotionType() { return baseType != null; }
    @Override public boolean hasCustomEffects() { return !customEffects.isEmpty(); }
    @Override public List<PotionEffect> getCustomEffects() { return List.copyOf(customEffects); }

    @Override public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType().equals(effect.getType())) {
                // Only a fully equal effect counts as unchanged here. Paper compares just
                // duration, amplifier and ambient, so an effect that differs only in particles or
                // icon returns false there but is replaced here.
                if (!overwrite || customEffects.get(i).equals(effect)) return false;
                customEffects.set(i, effect);
                return true;
            }
        }
        // When no effects are stored, a null effect is added here; Paper rejects it.
        customEffects.add(effect);
        return true;
    }

    @Override public boolean removeCustomEffect(PotionEffectType type) { return customEffects.removeIf(e -> e.getType().equals(type)); }
    @Override public boolean hasCustomEffect(PotionEffectType type) { return customEffects.stream().anyMatch(e -> e.getType().equals(type)); }

    @Override public boolean clearCustomEffects() {
        boolean changed = !customEffects.isEmpty();
        customEffects.clear();
        return changed;
    }

    @Override public StandInPotionMeta clone() {
        StandInPotionMeta copy = (StandInPotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return super.equals(o) && o instanceof StandInPotionMeta p && baseType == p.baseType && customEffects.equals(p.customEffects);
    }

    @Override public int hashCode() { return Objects.hash(super.hashCode(), baseType, customEffects); }

    @Override public String toString() { return super.toString() + "{base=" + baseType + ", effects=" + customEffects + "}"; }
}
