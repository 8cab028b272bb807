// Stand-in for the Paper API: an arrow.
package org.bukkit.entity;

public interface Arrow extends AbstractArrow {
}
