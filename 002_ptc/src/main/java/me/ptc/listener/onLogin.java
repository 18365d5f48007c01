/*
 * Signs team members into the shared sets when they join, after a short delay. If the login system
 * is on, the chat login state stored in mysql decides whether they enter the chat. If it is off,
 * every team member is put straight into the chat. Joins are logged and announced the same way as
 * a command login.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class onLogin implements Listener {
	
	private main plugin;

	public onLogin(main main) {
		this.plugin = main;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// The task runs 5 server ticks after the join event.
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			@Override
			public void run() {
				Player p = e.getPlayer();
				// The check is repeated inside the task because the player may have left, or not
				// have "teamchat", by the time it runs.
				if(p.isOnline() && p.hasPermission("teamchat")) {
					// Called on every join of a team member, before any chat login decision.
					mysql.addPlayer(p);
					// The player is added to inTeam even when they stay out of the chat, so the
					// member list shows them as Offline.
					main.getInstance().inTeam.add(p);
					if(main.loginsystem) {
						// The state saved by the command's login or logout decides the case; if it
						// is false, the player only gets the logged-out notice.
						if(mysql.getState(p.getName())) {
							p.sendMessage(main.prefix + main.login);
							main.inTC.add(p);
							if(main.logging) {
								mysql.addLog(p, "Teamchat betreten!", "Server Join");
							}
							if(main.loginmessage) {
								for(Player pp : main.inTC) {
									send(pp, "§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
								}
								sendCC("§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
							}
						} else {
							p.sendMessage(main.prefix + main.logout);
						}
					} else {
						p.sendMessage(main.prefix + main.login);
						main.inTC.add(p);
						if(main.logging) {
							mysql.addLog(p, "Teamchat betreten!", "Server Join");
						}
						if(main.loginmessage) {
							for(Player pp : main.inTC) {
								send(pp, "§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
							}
							sendCC("§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
						}
					}
				}
			}
		}, 5L);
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
