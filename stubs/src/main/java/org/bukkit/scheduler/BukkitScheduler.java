// Stand-in for the Minecraft server's Bukkit API: timers counted in server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final class Timer {
        final JavaPlugin plugin;
        final Runnable task;
        final long period;
        long wait;

        Timer(JavaPlugin plugin, Runnable task, long delay, long period) {
            this.plugin = plugin;
            this.task = task;
            this.wait = delay;
            this.period = period;
        }
    }

    private final List<Timer> timers = new ArrayList<>();

    /** Runs the task delay ticks from now, then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(new Timer(plugin, task, delay, period));
    }

    public void cancelTasks(JavaPlugin plugin) { timers.removeIf(timer -> timer.plugin == plugin); }

    /** One server tick. */
    public void tick() {
        for (Timer timer : List.copyOf(timers)) {
            if (--timer.wait <= 0) {
                timer.wait = timer.period;
                timer.task.run();
            }
        }
    }
}
