// Stand-in for the Paper API: anything that can send commands and receive messages.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    Server getServer();
    boolean hasPermission(String permission);
    boolean isOp();
}
