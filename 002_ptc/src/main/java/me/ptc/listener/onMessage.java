/*
 * Lets team members send team chat from normal chat by starting a line with "@t" or "@team". The
 * chat event is cancelled, and the rest of the line is formatted with main.chatformat and sent to
 * every chat member and to a logged-in console, as the command does. It reads the same shared sets
 * and flags as the command and the join and quit listeners.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class onMessage implements Listener {
	
	private main plugin;
	
	public onMessage(main main) {
		this.plugin = main;
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		String message = e.getMessage();
		
		if(p.hasPermission("teamchat")) {
			// Adding a space lets a bare "@t" match and stops words such as "@teams" from
			// matching: "@teams " starts with neither "@t " nor "@team ".
			if((message + " ").startsWith("@t ") || (message + " ").startsWith("@team ")) {
				// With fastchat off, the message goes to public chat unchanged.
				if(main.fastchat) {
					// The event is cancelled before the login check, so a logged-out member's "@t"
					// line is also kept out of public chat.
					e.setCancelled(true);
					if(main.inTC.contains(p)) {
						String msg = main.chatformat;
						// Removes the leading "@t" or "@team" and at most one following space; for
						// example, "@team  hi" becomes " hi".
						String mmsg = message.replaceFirst("^@t(eam)? ?", "");
						msg = msg.replaceAll("%player%", "§" + getColor(p) + p.getName());
						msg = msg.replace("%message%", mmsg);
						for(Player pp : main.inTC) {
							sendMsg(pp, msg);
						}
						sendMsgC(msg);
						if(main.message_logging) {
							mysql.addMessage(p, mmsg);
						}
					} else {
						// This reply uses main.chatprefix, unlike the command, which sends the
						// same notice with main.prefix.
						sendMsg(p, "§cDu bist nicht eingeloggt!");
					}
				}
			}
		}
	}
	
	public void sendMsgC(String msg) {
		if(main.onlineConsole) {
			Bukkit.getConsoleSender().sendMessage(main.chatprefix + msg);
		}
	}
	
	public void send(Player p, String msg) {
		p.sendMessage(main.prefix + msg);
	}
	
	public void sendMsg(Player p, String msg) {
		p.sendMessage(main.chatprefix + msg);
	}
	
	/**
	 * Permissions are checked in the same order and with the same "f" default as the command's
	 * getColor, so names are colored the same way in both paths.
	 */
	public String getColor(Player p) {
		if(p.hasPermission("ptc.color.darkred")) {
			return "4";
		} else if(p.hasPermission("ptc.color.red")) {
			return "c";
		} else if(p.hasPermission("ptc.color.yellow")) {
			return "e";
		} else if(p.hasPermission("ptc.color.gold")) {
			return "6";
		} else if(p.hasPermission("ptc.color.darkgreen")) {
			return "2";
		} else if(p.hasPermission("ptc.color.green")) {
			return "a";
		} else if(p.hasPermission("ptc.color.cyan")) {
			return "b";
		} else if(p.hasPermission("ptc.color.darkcyan")) {
			return "3";
		} else if(p.hasPermission("ptc.color.darkblue")) {
			return "1";
		} else if(p.hasPermission("ptc.color.pink")) {
			return "d";
		} else if(p.hasPermission("ptc.color.darkpink")) {
			return "5";
		} else if(p.hasPermission("ptc.color.white")) {
			return "f";
		} else if(p.hasPermission("ptc.color.gray")) {
			return "7";
		} else if(p.hasPermission("ptc.color.darkgray")) {
			return "8";
		} else if(p.hasPermission("ptc.color.black")) {
			return "0";
		} else if(p.hasPermission("ptc.color.blue")) {
			return "9";
		} else {
			return "f";
		}
	}

}
