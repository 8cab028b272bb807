// Stand-in for the Paper API: a pufferfish.
package org.bukkit.entity;

public interface PufferFish extends Mob {
    int getPuffState();
    void setPuffState(int state);
}
