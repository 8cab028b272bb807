// Stand-in for the Paper API: ItemMeta of every item (display name, lore, damage, data container).
package standin.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements Damageable {
    private String displayName;
    private List<String> lore;
    private int damage;
    private DataContainer data = new DataContainer();

    /** A fresh meta of the right kind: potion meta for potions, plain meta otherwise. */
    public static StandInItemMeta forType(Material type) {
        // Every material gets a meta here, AIR included, and only the three potion materials get
        // one of their own. Paper gives no meta for AIR and has specific meta types for many other
        // materials, such as SkullMeta for player heads.
        return switch (type) {
            case POTION, SPLASH_POTION, LINGERING_POTION -> new StandInPotionMeta();
            default -> new StandInItemMeta();
        };
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && damage == 0 && data.isEmpty();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lines) { lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines); }
    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int value) { damage = Math.max(0, value); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = new DataContainer(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && damage == m.damage && data.equals(m.data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, damage, data); }

    @Override public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", damage=" + damage + ", data=" + data + "}";
    }
}
