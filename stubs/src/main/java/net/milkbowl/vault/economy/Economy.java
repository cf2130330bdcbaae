// Stand-in replacement for Vault's Economy (not served): only the members TradeManager calls; nothing implements it, so the economy stays off.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * A server economy, registered with the services manager by an economy plug-in.
 */
public interface Economy {

    /**
     * @return the player's balance
     */
    double getBalance(OfflinePlayer player);

    /**
     * Takes the amount from the player's balance.
     */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
