// Stand-in for the Paper API: a click on a slot of an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    /** rawSlot counts the top inventory first, then the player's own. */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() { return rawSlot; }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        int topSize = transaction.getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    /** The item in the clicked slot, or null for an empty slot. */
    public ItemStack getCurrentItem() { return rawSlot < 0 ? null : transaction.getItem(rawSlot); }
}
