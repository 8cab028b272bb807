// Stand-in for the Paper server: a player profile (name, id, textures property).
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class StandInProfile implements PlayerProfile {
    String name;
    UUID id;
    final Set<ProfileProperty> properties = new LinkedHashSet<>();

    /** With textures, the profile carries a "textures" property naming whose skin it is. */
    StandInProfile(UUID id, String name, boolean textures) {
        this.id = id;
        this.name = name;
        if (textures && name != null) properties.add(new ProfileProperty("textures", "skin of " + name));
    }

    static StandInProfile copy(PlayerProfile p) {
        StandInProfile c = new StandInProfile(p.getId(), p.getName(), false);
        c.properties.addAll(p.getProperties());
        return c;
    }

    public String getName() { return name; }
    public UUID getId() { return id; }
    public Set<ProfileProperty> getProperties() { return properties; }

    public void setProperties(Collection<ProfileProperty> set) {
        for (ProfileProperty p : set) {
            properties.removeIf(old -> old.getName().equals(p.getName()));
            properties.add(p);
        }
    }

    /** Offline-mode lookup: the id from the name, and the skin of that name. */
    public boolean complete(boolean textures) {
        if (name == null) return false;
        if (id == null) id = StandInServer.offlineId(name);
        if (textures && properties.stream().noneMatch(p -> p.getName().equals("textures"))) {
            properties.add(new ProfileProperty("textures", "skin of " + name));
        }
        return true;
    }

    public StandInProfile clone() { return copy(this); }

    /** The skin this profile shows, or null. */
    public String textures() {
        for (ProfileProperty p : properties) if (p.getName().equals("textures")) return p.getValue();
        return null;
    }

    String describe() { return name + " " + id + ", textures " + (textures() == null ? "none" : textures()); }
}
