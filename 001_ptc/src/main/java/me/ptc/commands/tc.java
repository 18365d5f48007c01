/*
 * Handles the team chat command for players and the proxy console. With no arguments it lists team
 * members and whether each is in the chat, "login" and "logout" toggle membership, and any other
 * arguments are broadcast as a chat message. Player membership lives in the shared main.inTC set
 * and is also written through mysql. The console's membership is the single main.onlineConsole
 * flag. Broadcasts reach every member of main.inTC, and reach the console through sendMsgC or
 * sendCC only while that flag is set.
 */
package me.ptc.commands;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;

public class tc extends Command {

	public tc(String name) {
		super(name);
	}

	/**
	 * Branches on sender type first, then on argument count; the "teamchat" permission gates every
	 * player branch, while the console branch has no permission check.
	 */
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;

			if(p.hasPermission("teamchat")) {
				if (args.length == 0) {
					
					// Only players already in the team chat see the status list; anyone else gets
					// the configured logout text instead.
					if(main.inTC.contains(p)) {
						
					send(p, "§7Online im Teamchat: §6" + main.inTC.size());
					send(p, "§7Online Teammitglieder: §6" + main.inTeam.size());

					// Every entry of inTeam is listed and marked Online only if it is also in
					// inTC, so the two counts above can differ, e.g. 5 team members with 3 in the
					// chat.
					for (ProxiedPlayer all : main.getInstance().inTeam) {
						if (main.inTC.contains(all)) {
							String s = getColor(all);
							send(p, "§6» §" + s + all.getName() + " §8[§aOnline§8]");
						} else {
							String s = getColor(all);
							send(p, "§6» §" + s + all.getName() + " §8[§cOffline§8]");
						}
					}
					return;
					}else {
						p.sendMessage(main.prefix + main.logout);
					}
				} else if(args.length == 1) {
					
					
					// A single argument of "login" or "logout", in any letter case, is a command;
					// any other single word is sent as a chat message.
					if(args[0].equalsIgnoreCase("login")) {
					
						// With loginsystem off, both toggles are refused and membership stays as
						// onLogin set it.
						if(main.loginsystem) {
						if(!main.inTC.contains(p)) {
							main.inTC.add(p);
							// The database state is updated alongside the in-memory set; onLogin
							// consults mysql.getState on join to decide whether to add the player.
							mysql.setStateOnline(p.getName());
							send(p,main.login_cmd);
							if(main.logging)
								mysql.addLog(p, "Teamchat betreten!", "");
							if(main.loginmessage) {
					      // The joiner was added to inTC above, so they also receive their own
					      // join notice.
					      for(ProxiedPlayer pp : main.inTC) {
					    	  send(pp, "§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
					      }
					      sendCC("§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
							}
						}else {
							send(p, "§cDu bist bereits eingeloggt!");
						}
						}else {
							send(p, "§cDiese Funktion ist deaktiviert!");
						}
					}else if(args[0].equalsIgnoreCase("logout")) {
						if(main.loginsystem) {
						if(main.inTC.contains(p)) {
							main.inTC.remove(p);
							mysql.setStateOffline(p.getName());
							send(p,main.logout_cmd);
							if(main.logging)
								mysql.addLog(p, "Teamchat verlassen!", "");
							if(main.loginmessage) {
						      // The leaver was removed first, so only the remaining members get
						      // this notice.
						      for(ProxiedPlayer pp : main.inTC) {
						    	  send(pp, "§c" + p.getName() + " §7hat den Teamchat verlassen.");
						      }
						      sendCC("§c" + p.getName() + " §7hat den Teamchat verlassen.");
							}
						}else {
							send(p, "§cDu bist bereits ausgeloggt!");
						}
						}else {
							send(p, "§cDiese Funktion ist deaktiviert!");
						}
					}else {
						if(main.inTC.contains(p)) {
						String msg = main.chatformat;
						// %player% becomes a color code followed by the name, e.g. "§c" plus the
						// name for a sender holding ptc.color.red.
						msg = msg.replaceAll("%player%", "§" + getColor(p) + p.getName());
						msg = msg.replace("%message%", args[0]);
						for(ProxiedPlayer pp : main.inTC) {
							sendMsg(pp, msg);
						}
						sendMsgC(msg);
						if(main.message_logging)
							mysql.addMessage(p, args[0]);
					}else {
						send(p, "§cDu bist nicht eingeloggt!");
					}
						
					}
				}else {
					// Two or more arguments are joined with one space after each word, so "hi all"
					// becomes "hi all " with a trailing space before it is put into the format.
					if(main.inTC.contains(p)) {
						String msg = main.chatformat;
						String mmsg = "";
						for(int i = 0; i < args.length; i++) {
							mmsg = mmsg + args[i] + " ";
						}
						msg = msg.replaceAll("%player%", "§" + getColor(p) + p.getName());
						msg = msg.replace("%message%", mmsg);
						for(ProxiedPlayer pp : main.inTC) {
							sendMsg(pp, msg);
						}
						sendMsgC(msg);
						if(main.message_logging)
							mysql.addMessage(p, mmsg);
					}else {
						send(p, "§cDu bist nicht eingeloggt!");
					}
				}
			} else {
				p.sendMessage(main.prefix + main.noperm);
			}
		}else if(sender instanceof ConsoleCommandSender) {
			ConsoleCommandSender console = (ConsoleCommandSender) sender;
			if(args.length == 0) {
				// The console sees the status list only while logged in.
				if(main.onlineConsole) {
				sendC(console, "§7Online im Teamchat: §6" + main.inTC.size());
				sendC(console, "§7Online Teammitglieder: §6" + main.inTeam.size());

				for (ProxiedPlayer all : main.getInstance().inTeam) {
					if (main.inTC.contains(all)) {
						String s = getColor(all);
						sendC(console, "§6» §" + s + all.getName() + " §8[§aOnline§8]");
					} else {
						String s = getColor(all);
						sendC(console, "§6» §" + s + all.getName() + " §8[§cOffline§8]");
					}
				}
				return;
				}else {
					sendC(console, "§cDu bist nicht eingeloggt!");
				}
			} else if(args.length == 1) {
				if(args[0].equalsIgnoreCase("login")) {
					if(!main.onlineConsole) {
						main.onlineConsole = true;
						sendC(console, main.login_cmd);
					}else {
						sendC(console, "§cDu bist bereits eingeloggt!");
					}		
				}else if(args[0].equalsIgnoreCase("logout")) {
					if(main.onlineConsole) {
						main.onlineConsole = false;
						sendC(console, main.logout_cmd);
					}else {
						sendC(console, "§cDu bist bereits ausgeloggt!");
					}		
				}else {
					if(main.onlineConsole) {
					String msg = main.chatformat;
					// Console messages carry a fixed colored CONSOLE label in place of a player
					// name.
					msg = msg.replaceAll("%player%", "§8C§4O§8N§4S§8O§4L§8E");
					msg = msg.replace("%message%", args[0]);
					// A blank message is dropped after formatting but before any broadcast;
					// message_logging is never applied to console messages.
					if(args[0].isBlank())
						return;
					for(ProxiedPlayer pp : main.inTC) {
						sendMsg(pp, msg);
					}
					sendMsgC(msg);
				}else {
					sendC(console, "§cDu bist nicht eingeloggt!");
				}
					
				}
				
			}else {
				if(main.onlineConsole) {
					String msg = main.chatformat;
					String mmsg = "";
					for(int i = 0; i < args.length; i++) {
						mmsg = mmsg + args[i] + " ";
					}
					msg = msg.replaceAll("%player%", "§8C§4O§8N§4S§8O§4L§8E");
					msg = msg.replace("%message%", mmsg);
					// A message made only of whitespace is dropped here, before anything is sent.
					if(mmsg.isBlank())
						return;
					for(ProxiedPlayer pp : main.inTC) {
						sendMsg(pp, msg);
					}
					sendMsgC(msg);
				}else {
					sendC(console, "§cDu bist nicht eingeloggt!");
				}
			}
			
			
		}
	}

