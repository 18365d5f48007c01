/* Stand-in for Bukkit's console sender (org.bukkit.command.ConsoleCommandSender). */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
