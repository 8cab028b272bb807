// Stand-in for the Paper API: a wither.
package org.bukkit.entity;

public interface Wither extends Mob {
}
