// Stand-in for the Paper API: particle kinds.
package org.bukkit;

public enum Particle { ASH, CLOUD, EXPLOSION, EXPLOSION_EMITTER, FLAME, PORTAL, SMOKE, HEART, CRIT }
