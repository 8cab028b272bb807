// Stand-in for the Paper API: the items a living entity wears and holds.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItem(EquipmentSlot slot);
    void setItem(EquipmentSlot slot, ItemStack item);
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
}
