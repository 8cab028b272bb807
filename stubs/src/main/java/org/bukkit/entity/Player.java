// Stand-in for the Paper API: an online player, implemented by the stand-in server.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    void setDisplayName(String name);
    Component displayName();
    void displayName(Component name);
    Component playerListName();
    void playerListName(Component name);
    void kickPlayer(String message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void setPlayerProfile(PlayerProfile profile);
    int getViewDistance();
    void setViewDistance(int distance);
    int getSendViewDistance();
    void setSendViewDistance(int distance);
    int getSimulationDistance();
    void setSimulationDistance(int distance);
}
