// Stand-in for the Paper API: an entity, implemented by the stand-in server.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean isValid();
    boolean isDead();
    void remove();
    int getFireTicks();
    void setFireTicks(int ticks);
    float getFallDistance();
    void setFallDistance(float distance);
    String getCustomName();
    void setCustomName(String name);
    Component customName();
    void customName(Component name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    void setGlowing(boolean glowing);
    void setSilent(boolean silent);
    void setInvulnerable(boolean invulnerable);
    void setGravity(boolean gravity);
    void setPersistent(boolean persistent);
}
