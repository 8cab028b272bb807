// Stand-in for the Paper API: a living entity.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    void damage(double amount);
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);
    AttributeInstance getAttribute(Attribute attribute);
    Collection<PotionEffect> getActivePotionEffects();
    PotionEffect getPotionEffect(PotionEffectType type);
    boolean hasPotionEffect(PotionEffectType type);
    boolean addPotionEffect(PotionEffect effect);
    boolean addPotionEffect(PotionEffect effect, boolean force);
    void removePotionEffect(PotionEffectType type);
    EntityEquipment getEquipment();
    Location getEyeLocation();
    RayTraceResult rayTraceBlocks(double maxDistance);
    void setAI(boolean ai);
}
