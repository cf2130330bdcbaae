// Stand-in for SimplePluginManager: the one loaded plug-in, and event dispatch to @EventHandler methods and executors
// (priority order, then registration order; ignoreCancelled honoured).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final List<Handler> handlers = new ArrayList<>();
    private int nextOrder;

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    private record Handler(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin,
                           boolean ignoreCancelled, int order) {
    }

    @Override
    public Plugin getPlugin(String name) {
        // Only the single plug-in the server holds is known; Bukkit's manager finds any loaded
        // plug-in by name.
        Plugin plugin = server.getPlugin();
        return plugin != null && plugin.getName().equalsIgnoreCase(name) ? plugin : null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        server.disable(plugin);
    }

    @Override
    public void callEvent(Event event) {
        // No thread checks are made here, while Bukkit's callEvent throws IllegalStateException
        // when an event is called from the wrong thread for its synchronous or asynchronous kind.
        List<Handler> targets;
        synchronized (handlers) {
            targets = handlers.stream().filter(h -> h.type.isInstance(event))
                    .sorted(Comparator.comparing(Handler::priority).thenComparingInt(Handler::order)).toList();
        }
        for (Handler h : targets) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.executor.execute(h.listener, event);
            } catch (Throwable e) {
                Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                server.error(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            registerEvent(type, listener, annotation.priority(), (l, event) -> {
                if (!type.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            }, plugin, annotation.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin,
                              boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException with this message; here it is an
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        }
        synchronized (handlers) {
            // Any Event subclass is accepted and later matched by isInstance, with no HandlerList
            // lookup; Bukkit refuses an event class for which no getHandlerList is found.
            handlers.add(new Handler(event, listener, priority, executor, plugin, ignoreCancelled, nextOrder++));
        }
    }

    public void unregister(Plugin plugin) {
        synchronized (handlers) {
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
