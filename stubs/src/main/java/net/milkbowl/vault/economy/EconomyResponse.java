// Stand-in replacement for Vault's EconomyResponse (not served): the result of an Economy transaction, which the
// plug-in does not read.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
