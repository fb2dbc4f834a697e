// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    final boolean async;
    final long period;
    long next;
    volatile boolean cancelled;

    BukkitTask(Runnable runnable, boolean async, long next, long period) {
        this.runnable = runnable;
        this.async = async;
        this.next = next;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
