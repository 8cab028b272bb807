// Stand-in for the Paper API: a creeper.
package org.bukkit.entity;

public interface Creeper extends Mob {
    boolean isPowered();
    void setPowered(boolean powered);
    int getExplosionRadius();
    void setExplosionRadius(int radius);
}
