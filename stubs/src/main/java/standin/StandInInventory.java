// Stand-in for the Paper server: inventories (chests from createInventory, the player's own) and open views.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Slots live in a plain array with no server behind them, so a change here is sent to no client
 * viewing the inventory, as it would be on Paper.
 */
public class StandInInventory implements Inventory {
    final ItemStack[] items;
    final InventoryHolder holder;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    static boolean empty(ItemStack i) { return i == null || i.getType().isAir() || i.getAmount() <= 0; }

    public int getSize() { return items.length; }
    /** The stored stack itself (changes to it show in the inventory), or null when empty. */
    public ItemStack getItem(int index) { return items[index]; }
    /** Stores a copy. */
    public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }

    /** Slots addItem may fill, in order. */
    int storageSize() { return items.length; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack it = add[a];
            if (empty(it)) continue;
            int rest = it.getAmount(), max = Math.max(1, it.getMaxStackSize());
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                ItemStack s = items[i];
                if (s != null && s.isSimilar(it) && s.getAmount() < max) {
                    int n = Math.min(rest, max - s.getAmount());
                    s.setAmount(s.getAmount() + n);
                    rest -= n;
                }
            }
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                if (items[i] == null) {
                    ItemStack s = it.clone();
                    s.setAmount(Math.min(rest, max));
                    items[i] = s;
                    rest -= s.getAmount();
                }
            }
            if (rest > 0) {
                ItemStack l = it.clone();
                l.setAmount(rest);
                left.put(a, l);
            }
        }
        return left;
    }

    public ItemStack[] getContents() { return items.clone(); }
    public void setContents(ItemStack[] in) {
        for (int i = 0; i < items.length; i++) setItem(i, in != null && i < in.length ? in[i] : null);
    }
    public void clear() { Arrays.fill(items, null); }
    public InventoryHolder getHolder() { return holder; }

    /** One stack as text: material, amount, name, damage, lore. */
    static String describe(ItemStack i) {
        if (empty(i)) return "empty";
        StringBuilder b = new StringBuilder(i.getType() + " x" + i.getAmount());
        ItemMeta m = i.getItemMeta();
        if (m != null) {
            if (m.hasDisplayName()) b.append(" \"").append(StandInServer.strip(m.getDisplayName())).append('"');
            if (m instanceof Damageable d && d.getDamage() > 0) b.append(" damage ").append(d.getDamage()).append('/').append(i.getType().getMaxDurability());
            if (m.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String l : m.getLore()) lore.add(StandInServer.strip(l));
                b.append(" lore ").append(lore);
            }
        }
        return b.toString();
    }

    List<String> describeSlots(String indent) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null) out.add(indent + slotName(i) + ": " + describe(items[i]));
        if (out.isEmpty()) out.add(indent + "(empty)");
        return out;
    }

    String slotName(int i) { return String.valueOf(i); }

    /** A player's inventory: 0-8 hotbar, 9-35 storage, 36 feet, 37 legs, 38 chest, 39 head, 40 off hand. */
    public static final class PlayerInv extends StandInInventory implements PlayerInventory {
        int held;

        PlayerInv(HumanEntity owner) { super(owner, 41, "Inventory"); }

        int storageSize() { return 36; }
        String slotName(int i) {
            return i < 36 ? String.valueOf(i) : i + " (" + new String[]{"feet", "legs", "chest", "head", "off hand"}[i - 36] + ")";
        }
        private ItemStack orAir(int i) { return items[i] == null ? new ItemStack(Material.AIR) : items[i]; }

        public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
        public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) setItem(36 + i, a != null && i < a.length ? a[i] : null); }
        public ItemStack getHelmet() { return items[39]; }
        public void setHelmet(ItemStack i) { setItem(39, i); }
        public ItemStack getChestplate() { return items[38]; }
        public void setChestplate(ItemStack i) { setItem(38, i); }
        public ItemStack getLeggings() { return items[37]; }
        public void setLeggings(ItemStack i) { setItem(37, i); }
        public ItemStack getBoots() { return items[36]; }
        public void setBoots(ItemStack i) { setItem(36, i); }
        public ItemStack getItemInMainHand() { return orAir(held); }
        public void setItemInMainHand(ItemStack i) { setItem(held, i); }
        public ItemStack getItemInOffHand() { return orAir(40); }
        public void setItemInOffHand(ItemStack i) { setItem(40, i); }
        public ItemStack getItem(EquipmentSlot slot) { return slot == EquipmentSlot.BODY ? new ItemStack(Material.AIR) : orAir(index(slot)); }
        public void setItem(EquipmentSlot slot, ItemStack i) { if (slot != EquipmentSlot.BODY) setItem(index(slot), i); }
        int index(EquipmentSlot slot) {
            return switch (slot) {
                case HAND -> held;
                case OFF_HAND -> 40;
                case FEET -> 36;
                case LEGS -> 37;
                case CHEST -> 38;
                case HEAD -> 39;
                default -> -1;
            };
        }
        public int getHeldItemSlot() { return held; }
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }
        public HumanEntity getHolder() { return (HumanEntity) holder; }
    }

    /** An open window: a top inventory over the player's own; raw slots as in the game. */
    public static final class View implements InventoryView {
        final StandInInventory top;
        final PlayerInv bottom;
        final HumanEntity player;
        final String title;

        View(StandInInventory top, PlayerInv bottom, HumanEntity player, String title) {
            this.top = top;
            this.bottom = bottom;
            this.player = player;
            this.title = title;
        }

        boolean isOwn() { return top.holder == player && top.items.length == 5; }

        public Inventory getTopInventory() { return top; }
        public Inventory getBottomInventory() { return bottom; }
        public HumanEntity getPlayer() { return player; }
        public String getTitle() { return title; }

        /** {inventory, slot} for a raw slot; null when out of range. */
        Object[] locate(int raw) {
            int n = top.items.length;
            if (raw < 0) return null;
            if (raw < n) return new Object[]{top, raw};
            if (isOwn()) {
                if (raw <= 8) return new Object[]{bottom, 39 - (raw - 5)};
                if (raw <= 35) return new Object[]{bottom, raw};
                if (raw <= 44) return new Object[]{bottom, raw - 36};
                return raw == 45 ? new Object[]{bottom, 40} : null;
            }
            int i = raw - n;
            if (i < 27) return new Object[]{bottom, 9 + i};
            return i < 36 ? new Object[]{bottom, i - 27} : null;
        }

        public ItemStack getItem(int raw) {
            Object[] l = locate(raw);
            return l == null ? null : ((StandInInventory) l[0]).getItem((Integer) l[1]);
        }

        public void setItem(int raw, ItemStack item) {
            Object[] l = locate(raw);
            if (l != null) ((StandInInventory) l[0]).setItem((Integer) l[1], item);
        }

        int countSlots() { return top.items.length + (isOwn() ? 41 : 36); }
    }
}
