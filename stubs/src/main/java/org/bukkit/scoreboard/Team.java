// Stand-in for the Paper API: a scoreboard team.
package org.bukkit.scoreboard;

public interface Team {
    enum Option { NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE }

    enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }

    /** Members throw IllegalStateException once the team is unregistered. */
    String getName();
    void setOption(Option option, OptionStatus status);
    OptionStatus getOption(Option option);
    boolean hasEntry(String entry);
    void addEntry(String entry);
    boolean removeEntry(String entry);
    void unregister();
}
