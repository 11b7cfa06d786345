// Stand-in for Paper's scheduled task.
package org.bukkit.scheduler;

/**
 * A concrete class in this stub, unlike Bukkit, where BukkitTask is an interface.
 */
public class BukkitTask {

    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
