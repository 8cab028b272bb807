// Stand-in for the Paper API: entity kinds with their API interface.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ARROW(Arrow.class), ITEM(Item.class), TNT(TNTPrimed.class), POTION(ThrownPotion.class),
    CREEPER(Creeper.class), WITHER(Wither.class), WOLF(Wolf.class), PUFFERFISH(PufferFish.class),
    ZOMBIE(Mob.class), SKELETON(Mob.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
