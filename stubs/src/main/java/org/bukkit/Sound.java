// Stand-in for the Paper API: sounds, each with its minecraft key.
package org.bukkit;

/**
 * Only these fourteen sounds exist in this stub, so looking up any other sound key finds no
 * constant, unlike the full API.
 */
public enum Sound implements Keyed {
    ENTITY_CREEPER_DEATH("entity.creeper.death"),
    ENTITY_CREEPER_PRIMED("entity.creeper.primed"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    ENTITY_ENDER_DRAGON_DEATH("entity.ender_dragon.death"),
    ENTITY_GENERIC_EXPLODE("entity.generic.explode"),
    ENTITY_LIGHTNING_BOLT_THUNDER("entity.lightning_bolt.thunder"),
    ENTITY_PLAYER_DEATH("entity.player.death"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_WARDEN_DEATH("entity.warden.death"),
    ENTITY_WITHER_DEATH("entity.wither.death"),
    ENTITY_WITHER_SPAWN("entity.wither.spawn"),
    ENTITY_ZOMBIE_DEATH("entity.zombie.death"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    UI_BUTTON_CLICK("ui.button.click");

    private final NamespacedKey key;

    Sound(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override public NamespacedKey getKey() { return key; }
}
