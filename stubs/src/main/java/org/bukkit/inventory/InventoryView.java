// Stand-in for the Paper API: an open inventory window (top inventory over the player's own).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
    /** Raw slots count the top inventory first, then the bottom one. */
    ItemStack getItem(int rawSlot);
}
