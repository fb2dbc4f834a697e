// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// A main thread that runs due tasks 20 ticks a second, and an async pool in which a task may block.
// A period of 0 or less runs a task once.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Server async");
        thread.setDaemon(true);
        return thread;
    });
    private Thread mainThread;
    private long tick;

    /**
     * The plugin argument is ignored in this stub, unlike Bukkit, which throws
     * IllegalPluginAccessException when the plugin is disabled and rejects a null plugin or task.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(task, false, delay, period);
    }

    /**
     * The plugin argument is ignored here as well, unlike Bukkit, which checks that the plugin is
     * enabled.
     */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(task, true, delay, period);
    }

    private synchronized BukkitTask add(Runnable runnable, boolean async, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, async, tick + Math.max(delay, 0), period);
        tasks.add(task);
        return task;
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    public synchronized void start() {
        if (mainThread != null) return;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    private void loop() {
        while (true) {
            List<BukkitTask> due = new ArrayList<>();
            synchronized (this) {
                for (BukkitTask task : new ArrayList<>(tasks)) {
                    if (task.cancelled) tasks.remove(task);
                    else if (task.next <= tick) {
                        due.add(task);
                        if (task.period > 0) task.next = tick + task.period;
                        else tasks.remove(task);
                    }
                }
                tick++;
            }
            for (BukkitTask task : due) {
                if (task.async) pool.execute(() -> run(task));
                else run(task);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void run(BukkitTask task) {
        try {
            task.runnable.run();
        } catch (Throwable e) {
            System.out.println("Task threw an exception");
            e.printStackTrace();
        }
    }
}
