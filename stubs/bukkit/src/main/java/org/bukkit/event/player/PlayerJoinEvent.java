/* Stand-in for Bukkit's PlayerJoinEvent (org.bukkit.event.player.PlayerJoinEvent). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    /**
     * Unlike Bukkit, carries no join message.
     */
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
