// Stand-in for CraftScheduler: tasks run when the host runs server ticks; asynchronous tasks run on the next tick too,
// on the same thread, so runs are deterministic.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;
    private long currentTick;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    /** Runs one server tick: the due tasks in the order they fall due. */
    void tick() {
        currentTick++;
        List<Task> due;
        synchronized (tasks) {
            due = tasks.stream().filter(t -> t.next <= currentTick).sorted(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id)).toList();
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (Throwable e) {
                server.error(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", e);
            }
            if (task.period > 0 && !task.cancelled) {
                task.next = currentTick + task.period;
            } else {
                task.cancelled = true;
                synchronized (tasks) {
                    tasks.remove(task);
                }
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        // A disabled plug-in gets an IllegalStateException here, whereas CraftScheduler throws
        // IllegalPluginAccessException for this case.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(0, delay), period == 0 ? 1 : period);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (tasks) {
            tasks.removeIf(t -> {
                if (t.id == taskId) {
                    t.cancelled = true;
                }
                return t.id == taskId;
            });
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.removeIf(t -> {
                if (t.owner == plugin) {
                    t.cancelled = true;
                }
                return t.owner == plugin;
            });
        }
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long next, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
