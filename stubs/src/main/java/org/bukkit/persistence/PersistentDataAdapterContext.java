// Stand-in for org.bukkit.persistence.PersistentDataAdapterContext.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