	/**
	 * send and sendCC add main.prefix for system notices, while sendMsg, sendMsgC and sendC add
	 * main.chatprefix for chat lines; sendMsgC and sendCC reach the console only while
	 * onlineConsole is true.
	 */
	public void send(ProxiedPlayer p, String msg) {
		p.sendMessage(main.prefix + msg);
	}
	public void sendMsg(ProxiedPlayer p, String msg) {
		p.sendMessage(main.chatprefix + msg);
	}
	public void sendMsgC(String msg) {
		if(main.onlineConsole)
		ProxyServer.getInstance().getConsole().sendMessage(main.chatprefix + msg);
	}
	public void sendC(ConsoleCommandSender p, String msg) {
		p.sendMessage(main.chatprefix + msg);
	}
	public void sendCC(String msg) {
		if(main.onlineConsole)
		ProxyServer.getInstance().getConsole().sendMessage(main.prefix + msg);
	}
	/**
	 * Returns the color code character for the first ptc.color permission the player holds,
	 * checked in this fixed order; e.g. a player with both red and gold gets "c", and a player
	 * with none gets "f".
	 */
	public String getColor(ProxiedPlayer p) {
		if (p.hasPermission("ptc.color.darkred")) {
			return "4";
		} else if (p.hasPermission("ptc.color.red")) {
			return "c";
		} else if (p.hasPermission("ptc.color.yellow")) {
			return "e";
		} else if (p.hasPermission("ptc.color.gold")) {
			return "6";
		} else if (p.hasPermission("ptc.color.darkgreen")) {
			return "2";
		} else if (p.hasPermission("ptc.color.green")) {
			return "a";
		} else if (p.hasPermission("ptc.color.cyan")) {
			return "b";
		} else if (p.hasPermission("ptc.color.darkcyan")) {
			return "3";
		} else if (p.hasPermission("ptc.color.darkblue")) {
			return "1";
		} else if (p.hasPermission("ptc.color.pink")) {
			return "d";
		} else if (p.hasPermission("ptc.color.darkpink")) {
			return "5";
		} else if (p.hasPermission("ptc.color.white")) {
			return "f";
		} else if (p.hasPermission("ptc.color.gray")) {
			return "7";
		} else if (p.hasPermission("ptc.color.darkgray")) {
			return "8";
		} else if (p.hasPermission("ptc.color.black")) {
			return "0";
		} else if (p.hasPermission("ptc.color.blue")) {
			return "9";
		}
		return "f";
	}
}
