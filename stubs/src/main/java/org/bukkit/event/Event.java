// Stand-in for org.bukkit.event.Event.
package org.bukkit.event;

/**
 * Unlike Bukkit's Event, subclasses here need no getHandlers method or HandlerList.
 */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
