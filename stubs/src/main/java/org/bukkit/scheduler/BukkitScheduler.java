// Stand-in for the Minecraft server API: runs tasks as the server is ticked.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private static final class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(task, delay, 0);
    }

    /** Runs the task after {@code delay} ticks (at least one), then every {@code period} ticks when above 0. */
    void schedule(Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + Math.max(1, delay), period));
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due > tick) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            if (!cancelled(task)) task.runnable.run();
            if (cancelled(task)) tasks.remove(task);
        }
    }

    private static boolean cancelled(Task task) {
        return task.runnable instanceof BukkitRunnable && ((BukkitRunnable) task.runnable).isCancelled();
    }
}
