/*
 * Offers a chat shortcut into team chat. When main.fastchat is on, a chat line from a player with
 * the "teamchat" permission that starts with "@t" or "@team" is cancelled. It is then formatted
 * like a /tc message and broadcast to main.inTC and the console. Players who are not logged in get
 * an error line, while the original chat is still suppressed.
 */
package me.ptc.listener;

import me.ptc.main.main;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class onMessage implements Listener
{
  private main plugin;
  
  public onMessage(main main)
  {
    this.plugin = main;
  }
  
  @EventHandler
  public void onChat(ChatEvent e)
  {
    // The sender is cast to ProxiedPlayer without checking its type first.
    ProxiedPlayer p = (ProxiedPlayer)e.getSender();
    String message = e.getMessage();
    // A space is appended before the prefix test, so a bare "@t" or "@team" matches as well.
    // "@test" does not match, because "@test " starts with neither "@t " nor "@team ".
    if (p.hasPermission("teamchat") && ((message + " ").startsWith("@t ") || (message + " ").startsWith("@team ")) &&
      main.fastchat) {
      // Cancelling keeps the line from reaching the backend server's normal chat, whether or not
      // the sender is logged in.
      e.setCancelled(true);
      if (main.inTC.contains(p))
      {
        String msg = main.chatformat;
        // The regex strips "@t" or "@team" and at most one following space, so "@team hello"
        // becomes "hello" and a bare "@t" becomes an empty message.
        String mmsg = message.replaceFirst("^@t(eam)? ?", "");
        msg = msg.replaceAll("%player%", "§" + getColor(p) + p.getName());
        msg = msg.replace("%message%", mmsg);
        for (ProxiedPlayer pp : main.inTC) {
          sendMsg(pp, msg);
        }
        sendMsgC(msg);
        if (main.message_logging) {
          mysql.addMessage(p, mmsg);
        }
      }
      else
      {
        // The error uses sendMsg, so it carries main.chatprefix rather than main.prefix.
        sendMsg(p, "§cDu bist nicht eingeloggt!");
      }
    }
  }
  
  /**
   * Console delivery depends only on main.onlineConsole, which the /tc console login and logout
   * commands toggle.
   */
  public void sendMsgC(String msg)
  {
    if (main.onlineConsole) {
      ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(main.chatprefix + msg));
    }
  }
  
  public void send(ProxiedPlayer p, String msg)
  {
    p.sendMessage(new TextComponent(main.prefix + msg));
  }
  
  public void sendMsg(ProxiedPlayer p, String msg)
  {
    p.sendMessage(new TextComponent(main.chatprefix + msg));
  }
  
  /**
   * Colour lookup uses the same permission order and "f" default as the command class, so fast
   * chat and /tc messages give a player the same colour.
   */
  public String getColor(ProxiedPlayer p)
  {
    if (p.hasPermission("ptc.color.darkred")) {
      return "4";
    }
    if (p.hasPermission("ptc.color.red")) {
      return "c";
    }
    if (p.hasPermission("ptc.color.yellow")) {
      return "e";
    }
    if (p.hasPermission("ptc.color.gold")) {
      return "6";
    }
    if (p.hasPermission("ptc.color.darkgreen")) {
      return "2";
    }
    if (p.hasPermission("ptc.color.green")) {
      return "a";
    }
    if (p.hasPermission("ptc.color.cyan")) {
      return "b";
    }
    if (p.hasPermission("ptc.color.darkcyan")) {
      return "3";
    }
    if (p.hasPermission("ptc.color.darkblue")) {
      return "1";
    }
    if (p.hasPermission("ptc.color.pink")) {
      return "d";
    }
    if (p.hasPermission("ptc.color.darkpink")) {
      return "5";
    }
    if (p.hasPermission("ptc.color.white")) {
      return "f";
    }
    if (p.hasPermission("ptc.color.gray")) {
      return "7";
    }
    if (p.hasPermission("ptc.color.darkgray")) {
      return "8";
    }
    if (p.hasPermission("ptc.color.black")) {
      return "0";
    }
    if (p.hasPermission("ptc.color.blue")) {
      return "9";
    }
    return "f";
  }
}
