/*
 * Adds players with the "teamchat" permission to the team after they join the proxy, registering
 * them in the database and adding them to inTeam. With loginsystem on, only players whose stored
 * state from mysql.getState is true are put into inTC; with it off, every team member is. Join
 * notices go to all chat members, including the newcomer, and to the console when enabled.
 */
package me.ptc.listener;

import java.util.concurrent.TimeUnit;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class onLogin implements Listener {

	private main plugin;

	public onLogin(main main) {
		this.plugin = main;
	}

	@EventHandler
	public void onJoin(PostLoginEvent e) {
		
		// The work runs in a task scheduled 5 milliseconds after PostLoginEvent rather than
		// inline, and isConnected is checked because the player may have left in that gap.
		ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {

			@Override
			public void run() {
				ProxiedPlayer p = e.getPlayer();

				if (p.isConnected() && p.hasPermission("teamchat")) {

					mysql.addPlayer(p);

					main.getInstance().inTeam.add(p);

					if (main.loginsystem) {
						// The state is looked up by player name, the same key the command's
						// setStateOnline and setStateOffline use.
						if (mysql.getState(p.getName())) {
							p.sendMessage(main.prefix + main.login);
							main.inTC.add(p);
							if (main.logging)
								mysql.addLog(p, "Teamchat betreten!", "Server Join");
							if (main.loginmessage) {
								for (ProxiedPlayer pp : main.inTC) {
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
						if (main.logging)
							mysql.addLog(p, "Teamchat betreten!", "Server Join");
						if (main.loginmessage) {
							for (ProxiedPlayer pp : main.inTC) {
								send(pp, "§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
							}
							sendCC("§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
						}
					}
				}
			}
		}, 5, TimeUnit.MILLISECONDS);
	}

	public void send(ProxiedPlayer p, String msg) {
		p.sendMessage(main.prefix + msg);
	}

	public void sendCC(String msg) {
		if (main.onlineConsole)
			ProxyServer.getInstance().getConsole().sendMessage(main.prefix + msg);
	}
}
