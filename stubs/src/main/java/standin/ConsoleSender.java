// Stand-in for the server console (CraftConsoleCommandSender): an operator whose messages are printed.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;

    ConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.show("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String name) {
        // Every node is granted here, unlike Bukkit's console, which is refused nodes declared
        // with default false.
        return true;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return true;
    }

}
