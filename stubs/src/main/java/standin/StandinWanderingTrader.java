// Stand-in for CraftWanderingTrader.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WanderingTrader;

public class StandinWanderingTrader extends StandinMerchant implements WanderingTrader {
    public StandinWanderingTrader(StandinServer server, int id, Location location) {
        super(server, id, EntityType.WANDERING_TRADER, location);
    }
}
