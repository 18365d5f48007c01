/* Stand-in for Bukkit's listener (org.bukkit.event.Listener). */
package org.bukkit.event;

public interface Listener {
}
