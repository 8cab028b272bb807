// Stand-in for the Paper API: a thrown splash potion hits.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;

public class PotionSplashEvent extends EntityEvent implements Cancellable {
    private final Map<LivingEntity, Double> affectedEntities;
    private boolean cancelled;

    /** affectedEntities maps each entity hit to its intensity (0..1); the map is kept and changed in place. */
    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> affectedEntities) {
        super(potion);
        this.affectedEntities = affectedEntities;
    }

    @Override public ThrownPotion getEntity() { return (ThrownPotion) entity; }
    public ThrownPotion getPotion() { return (ThrownPotion) entity; }
    public Collection<LivingEntity> getAffectedEntities() { return new ArrayList<>(affectedEntities.keySet()); }

    /** 0 for entities not hit. */
    public double getIntensity(LivingEntity entity) {
        Double intensity = affectedEntities.get(entity);
        return intensity == null ? 0.0 : intensity;
    }

    /** An intensity of 0 or less removes the entity from the affected ones. */
    public void setIntensity(LivingEntity entity, double intensity) {
        if (intensity <= 0.0) affectedEntities.remove(entity);
        else affectedEntities.put(entity, Math.min(intensity, 1.0));
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
