/*
 * Registers team members when they connect to a server through the proxy. The !inTeam check makes
 * the block run only once per session, because later server switches also raise
 * ServerConnectedEvent and the player is removed from inTeam only on disconnect. On that first
 * connect, a player whose state is saved as online is placed back into team chat automatically.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class onLogin implements Listener
{
  private main plugin;
  
  public onLogin(main main)
  {
    this.plugin = main;
  }
  
  @EventHandler
  public void onJoin(ServerConnectedEvent e)
  {
    ProxiedPlayer p = e.getPlayer();
    if (p.hasPermission("teamchat") && !main.inTeam.contains(p))
    {
      // The player record is written before the state is read.
      mysql.addPlayer(p);
      main.getInstance().inTeam.add(p);
      // The saved state decides whether the player rejoins team chat automatically or is just
      // shown the logged-out message.
      if (mysql.getState(p.getName()))
      {
        p.sendMessage(new TextComponent(main.prefix + main.login));
        // Adding the player before the notice loop means they also see their own join notice.
        main.inTC.add(p);
        if (main.logging) {
          mysql.addLog(p, "Teamchat betreten!", "Server Join");
        }
        if (main.loginmessage)
        {
          for (ProxiedPlayer pp : main.inTC) {
            send(pp, "§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
          }
          sendCC("§a" + p.getName() + " §7ist dem Teamchat beigetreten.");
        }
      }
      else
      {
        p.sendMessage(new TextComponent(main.prefix + main.logout));
      }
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
