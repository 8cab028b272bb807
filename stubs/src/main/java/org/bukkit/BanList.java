// Stand-in for the Paper API: a ban list.
package org.bukkit;

import java.util.Date;

public interface BanList<T> {
    enum Type { NAME, IP, PROFILE }

    BanEntry<T> addBan(String target, String reason, Date expires, String source);
    boolean isBanned(String target);
    void pardon(String target);
}
