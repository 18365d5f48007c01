/*
 * Plugin entry class that, on enable, wires up the tc/teamchat commands and three event listeners,
 * writes default values into config.yml, mysql.yml and messages.yml, and copies the resulting
 * settings into public static fields. Those static fields are the shared state: the mysql helper
 * reads prefix and getInstance and writes mysqldatabase back. Order matters in onEnable: instance
 * must be set before register and createConfig pass it on, and the YAML defaults must be saved
 * before mysql.readConfig loads mysql.yml and connects. createConfigd is a second loader that only
 * writes defaults when a file is absent.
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

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {
	/**
	 * Assigned in onEnable and returned by getInstance; null before the plugin is enabled.
	 */
	public static main instance;
	/**
	 * Starts empty and is replaced by createConfig with the colour-converted value from
	 * config.yml.
	 */
	public static String prefix = "";
	public static String chatprefix = "";
	public static String noperm = "";
	/**
	 * Filled by mysql.readConfig with the database name read from mysql.yml.
	 */
	public static String mysqldatabase;
	/**
	 * CopyOnWriteArrayList lets the list be iterated while entries are added or removed without a
	 * ConcurrentModificationException.
	 */
	public static List<Player> inTC = new CopyOnWriteArrayList<>();
	public static List<Player> inTeam = new CopyOnWriteArrayList<>();
	public static Connection con = null;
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
	
	public static File fmysql;
	File fconfig;
	File messages;

	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage("§8[§3Paradox§6TeamChat§8] §aDas Plugin wurde aktiviert");
		// Must precede register, createConfig and mysql.readConfig, which pass this object on or
		// fetch it through getInstance.
		instance = this;
		
		register();
		createConfig();
		
		// Runs after createConfig so mysql.yml already holds its default keys; autoReconnect then
		// schedules the repeating database task.
		mysql.readConfig();
		mysql.autoReconnect();
	}

	public void onDisable() {
		System.out.println("§8[§3Paradox§6TeamChat§8] §cDas Plugin wurde deaktiviert!");
		// Closes the shared connection only if mysql.isConnected reports it as valid.
		mysql.disconnect();
	}
	
	private void register(){
		// Both command names get their own tc executor instance.
		getCommand("tc").setExecutor(new tc());
		getCommand("teamchat").setExecutor(new tc());
		
		Bukkit.getPluginManager().registerEvents(new onLogin(instance), this);
		Bukkit.getPluginManager().registerEvents(new onDisconnect(instance), this);
		Bukkit.getPluginManager().registerEvents(new onMessage(instance), this);
	}
	
	/**
	 * Each of the three files is handled the same way: reload, register defaults,
	 * copyDefaults(true) so keys missing from the file are written out while values already
	 * present are kept, then save. Afterwards the values are read into the static fields.
	 */
	public void createConfig(){
		Config cfg = new Config(instance, "config.yml");
		cfg.reload();
		
		cfg.get().addDefault("prefix", "&8[&5Teamchat&8] ");
		cfg.get().addDefault("chatprefix", "&8[&5TC&8] ");
		cfg.get().addDefault("loginsystem", true);
		cfg.get().addDefault("message_logging", false);
		cfg.get().addDefault("logging", false);
		cfg.get().addDefault("fastchat", true);
		cfg.get().addDefault("loginmessage", true);
		
		cfg.get().options().copyDefaults(true);
		cfg.save();
		
		Config sql = new Config(instance, "mysql.yml");
		sql.reload();
		
		sql.get().addDefault("host", "localhost");
		sql.get().addDefault("username", "root");
		sql.get().addDefault("port", "3306");
		sql.get().addDefault("passwort", "password");
		sql.get().addDefault("datenbank", "ptc");
		
		sql.get().options().copyDefaults(true);
		sql.save();
		
		Config msg = new Config(instance, "messages.yml");
		msg.reload();
		
		msg.get().addDefault("login", "&7Status im &5Teamchat: &aeingeloggt");
		msg.get().addDefault("logout", "&7Status im &5Teamchat: &causgeloggt");
		msg.get().addDefault("noperm", "&cKeine Rechte!");
		msg.get().addDefault("message", "%player%&7: %message%");
		msg.get().addDefault("login_cmd", "&7Du bist nun im &5Teamchat: &aeingeloggt");
		msg.get().addDefault("logout_cmd", "&7Du bist nun im &5Teamchat: &causgeloggt");
		
		msg.get().options().copyDefaults(true);
		msg.save();
		
		prefix = cfg.get().getString("prefix");
		// Turns ampersand colour codes into section-sign codes, e.g. "&8[&5Teamchat&8] " becomes
		// "§8[§5Teamchat§8] ".
		prefix = prefix.replaceAll("&", "§");
		loginsystem = cfg.get().getBoolean("loginsystem");
		message_logging = cfg.get().getBoolean("message_logging");
		logging = cfg.get().getBoolean("logging");
		loginmessage = cfg.get().getBoolean("loginmessage");
		chatprefix = cfg.get().getString("chatprefix");
		chatprefix = chatprefix.replaceAll("&", "§");
		fastchat = cfg.get().getBoolean("fastchat");
		// Because a default was registered for each key, getString falls back to it when the file
		// lacks the key, so replaceAll has a string to work on.
		noperm = msg.get().getString("noperm").replaceAll("&", "§");
		login = msg.get().getString("login").replaceAll("&", "§");
		logout = msg.get().getString("logout").replaceAll("&", "§");
		login_cmd = msg.get().getString("login_cmd").replaceAll("&", "§");
		logout_cmd = msg.get().getString("logout_cmd").replaceAll("&", "§");
		// Only the colour codes are converted here; the %player% and %message% placeholders stay
		// in the string as written.
		chatformat = msg.get().getString("message").replaceAll("&", "§");	
	}
	
	public void createConfigd(){
	    // config.yml is looked up in the plugin data folder, and defaults are set and saved only
	    // when that file does not exist yet.
	    File file = new File(getDataFolder().getPath(), "config.yml");
		if (!file.exists()) {
			FileConfiguration config = getConfig();
			
			config.set("prefix", "&8[&5Teamchat&8] ");
			config.set("chatprefix", "&8[&5TC&8] ");
			config.set("loginsystem", true);
			config.set("message_logging", false);
			config.set("logging", false);
			config.set("fastchat", true);
			config.set("loginmessage", true);
			
			saveConfig();	
		}
		
		// A relative path, so mysql.yml is resolved against the process working directory rather
		// than the data folder.
		fmysql = new File("mysql.yml");
		if (!fmysql.exists()) {
			
			try {
				fmysql.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// Loads the empty file just created so the defaults can be set and saved into it.
			YamlConfiguration mysqlc = YamlConfiguration.loadConfiguration(fmysql);
			
			mysqlc.set("host", "localhost");
			mysqlc.set("username", "root");
			mysqlc.set("port", "3306");
			mysqlc.set("passwort", "password");
			mysqlc.set("datenbank", "ptc");

			try {
				mysqlc.save(fmysql);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// This local variable hides the messages field and, like fmysql, is resolved against the
		// working directory.
		File messages = new File("messages.yml");
		if (!messages.exists()){
			
			try {
				messages.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			YamlConfiguration cmessages = YamlConfiguration.loadConfiguration(messages);
			
			cmessages.set("login", "&7Status im &5Teamchat: &aeingeloggt");
			cmessages.set("logout", "&7Status im &5Teamchat: &causgeloggt");
			cmessages.set("noperm", "&cKeine Rechte!");
			cmessages.set("message", "%player%&7: %message%");
			cmessages.set("login_cmd", "&7Du bist nun im &5Teamchat: &aeingeloggt");
			cmessages.set("logout_cmd", "&7Du bist nun im &5Teamchat: &causgeloggt");
			
			try {
				cmessages.save(messages);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileConfiguration config = getConfig();
		
		prefix = config.getString("prefix");
		// Prints the prefix before its colour codes are converted.
		System.out.println(prefix);
		prefix = prefix.replaceAll("&", "§");
		loginsystem = config.getBoolean("loginsystem");
		message_logging = config.getBoolean("message_logging");
		logging = config.getBoolean("logging");
		loginmessage = config.getBoolean("loginmessage");
		chatprefix = config.getString("chatprefix");
		chatprefix = chatprefix.replaceAll("&", "§");
		fastchat = config.getBoolean("fastchat");
		// Rereads messages.yml from the same relative path, whether it was just written or already
		// existed.
		YamlConfiguration msg = YamlConfiguration.loadConfiguration(messages);
		noperm = msg.getString("noperm").replaceAll("&", "§");
		login = msg.getString("login").replaceAll("&", "§");
		logout = msg.getString("logout").replaceAll("&", "§");
		login_cmd = msg.getString("login_cmd").replaceAll("&", "§");
		logout_cmd = msg.getString("logout_cmd").replaceAll("&", "§");
		chatformat = msg.getString("message").replaceAll("&", "§");	
	}
	
	public static main getInstance() {
		return instance;
	}
}
