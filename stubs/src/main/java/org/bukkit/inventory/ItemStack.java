// Stand-in for the Paper API: a stack of items with its own copy of item meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.data.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    /**
     * A null stack fails here with NullPointerException, while Paper's copy constructor rejects it
     * with IllegalArgumentException.
     */
    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = Objects.requireNonNull(type, "Material cannot be null"); }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }

    /** A copy of the meta (a fresh one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? StandInItemMeta.forType(type) : meta.clone();
    }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** Stores a copy; null clears the meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null || type.isAir()) {
            meta = null;
            return true;
        }
        if (!(itemMeta instanceof StandInItemMeta m)) throw new IllegalArgumentException("Unknown ItemMeta implementation");
        // Nothing checks whether the meta fits the material, so this returns true where Paper's
        // ItemStack returns false for meta that does not apply to its type.
        meta = m.isEmpty() ? null : m.clone();
        return true;
    }

    /** Same type and meta, amount ignored. */
    public boolean isSimilar(ItemStack other) {
        return other != null && (other == this || (type == other.type && Objects.equals(metaOrNull(), other.metaOrNull())));
    }

    private StandInItemMeta metaOrNull() { return meta == null || meta.isEmpty() ? null : meta; }

    @Override public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, metaOrNull()); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
