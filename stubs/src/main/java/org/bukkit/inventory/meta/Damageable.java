// Stand-in for the Paper API: item meta with a damage (used durability) value.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();
    int getDamage();
    void setDamage(int damage);
    @Override Damageable clone();
}
