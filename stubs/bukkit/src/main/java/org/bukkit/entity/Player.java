/* Stand-in for Bukkit's player (org.bukkit.entity.Player). */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    boolean isOnline();
}
