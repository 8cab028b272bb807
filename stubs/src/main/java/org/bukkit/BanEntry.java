// Stand-in for the Paper API: one ban list entry.
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    String getTarget();
    String getReason();
    Date getExpiration();
    String getSource();
}
