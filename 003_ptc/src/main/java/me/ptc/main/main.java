/*
 * Runs a proxy plugin whose enable step stores the instance, registers the command handlers and
 * the login, disconnect and message listeners, creates or loads three YAML files, and then starts
 * the database through mysql.readConfig. createConfig must run before mysql.readConfig, because it
 * sets the static fmysql file that readConfig loads. The settings and message texts are kept in
 * public static fields, which other classes read directly. onDisable closes the shared database
 * connection.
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
     * Set in onEnable, so it and getInstance return null until the proxy has enabled the plugin.
     */
    public static main instance;
    public static String prefix = "", chatprefix = "", noperm = "";
    public static String mysqldatabase;
    /**
     * CopyOnWriteArrayList copies its array on each add or remove, so event threads can iterate
     * these player lists while other threads change them, without a
     * ConcurrentModificationException.
     */
    public static List<ProxiedPlayer> inTC = new CopyOnWriteArrayList<>();
    public static List<ProxiedPlayer> inTeam = new CopyOnWriteArrayList<>();
    public static Connection con;
    public static boolean onlineConsole = false;
    public static boolean fastchat, loginsystem, message_logging, logging, loginmessage;
    public static String chatformat, login, logout, login_cmd, logout_cmd;
    //MYSQL Variables
    
    public static File fmysql;
    //Config Variablen
    

    File fconfig, messages;

    @Override
    public void onEnable() {

        getProxy().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] §aDas Plugin wurde aktiviert");
        //Instanz
        instance = this;
        //Commands
        register();
        createConfig();
        // Must come after createConfig, which assigns fmysql and writes mysql.yml if it is
        // missing.
        mysql.readConfig();

    }

    @Override
    public void onDisable() {
        // Bei Shutdown / Reload Server.
        System.out.println("§8[§3Paradox§6TeamChat§8] §cDas Plugin wurde deaktiviert!");
        // mysql.disconnect only closes the connection when it still answers isValid, so calling it
        // without a live connection does nothing.
        mysql.disconnect();
    }

    /**
     * Commands
     */
    private void register() {
        // The same command class is registered twice, once under each alias, as two separate
        // instances.
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new tc("tc"));
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new tc("teamchat"));
        //Listener
        getProxy().getPluginManager().registerListener(instance, new onLogin(instance));
        getProxy().getPluginManager().registerListener(instance, new onDisconnect(instance));
        getProxy().getPluginManager().registerListener(instance, new onMessage(instance));
    }


    /** CONFIG - Creation */
    public void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdir();

            }
            fconfig = new File(getDataFolder().getPath(), "config.yml");
            fmysql = new File(getDataFolder().getPath(), "mysql.yml");
            messages = new File(getDataFolder().getPath(), "messages.yml");
            // Defaults are written only when a file does not exist; an existing file is never
            // rewritten, so a key missing from it is not added here.
            if (!fconfig.exists()) {
                //erzeugt die config.
                fconfig.createNewFile();
                
                // Loading the newly created empty file gives an empty Configuration, which is
                // filled with the defaults and saved back.
                Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fconfig);
                config.set("prefix", "§8[§5Teamchat§8] ");
                config.set("chatprefix", "§8[§5TC§8] ");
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

                cmessages.set("login", "§7Status im §5Teamchat: §aeingeloggt");
                cmessages.set("logout", "§7Status im §5Teamchat: §causgeloggt");
                cmessages.set("noperm", "§cKeine Rechte!");
                cmessages.set("message", "%player%§7: %message%");
                cmessages.set("login_cmd", "§7Du bist nun im §5Teamchat: §aeingeloggt");
                cmessages.set("logout_cmd", "§7Du bist nun im §5Teamchat: §causgeloggt");
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(cmessages, messages);
            }
            // The file is read again after any defaults were written, so the static fields always
            // come from disk, including values the server owner has edited.
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fconfig);
            prefix = config.getString("prefix");
            loginsystem = config.getBoolean("loginsystem");
            message_logging = config.getBoolean("message_logging");
            logging = config.getBoolean("logging");
            loginmessage = config.getBoolean("loginmessage");
            chatprefix = config.getString("chatprefix");
            fastchat = config.getBoolean("fastchat");

            Configuration msg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(messages);

            noperm = msg.getString("noperm");
            login = msg.getString("login");
            logout = msg.getString("logout");
            login_cmd = msg.getString("login_cmd");
            logout_cmd = msg.getString("logout_cmd");
            // The text comes from the key "message"; its default holds the placeholders %player%
            // and %message%.
            chatformat = msg.getString("message");

        } catch (IOException ex) {
            // On an IOException the trace is printed and loading stops, so any fields not yet read
            // keep their earlier values.
            ex.printStackTrace();
        }

    }

    /**
     * public static main getInstance ()
     *
     * Main-Klasse Instanz.
     *
     * @return main
     */
    public static main getInstance() {

        return instance;
    }

}
