// Stand-in for org.bukkit.metadata.Metadatable (other plug-ins' markers on entities, e.g. Shopkeepers' "shopkeeper").
package org.bukkit.metadata;

public interface Metadatable {
    boolean hasMetadata(String metadataKey);
}
