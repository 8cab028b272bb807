// Stand-in for the Paper API: block and item types with stack size and durability.
package org.bukkit;

import java.util.Locale;

/**
 * Only the constants listed here exist, so names Bukkit knows, such as OAK_LOG, make matchMaterial
 * return null.
 */
public enum Material {
    // flags: 1 block, 2 air, 4 no item form
    AIR(3), CAVE_AIR(7), VOID_AIR(7),
    STONE(1), GRASS_BLOCK(1), DIRT(1), BEDROCK(1), OBSIDIAN(1), CRYING_OBSIDIAN(1), ANCIENT_DEBRIS(1), NETHERITE_BLOCK(1),
    NETHERRACK(1), END_STONE(1), TNT(1), REINFORCED_DEEPSLATE(1), PACKED_ICE(1), BARRIER(1), BEACON(1), CHEST(1),
    ENDER_CHEST(1), ENCHANTING_TABLE(1), NOTE_BLOCK(1), RESPAWN_ANCHOR(1), ANVIL(1), CHIPPED_ANVIL(1), DAMAGED_ANVIL(1),
    COMMAND_BLOCK(1), CHAIN_COMMAND_BLOCK(1), REPEATING_COMMAND_BLOCK(1), STRUCTURE_BLOCK(1), JIGSAW(1),
    END_PORTAL(5), END_GATEWAY(5), END_PORTAL_FRAME(1), PLAYER_HEAD(1), SKELETON_SKULL(1),
    // plain items
    ARROW(0), BOOK(0), CLOCK(0), COOKED_BEEF(0), GOLDEN_APPLE(0), ENCHANTED_GOLDEN_APPLE(0), ENDER_EYE(0),
    GLOW_ITEM_FRAME(0), NAME_TAG(0), NETHER_STAR(0), PAPER(0), PUFFERFISH(0), RECOVERY_COMPASS(0),
    ENDER_PEARL(0, 16), SNOWBALL(0, 16), EGG(0, 16),
    POTION(0, 1), SPLASH_POTION(0, 1), LINGERING_POTION(0, 1), TOTEM_OF_UNDYING(0, 1), WRITABLE_BOOK(0, 1), SPYGLASS(0, 1),
    // tools and weapons
    FISHING_ROD(0, 1, 64), BOW(0, 1, 384), CROSSBOW(0, 1, 465), SHIELD(0, 1, 336), ELYTRA(0, 1, 432), TRIDENT(0, 1, 250),
    FLINT_AND_STEEL(0, 1, 64), SHEARS(0, 1, 238), WOLF_ARMOR(0, 1, 64),
    WOODEN_SWORD(0, 1, 59), STONE_SWORD(0, 1, 131), IRON_SWORD(0, 1, 250), GOLDEN_SWORD(0, 1, 32),
    DIAMOND_SWORD(0, 1, 1561), NETHERITE_SWORD(0, 1, 2031),
    IRON_PICKAXE(0, 1, 250), DIAMOND_PICKAXE(0, 1, 1561), NETHERITE_PICKAXE(0, 1, 2031),
    // armour
    TURTLE_HELMET(0, 1, 275),
    LEATHER_HELMET(0, 1, 55), LEATHER_CHESTPLATE(0, 1, 80), LEATHER_LEGGINGS(0, 1, 75), LEATHER_BOOTS(0, 1, 65),
    CHAINMAIL_HELMET(0, 1, 165), CHAINMAIL_CHESTPLATE(0, 1, 240), CHAINMAIL_LEGGINGS(0, 1, 225), CHAINMAIL_BOOTS(0, 1, 195),
    IRON_HELMET(0, 1, 165), IRON_CHESTPLATE(0, 1, 240), IRON_LEGGINGS(0, 1, 225), IRON_BOOTS(0, 1, 195),
    GOLDEN_HELMET(0, 1, 77), GOLDEN_CHESTPLATE(0, 1, 112), GOLDEN_LEGGINGS(0, 1, 105), GOLDEN_BOOTS(0, 1, 91),
    DIAMOND_HELMET(0, 1, 363), DIAMOND_CHESTPLATE(0, 1, 528), DIAMOND_LEGGINGS(0, 1, 495), DIAMOND_BOOTS(0, 1, 429),
    NETHERITE_HELMET(0, 1, 407), NETHERITE_CHESTPLATE(0, 1, 592), NETHERITE_LEGGINGS(0, 1, 555), NETHERITE_BOOTS(0, 1, 481);



    private final int flags;
    private final int maxStack;
    private final short maxDurability;

    Material(int flags) { this(flags, 64, 0); }

    Material(int flags, int maxStack) { this(flags, maxStack, 0); }

    Material(int flags, int maxStack, int maxDurability) {
        this.flags = flags;
        this.maxStack = maxStack;
        this.maxDurability = (short) maxDurability;
    }

    public int getMaxStackSize() { return maxStack; }
    public short getMaxDurability() { return maxDurability; }
    public boolean isBlock() { return (flags & 1) != 0; }
    public boolean isItem() { return (flags & 4) == 0; }
    public boolean isAir() { return (flags & 2) != 0; }

    /** Name lookup ignoring case, an optional minecraft: prefix, spaces and dashes; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        // Unlike Bukkit, which strips only a lowercase minecraft: prefix and does not trim, this
        // stub trims first and strips the prefix in any case.
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        // Unlike Bukkit, which deletes dashes and other non-word characters, this stub turns runs
        // of spaces and dashes into one underscore, so "iron-sword" gives IRON_SWORD here but null
        // there.
        n = n.replaceAll("[\\s-]+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
