package me.dalriria.tradeManager.hooks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Keeps the players whose next Shopkeepers merchant window TradeManager leaves alone. */
public class ShopkeeperHook {

    private static final Set<UUID> ignoredPlayers = new HashSet<>();

    public static void ignoreNextShopkeeperMerchantPacket(UUID uuid) {
        ignoredPlayers.add(uuid);
    }
}
