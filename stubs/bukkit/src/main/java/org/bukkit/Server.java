/* Stand-in for Bukkit's server interface (org.bukkit.Server): what Bukkit hands on. */
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    ConsoleCommandSender getConsoleSender();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
