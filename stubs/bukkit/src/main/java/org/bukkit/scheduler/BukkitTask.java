/* Stand-in for Bukkit's scheduled task (org.bukkit.scheduler.BukkitTask). */
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();
}
