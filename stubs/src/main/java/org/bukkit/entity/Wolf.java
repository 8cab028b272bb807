// Stand-in for the Paper API: a wolf.
package org.bukkit.entity;

public interface Wolf extends Mob {
    boolean isTamed();
    void setTamed(boolean tamed);
    AnimalTamer getOwner();
    void setOwner(AnimalTamer owner);
}
