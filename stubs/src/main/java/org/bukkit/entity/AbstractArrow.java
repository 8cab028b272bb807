// Stand-in for the Paper API: an arrow-like projectile.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    PickupStatus getPickupStatus();
    void setPickupStatus(PickupStatus status);
    boolean isCritical();
    void setCritical(boolean critical);
}
