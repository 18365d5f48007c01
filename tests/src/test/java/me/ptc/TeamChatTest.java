/*
 * Base class for the team-chat plug-in tests. One instance per class starts a host once with the
 * part's built jar and captures System.out, because every player message and console reply is
 * checked as printed text. Subclasses supply the host actions. Tests drive joins, chats and
 * commands, then read the plug-in's stored rows through a separate JDBC connection. Plug-in flags
 * are flipped by reflection on its static fields and set back within the test, because all tests
 * share one running plug-in and one output buffer. The stop test is ordered last because it shuts
 * the host down.
 */
package me.ptc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A part at work: its stand-in host loads the part's built jar from plugins/, typed lines are
 * its methods, and MariaDB (database ptc, user ptc) holds what the plug-in stores.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class TeamChatTest {

    /**
     * Prefix of status messages; CHATPREFIX below marks chat lines and console replies.
     */
    static final String PREFIX = "§8[§5Teamchat§8] ";
    static final String CHATPREFIX = "§8[§5TC§8] ";

    /**
     * Receives all of System.out once startHost redirects it; tests reset it to look only at what
     * one step printed.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The test's own connection, kept apart from the plug-in's, used to seed rows and read back
     * what the plug-in stored.
     */
    Connection db;
    File folder;
    /**
     * Everything printed during start-up, kept because later tests reset the buffer.
     */
    String started;

    /** Starts the host in dir, whose plugins/ holds the part's jar. */
    abstract void start(File dir) throws Exception;

    /**
     * With no permissions the player is a guest without teamchat rights.
     */
    abstract void join(String name, String... permissions);

    abstract void chat(String name, String text);

    abstract void quit(String name);

    abstract void command(String line);

    abstract void stop();

    /** The class loader of the enabled plug-in. */
    abstract ClassLoader plugin();

    /** The part's folder, such as 001_ptc. */
    abstract String part();

    @BeforeAll
    void startHost() throws Exception {
        // Needs MariaDB on localhost:3306 with database and user ptc; the tables are dropped so
        // the plug-in has to create them on enable.
        db = DriverManager.getConnection("jdbc:mysql://localhost:3306/ptc", "ptc", "ptc");
        update("DROP TABLE IF EXISTS ptc_logging, ptc_players, ptc_messages");
        File dir = Files.createTempDirectory("ptc").toFile();
        folder = new File(dir, "plugins/ParadoxTeamChat");
        folder.mkdirs();
        // For 002_ptc this copies ../002_ptc/target/ParadoxTeamChat-002.jar, because substring(0,
        // 3) takes the number from the folder name.
        Files.copy(Path.of("..", part(), "target", "ParadoxTeamChat-" + part().substring(0, 3) + ".jar"),
                dir.toPath().resolve("plugins/ParadoxTeamChat.jar"));
        // Written before start so the plug-in connects to the same database as db on its first
        // enable.
        Files.writeString(folder.toPath().resolve("mysql.yml"),
                "host: localhost\nport: '3306'\nusername: ptc\npasswort: ptc\ndatenbank: ptc\n");
        // Redirected before start so the enable messages land in out; autoflush and UTF-8 keep the
        // § characters intact for output().
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        start(dir);
        started = output();
    }

    String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Polls every 20 ms for up to 10 seconds and returns the whole output once text appears, or
     * fails with the full output. It is needed because some lines arrive after the triggering call
     * returns.
     */
    String await(String text) {
        long end = System.currentTimeMillis() + 10000;
        while (!output().contains(text)) {
            assertTrue(System.currentTimeMillis() < end, "waited for " + text + " in:\n" + output());
            LockSupport.parkNanos(20_000_000);
        }
        return output();
    }

    /** A team member joins; returns what the join printed, once all is printed, and clears it. */
    String member(String name, String... colors) {
        // Every member gets teamchat first; for example, colors {ptc.color.red} gives {teamchat,
        // ptc.color.red}.
        String[] permissions = new String[colors.length + 1];
        permissions[0] = "teamchat";
        System.arraycopy(colors, 0, permissions, 1, colors.length);
        join(name, permissions);
        // The status line comes first, and only a logged-in member also causes a join broadcast.
        // Waiting for that broadcast before the reset keeps it from leaking into the next step's
        // output.
        String printed = await("[" + name + "] " + PREFIX + "§7Status im");
        if (printed.contains("[" + name + "] " + PREFIX + "§7Status im §5Teamchat: §aeingeloggt")) {
            printed = await("[" + name + "] " + PREFIX + "§a" + name + " §7ist dem Teamchat beigetreten.");
        }
        out.reset();
        return printed;
    }

    void set(String field, boolean value) throws ReflectiveOperationException {
        // Sets a public static boolean on the plug-in's me.ptc.main.main class; callers restore it
        // themselves, since every test shares the plug-in.
        plugin().loadClass("me.ptc.main.main").getField(field).setBoolean(null, value);
    }

    /** Calls a static method of the plug-in's me.ptc.sql.mysql. */
    Object mysql(String method) throws ReflectiveOperationException {
        return plugin().loadClass("me.ptc.sql.mysql").getMethod(method).invoke(null);
    }

    void update(String sql) throws SQLException {
        db.createStatement().executeUpdate(sql);
    }

    /**
     * Binds args to the ? placeholders in order and returns the first column of the first row as
     * text, or null if there is no row. A count therefore comes back as a string such as "3".
     */
    String query(String sql, String... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setString(i + 1, args[i]);
        }
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    String state(String player) throws SQLException {
        return query("SELECT state FROM ptc_players WHERE player=?", player);
    }

    int logs(String player, String what, String notes) throws SQLException {
        return Integer.parseInt(query("SELECT count(*) FROM ptc_logging WHERE player=? AND what=? AND notes=?", player, what, notes));
    }

    int occurrences(String text) {
        // Pattern.quote makes text literal, and limit -1 keeps trailing empty pieces, so pieces
        // minus one is the match count: "a»b»" split on » gives three pieces, two matches.
        return output().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    void startWritesConfigAndCreatesTables() throws Exception {
        assertTrue(started.contains("§8[§3Paradox§6TeamChat§8] §aDas Plugin wurde aktiviert"), started);
        assertTrue(started.contains("§8[§3Paradox§6TeamChat§8] §aMySQL Verbindung"), started);
        assertTrue(Files.readString(folder.toPath().resolve("config.yml")).contains("message_logging: false"));
        assertTrue(Files.readString(folder.toPath().resolve("messages.yml")).contains("%player%"));
        assertEquals("3", query("SELECT count(*) FROM information_schema.tables WHERE table_schema='ptc'"
                + " AND table_name IN ('ptc_logging', 'ptc_players', 'ptc_messages')"));
        // Cleared so the console reply is the only output compared.
        out.reset();
        command("teamchat");
        assertEquals(CHATPREFIX + "§cDu bist nicht eingeloggt!\n", output());
    }

    @Test
    void memberJoinIsStoredAndLoggedInByState() throws Exception {
        set("logging", true);
        // Gast lacks teamchat, so no ptc_players row may be stored for him.
        join("Gast");
        member("Anna", "ptc.color.red");
        assertNull(state("Gast"));
        assertEquals("true", state("Anna"));
        assertEquals(1, logs("Anna", "Teamchat betreten!", "Server Join"));
        assertTrue(member("Anja").contains("[Anna] " + PREFIX + "§aAnja §7ist dem Teamchat beigetreten."));
        set("logging", false);

        // A stored false state must win over the join: Bert stays logged out and no join broadcast
        // is sent.
        update("INSERT INTO ptc_players VALUES ('Bert', 'false')");
        String printed = member("Bert");
        assertTrue(printed.contains("[Bert] " + PREFIX + "§7Status im §5Teamchat: §causgeloggt"));
        assertFalse(printed.contains("Bert §7ist dem Teamchat beigetreten."));
    }

    @Test
    void listShowsMembersToLoggedInMember() throws Exception {
        member("Cleo", "ptc.color.gold");
        update("INSERT INTO ptc_players VALUES ('Dora', 'false')");
        member("Dora");
        chat("Cleo", "/tc");
        assertTrue(output().contains("[Cleo] " + PREFIX + "§6» §6Cleo §8[§aOnline§8]"));
        assertTrue(output().contains("[Cleo] " + PREFIX + "§6» §fDora §8[§cOffline§8]"));
        // The expected counts come from the printed entries rather than fixed numbers, because
        // players from earlier tests stay joined.
        assertTrue(output().contains("[Cleo] " + PREFIX + "§7Online im Teamchat: §6" + occurrences("§8[§aOnline§8]") + "\n"));
        assertTrue(output().contains("[Cleo] " + PREFIX + "§7Online Teammitglieder: §6" + occurrences("» ") + "\n"));
        out.reset();
        chat("Dora", "/tc");
        // A logged-out member gets only the status line instead of the list.
        assertEquals("[Dora] " + PREFIX + "§7Status im §5Teamchat: §causgeloggt\n", output());
    }

    @Test
    void loginAndLogoutChangeStoredState() throws Exception {
        set("logging", true);
        member("Emil");
        member("Fine");
        chat("Emil", "/tc logout");
        assertTrue(output().contains("[Emil] " + PREFIX + "§7Du bist nun im §5Teamchat: §causgeloggt"));
        assertTrue(output().contains("[Fine] " + PREFIX + "§cEmil §7hat den Teamchat verlassen."));
        assertEquals("false", state("Emil"));
        chat("Emil", "/tc logout");
        assertTrue(output().contains("[Emil] " + PREFIX + "§cDu bist bereits ausgeloggt!"));
        out.reset();
        chat("Emil", "/tc login");
        assertTrue(output().contains("[Emil] " + PREFIX + "§7Du bist nun im §5Teamchat: §aeingeloggt"));
        assertTrue(output().contains("[Fine] " + PREFIX + "§aEmil §7ist dem Teamchat beigetreten."));
        assertEquals("true", state("Emil"));
        chat("Emil", "/tc login");
        assertTrue(output().contains("[Emil] " + PREFIX + "§cDu bist bereits eingeloggt!"));
        // Exactly one row each, because the repeated logout and login are refused and must not be
        // logged again.
        assertEquals(1, logs("Emil", "Teamchat verlassen!", ""));
        assertEquals(1, logs("Emil", "Teamchat betreten!", ""));
        set("logging", false);
    }

    @Test
    void messageReachesTeamAndIsStoredWithMessageLogging() throws Exception {
        member("Gina", "ptc.color.cyan");
        member("Hugo");
        chat("Gina", "/tc Hallo Team");
        // The chat line carries a space after the last word of the /tc text.
        assertTrue(output().contains("[Gina] " + CHATPREFIX + "§bGina§7: Hallo Team \n"));
        assertTrue(output().contains("[Hugo] " + CHATPREFIX + "§bGina§7: Hallo Team \n"));
        set("message_logging", true);
        set("loginmessage", false);
        // Only this message is sent with message_logging on, so group_concat must yield exactly
        // "Hallo"; the earlier "Hallo Team" must not be stored.
        chat("Gina", "/teamchat Hallo");
        set("message_logging", false);
        set("loginmessage", true);
        assertEquals("Hallo", query("SELECT group_concat(message) FROM ptc_messages WHERE player='Gina'"));

        chat("Hugo", "/tc logout");
        out.reset();
        chat("Hugo", "/tc Hallo");
        assertEquals("[Hugo] " + PREFIX + "§cDu bist nicht eingeloggt!\n", output());
        // Ida joins without teamchat, so she is refused rather than told she is logged out.
        join("Ida");
        out.reset();
        chat("Ida", "/tc Hallo");
        assertEquals("[Ida] " + PREFIX + "§cKeine Rechte!\n", output());
    }

    @Test
    void consoleTeamChat() throws Exception {
        member("Jana");
        // The console starts logged out of the team chat.
        command("tc Hallo");
        assertEquals(CHATPREFIX + "§cDu bist nicht eingeloggt!\n", output());
        command("tc login");
        command("tc login");
        assertTrue(output().contains(CHATPREFIX + "§7Du bist nun im §5Teamchat: §aeingeloggt\n" + CHATPREFIX + "§cDu bist bereits eingeloggt!"));
        out.reset();
        command("tc");
        assertTrue(output().startsWith(CHATPREFIX + "§7Online im Teamchat: §6"));
        assertTrue(output().contains(CHATPREFIX + "§6» §fJana §8[§aOnline§8]"));
        command("tc Hallo Jana");
        // Console messages carry their own coloured sender name in place of a player name.
        assertTrue(output().contains("[Jana] " + CHATPREFIX + "§8C§4O§8N§4S§8O§4L§8E§7: Hallo Jana \n"));
        chat("Jana", "/tc Hi");
        // The console receives the player's chat line directly, without the [name] marker that
        // player recipients get.
        assertTrue(output().contains("\n" + CHATPREFIX + "§fJana§7: Hi\n"));
        join("Kurt", "teamchat");
        // Kurt's join broadcast is awaited so that it does not end up in the logout output
        // compared below.
        await("\n" + PREFIX + "§aKurt §7ist dem Teamchat beigetreten.");
        out.reset();
        command("tc logout");
        command("tc logout");
        assertEquals(CHATPREFIX + "§7Du bist nun im §5Teamchat: §causgeloggt\n" + CHATPREFIX + "§cDu bist bereits ausgeloggt!\n", output());
    }

    @Test
    void fastChatGoesToTeamChat() throws Exception {
        member("Lena");
        member("Max");
        // The @t prefix must reroute the message to the team chat and suppress the normal <Lena>
        // chat line.
        chat("Lena", "@t schnell");
        assertTrue(output().contains("[Max] " + CHATPREFIX + "§fLena§7: schnell\n"));
        assertFalse(output().contains("<Lena>"));
        chat("Max", "/tc logout");
        out.reset();
        chat("Max", "@team hallo");
        // @team works like @t, and a logged-out sender is refused.
        assertEquals("[Max] " + CHATPREFIX + "§cDu bist nicht eingeloggt!\n", output());
        chat("Max", "guten Tag");
        assertTrue(output().contains("[Lena] <Max> guten Tag"));
        set("fastchat", false);
        // With fastchat off, the prefix is sent as ordinary chat text.
        chat("Lena", "@t offen");
        set("fastchat", true);
        assertTrue(output().contains("[Max] <Lena> @t offen"));
    }

    @Test
    void quitLeavesTeamChat() throws Exception {
        set("logging", true);
        member("Nora");
        member("Olaf");
        quit("Nora");
        set("logging", false);
        assertTrue(output().contains("[Olaf] " + PREFIX + "§cNora §7hat den Teamchat verlassen."));
        // The quit is logged with the note Server Quit, unlike a /tc logout.
        assertEquals(1, logs("Nora", "Teamchat verlassen!", "Server Quit"));
        chat("Olaf", "/tc");
        assertFalse(output().contains("» §fNora"));
    }

    @Test
    void countLoginCountsStoredLogins() throws Exception {
        member("Paul");
        Object before = mysql("countlogin");
        chat("Paul", "/tc logout");
        // countlogin returns an Integer, and one logout must lower it by exactly one.
        assertEquals((Integer) before - 1, mysql("countlogin"));
    }

    /** 001, 002: with loginsystem off a stored logout does not keep a member out, and /tc logout is off. */
    void checkLoginSystemOff() throws Exception {
        set("loginsystem", false);
        update("INSERT INTO ptc_players VALUES ('Quin', 'false')");
        assertTrue(member("Quin").contains("[Quin] " + PREFIX + "§7Status im §5Teamchat: §aeingeloggt"));
        // loginsystem is set back before the assertion, so a failure does not leave it off for
        // later tests.
        chat("Quin", "/tc logout");
        set("loginsystem", true);
        assertEquals("[Quin] " + PREFIX + "§cDiese Funktion ist deaktiviert!\n", output());
    }

    /** 001, 002: the keep-alive task makes a dummy insert and delete on ptc_players. */
    void checkKeepAlive(Runnable task) throws Exception {
        // The row count must stay the same while the global INSERT and DELETE counters both grow,
        // so the task must have inserted a row and removed it again.
        String players = query("SELECT count(*) FROM ptc_players");
        String status = "SELECT variable_value FROM information_schema.global_status WHERE variable_name=?";
        long inserts = Long.parseLong(query(status, "COM_INSERT"));
        long deletes = Long.parseLong(query(status, "COM_DELETE"));
        task.run();
        assertEquals(players, query("SELECT count(*) FROM ptc_players"));
        assertTrue(Long.parseLong(query(status, "COM_INSERT")) > inserts);
        assertTrue(Long.parseLong(query(status, "COM_DELETE")) > deletes);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stopClosesConnection() throws Exception {
        // Cleared so only the shutdown messages are checked.
        out.reset();
        stop();
        assertTrue(output().contains("§8[§3Paradox§6TeamChat§8] §cDas Plugin wurde deaktiviert!\n"));
        assertTrue(output().contains("Die MySQL Verbindung wurde geschlossen!"));
        // The plug-in's own connection must be closed after stop, not merely reported as closed.
        assertTrue(((Connection) mysql("getConnection")).isClosed());
    }
}
