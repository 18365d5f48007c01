/* Stand-in for Bukkit's command sender (org.bukkit.command.CommandSender), with its permission check. */
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
