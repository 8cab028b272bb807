/*
 * Builds tagged item stacks for the plugin. Each create method starts from a named fishing rod
 * with one durability point left, a bow, or a totem. It then writes a fresh random UUID and its
 * own values into the meta's persistent data container and returns the stack. The public key
 * methods rebuild the same plugin-namespaced keys on every call, so code reading these tags must
 * use them to find what the create methods wrote. Every create method takes a copy of the meta,
 * changes it, then writes it back with setItemMeta, since changes to the copy alone would be lost.
 */
package com.jalrivel.base.util;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class OrbitalItems {

    /**
     * Each string is a key path under the plugin's namespace; renaming one means tags already
     * stored on existing items are no longer found under the new key.
     */
    private static final String ITEM_UUID = "item_uuid";
    private static final String WOLF_AMOUNT = "wolf_amount";
    private static final String STASIS_X = "stasis_x";
    private static final String STASIS_Y = "stasis_y";
    private static final String STASIS_Z = "stasis_z";
    private static final String STASIS_WORLD = "stasis_world";
    private static final String TOTEM_STASIS_X = "totem_stasis_x";
    private static final String TOTEM_STASIS_Y = "totem_stasis_y";
    private static final String TOTEM_STASIS_Z = "totem_stasis_z";
    private static final String TOTEM_STASIS_WORLD = "totem_stasis_world";
    private static final String NUKE_RING_SIZE = "nuke_ring_size";
    private static final String RAILGUN_TYPE = "railgun_type";
    private static final String RAILGUN_RADIUS = "railgun_radius";
    private static final String DARKNESS_TIME = "darkness_time";
    private static final String DARKNESS_RANGE = "darkness_range";

    private OrbitalItems() {
    }

    public static ItemStack createStabShot(Plugin plugin) {
        ItemStack item = fishingRodWithName("Stab Shot");
        ItemMeta meta = item.getItemMeta();
        // A new random UUID per call gives every created item its own identifier, so two items
        // from the same factory still differ in their stored data.
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createNukeShot(Plugin plugin, Integer ringSize) {
        ItemStack item = fishingRodWithName("Nuke Shot");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        // With a null ringSize the ring-size key is left off entirely, so readers must treat its
        // absence as the unset case rather than expect a stored default.
        if (ringSize != null) {
            meta.getPersistentDataContainer().set(nukeRingSizeKey(plugin), PersistentDataType.INTEGER, ringSize);
        }
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createOrbitalWolf(Plugin plugin, int wolfAmount) {
        ItemStack item = fishingRodWithName("Orbital Wolf");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        // The wolf amount is stored exactly as passed, with no range check here.
        meta.getPersistentDataContainer().set(wolfAmountKey(plugin), PersistentDataType.INTEGER, wolfAmount);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createWitherRod(Plugin plugin) {
        ItemStack item = fishingRodWithName("Wither Rod");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Coordinates are stored as whole-block ints under the stasis keys; x, y and z are always
     * written, while the world key is written only when worldName is non-null.
     */
    public static ItemStack createStasis(Plugin plugin, int x, int y, int z, String worldName) {
        ItemStack item = fishingRodWithName("Stasis");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        meta.getPersistentDataContainer().set(stasisXKey(plugin), PersistentDataType.INTEGER, x);
        meta.getPersistentDataContainer().set(stasisYKey(plugin), PersistentDataType.INTEGER, y);
        meta.getPersistentDataContainer().set(stasisZKey(plugin), PersistentDataType.INTEGER, z);
        if (worldName != null) {
            meta.getPersistentDataContainer().set(stasisWorldKey(plugin), PersistentDataType.STRING, worldName);
        }
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createDarkness(Plugin plugin, int seconds, double range) {
        ItemStack item = fishingRodWithName("Darkness");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        // Time is kept as an integer count of seconds and range as a double, so readers must ask
        // for INTEGER and DOUBLE respectively to get them back.
        meta.getPersistentDataContainer().set(darknessTimeKey(plugin), PersistentDataType.INTEGER, seconds);
        meta.getPersistentDataContainer().set(darknessRangeKey(plugin), PersistentDataType.DOUBLE, range);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createRailgun(Plugin plugin, String type, double radius) {
        ItemStack item = new ItemStack(Material.BOW);
        ItemMeta meta = item.getItemMeta();
        // The name is picked case-insensitively: "orbital" or "ORBITAL" both give "Orbital
        // Railgun", and any other type gives "Railgun", while the type itself is stored below
        // exactly as passed. type must be non-null, or equalsIgnoreCase throws.
        meta.setDisplayName(type.equalsIgnoreCase("orbital") ? "Orbital Railgun" : "Railgun");
        // Same durability step as the rods: damage becomes max durability minus one, and it is
        // skipped if the meta does not implement Damageable.
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(Material.BOW.getMaxDurability() - 1);
        }
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        meta.getPersistentDataContainer().set(railgunTypeKey(plugin), PersistentDataType.STRING, type);
        meta.getPersistentDataContainer().set(railgunRadiusKey(plugin), PersistentDataType.DOUBLE, radius);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createTotemStasis(Plugin plugin, int x, int y, int z, String worldName) {
        // Unlike the other factories this one leaves durability alone and uses the separate
        // totem_stasis keys, so its coordinates never mix with those of a Stasis rod.
        ItemStack item = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("Totem Stasis");
        meta.getPersistentDataContainer().set(itemUuidKey(plugin), PersistentDataType.STRING, UUID.randomUUID().toString());
        meta.getPersistentDataContainer().set(totemStasisXKey(plugin), PersistentDataType.INTEGER, x);
        meta.getPersistentDataContainer().set(totemStasisYKey(plugin), PersistentDataType.INTEGER, y);
        meta.getPersistentDataContainer().set(totemStasisZKey(plugin), PersistentDataType.INTEGER, z);
        if (worldName != null) {
            meta.getPersistentDataContainer().set(totemStasisWorldKey(plugin), PersistentDataType.STRING, worldName);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Each key method builds a new NamespacedKey per call; keys made from the same plugin and path
     * are equal, so a key built when reading matches the one used when writing.
     */
    public static NamespacedKey itemUuidKey(Plugin plugin) {
        return new NamespacedKey(plugin, ITEM_UUID);
    }

    public static NamespacedKey wolfAmountKey(Plugin plugin) {
        return new NamespacedKey(plugin, WOLF_AMOUNT);
    }

    public static NamespacedKey stasisXKey(Plugin plugin) {
        return new NamespacedKey(plugin, STASIS_X);
    }

    public static NamespacedKey stasisYKey(Plugin plugin) {
        return new NamespacedKey(plugin, STASIS_Y);
    }

    public static NamespacedKey stasisZKey(Plugin plugin) {
        return new NamespacedKey(plugin, STASIS_Z);
    }

    public static NamespacedKey stasisWorldKey(Plugin plugin) {
        return new NamespacedKey(plugin, STASIS_WORLD);
    }

    public static NamespacedKey nukeRingSizeKey(Plugin plugin) {
        return new NamespacedKey(plugin, NUKE_RING_SIZE);
    }

    public static NamespacedKey railgunTypeKey(Plugin plugin) {
        return new NamespacedKey(plugin, RAILGUN_TYPE);
    }

    public static NamespacedKey railgunRadiusKey(Plugin plugin) {
        return new NamespacedKey(plugin, RAILGUN_RADIUS);
    }

    public static NamespacedKey darknessTimeKey(Plugin plugin) {
        return new NamespacedKey(plugin, DARKNESS_TIME);
    }

    public static NamespacedKey darknessRangeKey(Plugin plugin) {
        return new NamespacedKey(plugin, DARKNESS_RANGE);
    }

    public static NamespacedKey totemStasisXKey(Plugin plugin) {
        return new NamespacedKey(plugin, TOTEM_STASIS_X);
    }

    public static NamespacedKey totemStasisYKey(Plugin plugin) {
        return new NamespacedKey(plugin, TOTEM_STASIS_Y);
    }

    public static NamespacedKey totemStasisZKey(Plugin plugin) {
        return new NamespacedKey(plugin, TOTEM_STASIS_Z);
    }

    public static NamespacedKey totemStasisWorldKey(Plugin plugin) {
        return new NamespacedKey(plugin, TOTEM_STASIS_WORLD);
    }

    /**
     * Shared base for the rod factories: it sets the display name and, where the meta is
     * Damageable, sets damage to max durability minus one, so for a max durability of 64 the
     * damage is 63 and one point remains. The meta is written back before returning, so callers
     * that fetch the meta again get a copy already holding the name and damage.
     */
    private static ItemStack fishingRodWithName(String displayName) {
        ItemStack item = new ItemStack(Material.FISHING_ROD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(Material.FISHING_ROD.getMaxDurability() - 1);
        }
        item.setItemMeta(meta);
        return item;
    }

}
