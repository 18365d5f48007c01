/* Stand-in for Bukkit's plug-in (org.bukkit.plugin.Plugin). */
package org.bukkit.plugin;

public interface Plugin {
}
