/* Stand-in for Bukkit's command (org.bukkit.command.Command). */
package org.bukkit.command;

public abstract class Command {
}
