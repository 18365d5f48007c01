/*
 * Handles a player leaving the proxy. If they were logged into team chat, it writes an optional
 * "Server Quit" log entry, removes them from main.inTC and notifies the remaining members and the
 * console. They are then dropped from main.inTeam, so the next connection handled by onLogin
 * treats them as new again.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class onDisconnect implements Listener
{
  private main plugin;
  
  public onDisconnect(main main)
  {
    this.plugin = main;
  }
  
  @EventHandler
  public void onQuit(PlayerDisconnectEvent e)
  {
    ProxiedPlayer p = e.getPlayer();
    // The membership check guards the log entry and the notices, so players who were not in team
    // chat leave without any messages.
    if (main.inTC.contains(p))
    {
      if (main.logging) {
        mysql.addLog(p, "Teamchat verlassen!", "Server Quit");
      }
      // Removal happens before the notice loop, so the leaving player is not among the recipients.
      main.getInstance().inTC.remove(p);
      if (main.loginmessage)
      {
        for (ProxiedPlayer pp : main.inTC) {
          send(pp, "§c" + p.getName() + " §7hat den Teamchat verlassen.");
        }
        sendCC("§c" + p.getName() + " §7hat den Teamchat verlassen.");
      }
    }
    if (main.inTeam.contains(p)) {
      main.getInstance().inTeam.remove(p);
    }
  }
  
  public void send(ProxiedPlayer p, String msg)
  {
    p.sendMessage(new TextComponent(main.prefix + msg));
  }
  
  public void sendCC(String msg)
  {
    if (main.onlineConsole) {
      ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(main.prefix + msg));
    }
  }
}
