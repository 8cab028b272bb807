// Stand-in for the Paper API: lit TNT.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
    int getFuseTicks();
    void setFuseTicks(int ticks);
}
