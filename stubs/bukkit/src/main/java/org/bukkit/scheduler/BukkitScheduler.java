/* Stand-in for Bukkit's scheduler (org.bukkit.scheduler.BukkitScheduler); times are in ticks of 50 ms. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
