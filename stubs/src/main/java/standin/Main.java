// The stand-in server's console: starts the server with a plug-in jar, then reads one host action a line from standard
// input and prints what the players see. Each action is followed by one server tick. Actions:
//   join NAME [op]                 a player joins                  quit NAME               a player leaves
//   cmd NAME COMMAND LINE          the player runs a command       console COMMAND LINE    the console runs a command
//   tab NAME COMMAND LINE          tab completion (end the line with '_' to complete a new, empty word)
//   spawn villager PROFESSION [LEVEL] | spawn trader               employ ID PROFESSION    levelup ID
//   rightclick NAME ID             right-click an entity           trade NAME INDEX [shift] take recipe INDEX of the open merchant
//   click NAME RAWSLOT [CLICKTYPE] click a slot of the open window (LEFT, RIGHT, SHIFT_LEFT, DROP, ...; -999 is outside)
//   close NAME                     close the window                chat NAME MESSAGE       the player chats
//   give NAME MATERIAL[:AMOUNT]    add to the inventory            hold NAME MATERIAL[:AMOUNT]|empty   put in the main hand
//   perm NAME NODE true|false      set a permission                time TICKS              set the time of day
//   tick [N]                       run N ticks (default 1)         inv NAME                the window and the inventory
//   recipes ID                     a merchant's recipes            entities                the loaded entities
//   stop (or end of input)         disable the plug-in and exit    # ...                   a comment
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Merchant;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        boolean paper = args.length > 0 && args[0].equals("--paper");
        if (args.length != (paper ? 2 : 1)) {
            System.err.println("usage: java -jar tradeManager-host-1.0.jar [--paper] PLUGIN.jar");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        LogManager.getLogManager().reset();
        Handler handler = new ConsoleHandler() {
            {
                setOutputStream(out);
                setFormatter(new SimpleFormatter());
            }
        };
        Logger.getLogger("").addHandler(handler);
        StandinServer server = StandinServer.start(paper, new URL[]{new File(args[paper ? 1 : 0]).toURI().toURL()}, out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("stop")) {
                break;
            }
            out.println("> " + line);
            try {
                run(server, line, out);
                if (!line.startsWith("tick")) {
                    server.tick(1);
                }
            } catch (RuntimeException e) {
                out.println("error: " + e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void run(StandinServer server, String line, PrintStream out) {
        String[] words = line.split(" ");
        String rest = words.length > 2 ? line.split(" ", 3)[2] : "";
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(server.player(words[1]));
            case "cmd" -> server.command(server.player(words[1]), rest);
            case "console" -> server.consoleCommand(line.substring(8));
            case "tab" -> out.println(server.tabComplete(server.player(words[1]), rest.endsWith("_") ? rest.substring(0, rest.length() - 1) : rest));
            case "spawn" -> {
                if (words[1].equals("trader")) {
                    server.spawnWanderingTrader();
                } else {
                    server.spawnVillager(Villager.Profession.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                }
            }
            case "employ" -> server.employ(villager(server, words[1]), Villager.Profession.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "levelup" -> server.levelUp(villager(server, words[1]));
            case "rightclick" -> server.rightClick(server.player(words[1]), server.getEntity(id(words[2])));
            case "trade" -> server.trade(server.player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equalsIgnoreCase("shift"));
            case "click" -> server.click(server.player(words[1]), Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> server.close(server.player(words[1]));
            case "chat" -> server.chat(server.player(words[1]), rest);
            case "give" -> server.give(server.player(words[1]), words[2]);
            case "hold" -> server.hold(server.player(words[1]), words[2]);
            case "perm" -> server.player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "time" -> server.setTime(Long.parseLong(words[1]));
            case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "inv" -> {
                StandinPlayer player = server.player(words[1]);
                var windowLines = server.viewLines(player);
                out.println(windowLines == null ? "[" + player.getName() + "] no window open" : String.join("\n", windowLines));
                out.println("[" + player.getName() + "] inventory (main hand slot " + player.getInventory().getHeldItemSlot() + ", cursor "
                        + StandinServer.describe(player.getItemOnCursor()) + "):");
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                    if (player.getInventory().getItem(i) != null) {
                        out.println("  " + i + ": " + StandinServer.describe(player.getInventory().getItem(i)));
                    }
                }
            }
            case "recipes" -> StandinServer.recipeLines((Merchant) server.getEntity(id(words[1]))).forEach(out::println);
            case "entities" -> {
                for (Entity e : server.getWorld().getEntities()) {
                    String what = e instanceof Villager v ? "villager " + v.getProfession() + " level " + v.getVillagerLevel()
                            + " xp " + v.getVillagerExperience() : e.getType().name().toLowerCase(Locale.ROOT);
                    out.println("#" + e.getEntityId() + " " + e.getName() + " (" + what + ")");
                }
            }
            default -> out.println("error: unknown action " + words[0]);
        }
    }

    private static int id(String token) {
        return Integer.parseInt(token.startsWith("#") ? token.substring(1) : token);
    }

    private static Villager villager(StandinServer server, String token) {
        if (!(server.getEntity(id(token)) instanceof Villager villager)) {
            throw new IllegalArgumentException("#" + id(token) + " is not a villager");
        }
        return villager;
    }
}
