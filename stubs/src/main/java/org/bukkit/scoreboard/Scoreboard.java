// Stand-in for the Paper API: a scoreboard with teams.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);
    /** IllegalArgumentException when the name is taken. */
    Team registerNewTeam(String name);
}
