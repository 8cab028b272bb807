// Stand-in for the Paper API: something that can shoot projectiles.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
