/*
 * Bootstraps the proxy plugin and shares its settings through public static fields that other
 * classes read. On enable it stores the running instance, registers the team-chat command under
 * two names and three listeners, and writes default YAML files for settings, database access and
 * messages if they are absent. It then loads those files into the static fields, reads mysql.yml
 * to connect to the database, and schedules a periodic keep-alive. On disable it closes the
 * connection. The order in onEnable matters, because later steps read the instance and the file
 * handle set by earlier ones.
 */
package me.ptc.main;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.ptc.commands.tc;
import me.ptc.listener.onDisconnect;
import me.ptc.listener.onLogin;
import me.ptc.listener.onMessage;
import me.ptc.sql.mysql;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class main extends Plugin {
	
	/**
	 * Null until onEnable assigns it; register, mysql.readConfig and mysql.autoReconnect all reach
	 * the plugin through this field.
	 */
	public static main instance;
	public static String prefix = "";
	public static String chatprefix = "";
	public static String noperm = "";
	public static String mysqldatabase;
	/**
	 * Copy-on-write lists let listeners and commands iterate on one thread while another adds or
	 * removes players without a ConcurrentModificationException.
	 */
	public static List<ProxiedPlayer> inTC = new CopyOnWriteArrayList<>();
	public static List<ProxiedPlayer> inTeam = new CopyOnWriteArrayList<>();
	public static Connection con;
	public static boolean onlineConsole = false;
	public static boolean fastchat;
	
	public static boolean loginsystem;
	public static boolean message_logging;
	public static boolean logging;
	public static boolean loginmessage;
	public static String chatformat;
	public static String login;
	public static String logout;
	public static String login_cmd;
	public static String logout_cmd;
	
	
	/**
	 * Static and public so mysql.readConfig can load it; only createConfig assigns it, so
	 * readConfig must run after createConfig.
	 */
	public static File fmysql;
	File fconfig;
	File messages;
	
    @Override
    public void onEnable() {
        getProxy().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] §aDas Plugin wurde aktiviert");
        
        // Must come before register, which passes instance to each listener constructor and to
        // registerListener.
        instance = this;
        register();
        
        // Assigns fmysql, which mysql.readConfig loads next; readConfig then calls connect, and
        // autoReconnect only schedules the keep-alive task.
        createConfig();
		mysql.readConfig();
		mysql.autoReconnect();
    }
    
    @Override
    public void onDisable() {
    	System.out.println("§8[§3Paradox§6TeamChat§8] §cDas Plugin wurde deaktiviert!");
    	// Closes the connection only while it still passes the validity check.
    	mysql.disconnect();
    }
    
    private void register() {
    	//Commands
    	ProxyServer.getInstance().getPluginManager().registerCommand(this, new tc("tc"));
    	// The same command class is registered twice, once per alias, as two separate objects.
    	ProxyServer.getInstance().getPluginManager().registerCommand(this, new tc("teamchat"));
    	//Listener
    	getProxy().getPluginManager().registerListener(instance, new onLogin(instance));
    	getProxy().getPluginManager().registerListener(instance, new onDisconnect(instance));
    	getProxy().getPluginManager().registerListener(instance, new onMessage(instance));
    }
    
    public void createConfig() {
    	try {
			// mkdir creates only the last directory level and its result is not checked.
			if (!getDataFolder().exists()) {
			    getDataFolder().mkdir();
			}

			fconfig = new File(getDataFolder().getPath(), "config.yml");
			fmysql = new File(getDataFolder().getPath(), "mysql.yml");
			messages = new File(getDataFolder().getPath(), "messages.yml");
			
			// Defaults are written only when a file is missing; an existing file is never merged,
			// so keys added here later will not appear in old files.
			if (!fconfig.exists()) {
			    fconfig.createNewFile();

			    // Loading the freshly created empty file gives an empty Configuration, which the
			    // set calls fill before it is saved.
			    Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fconfig);
			    
			    //Config-Texte
			    config.set("prefix", "&8[&5Teamchat&8] ");
			    config.set("chatprefix", "&8[&5TC&8] ");
			    config.set("loginsystem", true);
			    config.set("message_logging", false);
			    config.set("logging", false);
			    config.set("fastchat", true);
			    config.set("loginmessage", true);
			    ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, fconfig);
			}
			
			if (!fmysql.exists()) {
				fmysql.createNewFile();

			    Configuration mysqlc = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fmysql);
			    
			    //Config-Texte
			    mysqlc.set("host", "localhost");
			    mysqlc.set("username", "root");
			    mysqlc.set("port", "3306");
			    mysqlc.set("passwort", "password");
			    mysqlc.set("datenbank", "ptc");
			    ConfigurationProvider.getProvider(YamlConfiguration.class).save(mysqlc, fmysql);
			}
			
			if (!messages.exists()) {
				messages.createNewFile();

			    Configuration cmessages = ConfigurationProvider.getProvider(YamlConfiguration.class).load(messages);
			    
			    //Config-Texte
			    cmessages.set("login", "&7Status im &5Teamchat: &aeingeloggt");
			    cmessages.set("logout", "&7Status im &5Teamchat: &causgeloggt");
			    cmessages.set("noperm", "&cKeine Rechte!");
			    cmessages.set("message", "%player%&7: %message%");
			    cmessages.set("login_cmd", "&7Du bist nun im &5Teamchat: &aeingeloggt");
			    cmessages.set("logout_cmd", "&7Du bist nun im &5Teamchat: &causgeloggt");
			    ConfigurationProvider.getProvider(YamlConfiguration.class).save(cmessages, messages);
			}
			
			//config.yml
			Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fconfig);
			
			prefix = config.getString("prefix");
			System.out.println(prefix);
			// The regex "&" has no special meaning, so every ampersand becomes a section sign,
			// e.g. "&8[&5Teamchat&8] " becomes "§8[§5Teamchat§8] "; a literal ampersand in the
			// text is converted too.
			prefix = prefix.replaceAll("&", "§");
			loginsystem = config.getBoolean("loginsystem");
			message_logging = config.getBoolean("message_logging");
			logging = config.getBoolean("logging");
			loginmessage = config.getBoolean("loginmessage");
			chatprefix = config.getString("chatprefix");
			chatprefix = chatprefix.replaceAll("&", "§");
			fastchat = config.getBoolean("fastchat");
			
			//messages.yml
			Configuration msg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(messages);
			noperm = msg.getString("noperm").replaceAll("&", "§");
			login  = msg.getString("login").replaceAll("&", "§");
			logout = msg.getString("logout").replaceAll("&", "§");
			login_cmd = msg.getString("login_cmd").replaceAll("&", "§");
			logout_cmd = msg.getString("logout_cmd").replaceAll("&", "§");
			// Read from the "message" key; only ampersands are converted, and the %player% and
			// %message% placeholders stay as written.
			chatformat = msg.getString("message").replaceAll("&", "§");
			
			} catch (IOException ex) {
	        // An IOException skips all remaining loading, leaving the static fields at their
	        // earlier values, such as the empty initial prefix.
	        ex.printStackTrace();
			}
    }
    
    public static main getInstance() {
       // Returns null if called before onEnable.
       return instance;
    }
}
