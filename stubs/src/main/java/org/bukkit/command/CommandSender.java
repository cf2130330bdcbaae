// Stand-in for org.bukkit.command.CommandSender (with Permissible and ServerOperator folded in).
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isPermissionSet(String name);

    boolean isOp();

}
