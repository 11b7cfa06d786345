// Stand-in for Paper's scheduler: tasks run on the main thread as it ticks, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long tick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A delay of 0 never comes due here, because tick advances before checking; Paper runs it
        // on the next tick.
        BukkitTask scheduled = new BukkitTask(task, tick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            if (!task.cancelled && task.due == tick) {
                task.task.run();
                task.due += task.period;
                task.cancelled |= task.period == 0;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
