/*
 * Handles a player leaving the server by removing them from the shared chat and team sets. If they
 * were in the chat, it logs the exit and tells the remaining members and a logged-in console. The
 * stored database login state is not changed here, so onLogin can restore chat membership on the
 * next join.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class onDisconnect implements Listener {
	
	private main plugin;

	public onDisconnect(main main) {
		this.plugin = main;
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		
		if(main.inTC.contains(p)) {
			// The log entry is written before removal, tagged "Server Quit" to tell it apart from
			// a command logout.
			if(main.logging) {
				mysql.addLog(p, "Teamchat verlassen!", "Server Quit");
			}
			// Removal comes before the notice loop, so the leaving player is not messaged.
			main.getInstance().inTC.remove(p);
			if(main.loginmessage) {
				for(Player pp : main.inTC) {
					this.send(pp, "§c" + p.getName() + " §7hat den Teamchat verlassen.");
				}
				sendCC("§c" + p.getName() + " §7hat den Teamchat verlassen.");
			}
		}
		
		if(main.inTeam.contains(p)) {
			main.getInstance().inTeam.remove(p);
		}
	}
	
	public void send(Player p, String msg) {
		p.sendMessage(main.prefix + msg);
	}
	
	public void sendCC(String msg) {
		if(main.onlineConsole) {
			Bukkit.getConsoleSender().sendMessage(main.prefix + msg);
		}
	}
}
