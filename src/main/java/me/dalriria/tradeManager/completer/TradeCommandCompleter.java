/*
 * Suggests completions only for the first argument: each fixed subcommand whose name starts with
 * the typed text in lower case, so "RE" offers reload and reset-villagers.
 */
package me.dalriria.tradeManager.completer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** Completes the /trademanager subcommands for senders allowed to use them. */
public class TradeCommandCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "money", "setmoney", "reset-villagers", "ai");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        // An empty list rather than null keeps Bukkit from falling back to player names.
        if (!sender.hasPermission("trademanager.admin") || args.length != 1) return completions;

        for (String subcommand : SUBCOMMANDS) {
            if (subcommand.startsWith(args[0].toLowerCase())) completions.add(subcommand);
        }
        return completions;
    }
}
