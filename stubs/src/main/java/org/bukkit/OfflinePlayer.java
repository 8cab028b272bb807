// Stand-in for the Paper API: a player who may or may not be online.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    Player getPlayer();
    PlayerProfile getPlayerProfile();
    boolean isOp();
}
