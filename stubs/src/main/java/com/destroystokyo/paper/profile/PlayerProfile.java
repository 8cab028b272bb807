// Stand-in for the Paper API: a player's game profile (name, id, textures).
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    String getName();
    UUID getId();
    Set<ProfileProperty> getProperties();
    /** Sets each given property, replacing one of the same name. */
    void setProperties(Collection<ProfileProperty> properties);
    /** Fills in missing data (may look it up); true when the profile is complete afterwards. */
    boolean complete(boolean textures);
    PlayerProfile clone();
}
