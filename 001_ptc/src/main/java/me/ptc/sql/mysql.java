/*
 * Holds one static JDBC connection to MySQL and every database call of the plugin. readConfig
 * loads the credentials from mysql.yml and calls connect, which opens a connection only when none
 * is valid and then creates the three tables if they are missing. The other methods reach that
 * connection through getConnection, which throws while it is null. Each catches its own
 * SQLException and falls back to a default result. Player rows hold a name and a text state of
 * 'true' or 'false', and log and message rows store time as formatted text.
 */
package me.ptc.sql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.ptc.main.main;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class mysql {

	/**
	 * Defaults that stay in use only until readConfig overwrites them.
	 */
	public static String host = "localhost";
	public static String port = "3306";
	public static String username ="root";
	public static String password = "";
	public static String tprefix = "";
	public static String database = "ptc";
	/**
	 * Separate from main.con; every query in this class uses this field.
	 */
	public static Connection con;
	
	//MySQL
	public static void readConfig() {
		try {
			// Needs main's instance and fmysql, so it only works after onEnable has run
			// createConfig.
			Configuration mysqlc = ConfigurationProvider.getProvider(YamlConfiguration.class).load(main.getInstance().fmysql); 
			host = mysqlc.getString("host");
			port = mysqlc.getString("port");
			username = mysqlc.getString("username");
			password = mysqlc.getString("passwort");
			database = mysqlc.getString("datenbank");
			tprefix = mysqlc.getString("tbl_prefix");
			
			main.getInstance().mysqldatabase = database;
			connect();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public static void connect() {
		// Does nothing while the current connection is valid, so repeated calls never open a
		// second connection; a null or invalid one is replaced.
		if(!isConnected()) {
			try {
				con = DriverManager.getConnection("jdbc:mysql://"+host+":"+port+"/"+database, username, password);
				BungeeCord.getInstance().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] "+ChatColor.GREEN+"MySQL Verbindung wurde erfolgreich verbunden!");
				// Runs after every successful connect; IF NOT EXISTS makes the repeated runs
				// harmless.
				checkfirst();
			} catch (SQLException e) {
				e.printStackTrace();
				BungeeCord.getInstance().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] "+ ChatColor.RED + "MySQL Datenbank konnte nicht verbunden werden!");
			}
		}
	}
	
	public static boolean update(String qry) {
		// getConnection throws while con is null, so the method then returns false instead of
		// failing.
		try (Statement st = getConnection().createStatement()) {
			st.executeUpdate(qry);
			return true;
		} catch (SQLException e) {
			System.err.println(e);
			return false;
		}
	}
	
	// Keeps the connection busy with a dummy insert and delete every five minutes
	public static void autoReconnect() {
		// The delay and the period are both five minutes, so the first run comes five minutes
		// after enable. update catches every failure, so a failed run does not stop the schedule.
		BungeeCord.getInstance().getScheduler().schedule(main.instance, new Runnable() {
			@Override
			public void run() {
				update("INSERT INTO `ptc_players`(`player`, `state`) VALUES ('hhdjeuudjjshhhduejjdhsuuejsjswi','true')");
				update("DELETE FROM ptc_players WHERE player='hhdjeuudjjshhhduejjdhsuuejsjswi'");
			}
		},5,5,TimeUnit.MINUTES);
    }
	
	public static Integer countlogin() {
		// Stays null if the query fails, so callers can receive null rather than zero.
		Integer count = null;
		try (PreparedStatement pss = getConnection().prepareStatement("SELECT count(*) FROM ptc_players WHERE state='true'")) {
			ResultSet rs = pss.executeQuery();
			// count(*) always returns exactly one row, so the loop assigns once.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return count;

	}
	
	public static void checkfirst() {
		if(isConnected()) {
			// Each table has its own try block, so one failed CREATE does not stop the others; the
			// configured database name qualifies each table name.
			try (PreparedStatement ps = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `"+database + "`.`ptc_logging` ( `player` TEXT NOT NULL , `time` TEXT NOT NULL , `what` TEXT NOT NULL , `notes` TEXT NOT NULL ) ENGINE = InnoDB;")) {
				//Logging
				ps.executeUpdate();
				
			} catch (SQLException exx) {
				exx.printStackTrace();
				BungeeCord.getInstance().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] " + ChatColor.RED + "MySQL Tabellen konnten nicht erstellt werden!");
			}
			
			try (PreparedStatement ps = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `"+database + "`.`ptc_players` ( `player` TEXT NOT NULL , `state` TEXT NOT NULL ) ENGINE = InnoDB;")) {
				//Players
				ps.executeUpdate();
				
			} catch (SQLException exx) {
				exx.printStackTrace();
				BungeeCord.getInstance().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] " + ChatColor.RED + "MySQL Tabellen konnten nicht erstellt werden!");
			}
			
			try (PreparedStatement ps = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS `"+database + "`.`ptc_messages` ( `player` TEXT NOT NULL , `time` TEXT NOT NULL , `message` TEXT NOT NULL ) ENGINE = InnoDB;")) {
				//Messages
				ps.executeUpdate();
				
			} catch (SQLException exx) {
				exx.printStackTrace();
				BungeeCord.getInstance().getConsole().sendMessage("§8[§3Paradox§6TeamChat§8] " + ChatColor.RED + "MySQL Tabellen konnten nicht erstellt werden!");
			}
		}
	}
	
	public static void disconnect() {
		if(isConnected()) {
			try {
				// con is not set to null after closing, but isConnected still reports false
				// because a closed connection fails isValid.
				con.close();
				BungeeCord.getInstance().getConsole().sendMessage(ChatColor.DARK_GRAY + "["+ChatColor.DARK_RED+"ParadoxTeamChat"+ChatColor.DARK_GRAY+"] " + ChatColor.RED + "Die MySQL Verbindung wurde geschlossen!");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isConnected() {
		try {
			// isValid waits up to two seconds for the server before reporting the connection as
			// dead.
			return con != null && con.isValid(2);
		} catch (SQLException e) {
			return false;
		}
	}
	
	public static Connection getConnection() throws SQLException {
		// Only a null connection throws; a closed one is returned and fails later when it is used.
		if(con == null)
			throw new SQLException("MySQL Datenbank ist nicht verbunden!");
		return con;
	}
	
	public static boolean getState(String user) {
		// Starts empty, so no matching row or a failed query both give false; if several rows
		// match, the last one read wins.
		String s = "";
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM ptc_players WHERE player=?")) {
			ps.setString(1, user);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				s = rs.getString("state");
			}
		} catch (SQLException ex) {
			System.out.println("ERR: 247281");
		}
		
		return s.equals("true");
	}
	
	public static void setStateOnline(String user) {
		// Changes only rows that already exist; for an unknown name nothing is inserted, so
		// addPlayer must run first.
		try (PreparedStatement ps = getConnection().prepareStatement("UPDATE ptc_players SET state='true' WHERE player=?")) {
			ps.setString(1, user);
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void setStateOffline(String user) {
		// Changes only rows that already exist, like setStateOnline, so a name that was never
		// added stays absent.
		try (PreparedStatement ps = getConnection().prepareStatement("UPDATE ptc_players SET state='false' WHERE player=?")) {
			ps.setString(1, user);
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void addPlayer(ProxiedPlayer p) {
		// existPlayer returns true when its query fails, so a database error skips the insert
		// rather than risking a duplicate row.
		if(!existPlayer(p)) {
			try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO `ptc_players`(`player`, `state`) VALUES (?,'true')")) {
				ps.setString(1, p.getName());
				ps.executeUpdate();
				ProxyServer.getInstance().getConsole().sendMessage(main.prefix + "§7Der Spieler §3"+p.getName()+" §7wurde zur Datenbank hinzugefügt!");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void addLog(ProxiedPlayer p, String what, String notes) {
		// The time column takes the text from getDate, and the console line is sent only after the
		// insert succeeds.
		try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO `ptc_logging`(`player`, `time`, `what`, `notes`) VALUES (?,?,?,?)")) {
			ps.setString(1, p.getName());
			ps.setString(2, getDate());
			ps.setString(3, what);
			ps.setString(4, notes);
			ps.executeUpdate();
			ProxyServer.getInstance().getConsole().sendMessage(main.prefix + "§eLOG §6» §a"+p.getName()+" §8| §b"+what);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void addMessage(ProxiedPlayer p, String what) {
		// Nothing is printed here, unlike addLog; a failure only prints the stack trace.
		try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO `ptc_messages`(`player`, `time`, `message`) VALUES (?,?,?)")) {
			ps.setString(1, p.getName());
			ps.setString(2, getDate());
			ps.setString(3, what);
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
    
    public static String getDate() {
		// Day, month and four-digit year, then a 24-hour time, in the JVM's default time zone; a
		// new formatter is built on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm:ss");
		return sdf.format(new Date());
        
	}
    
    public static boolean existPlayer(ProxiedPlayer p) {
    	// Stays null only when no row matches, because the state column is declared NOT NULL.
    	String s = null;
		try (PreparedStatement ps = mysql.getConnection().prepareStatement("SELECT * FROM ptc_players WHERE player=?")) {
			ps.setString(1, p.getName());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				s = rs.getString("state");
			}
		} catch (SQLException ex) {
			System.out.println("ERR: 272811");
			// A failed lookup counts as an existing player.
			return true;
		}
		
		if(s == null) {
			return false;
		} else {
			return true;
		}
    }
}
