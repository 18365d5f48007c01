/*
 * Adds checks for part 003_ptc to those inherited through BungeeCordTest. It reaches into the
 * plug-in's me.ptc.sql.mysql class by reflection to swap its static database name and connection.
 * It then restores them so that later tests still see the ptc database and a live connection.
 */
package me.ptc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;

import net.md_5.bungee.api.event.ServerConnectedEvent;

import org.junit.jupiter.api.Test;

class Part003Test extends BungeeCordTest {

    String part() {
        return "003_ptc";
    }

    Field mysqlField(String name) throws ReflectiveOperationException {
        return plugin().loadClass("me.ptc.sql.mysql").getField(name);
    }

    @Test
    void tablesAreCreatedInConfiguredDatabase() throws Exception {
        // Dropping the ptc2 tables first means the count below shows that checkfirst created them,
        // not that they were left over.
        update("DROP TABLE IF EXISTS ptc2.ptc_logging, ptc2.ptc_players, ptc2.ptc_messages");
        mysqlField("database").set(null, "ptc2");
        mysql("checkfirst");
        // Restored before the assertion, so a failing count does not leave the plug-in pointed at
        // ptc2.
        mysqlField("database").set(null, "ptc");
        assertEquals("3", query("SELECT count(*) FROM information_schema.tables WHERE table_schema='ptc2'"
                + " AND table_name IN ('ptc_logging', 'ptc_players', 'ptc_messages')"));
    }

    @Test
    void connectAfterDisconnectReconnects() throws Exception {
        mysql("disconnect");
        mysql("connect");
        assertFalse(((Connection) mysql("getConnection")).isClosed());
    }

    @Test
    void joinWithoutDatabaseShowsLogoutStatus() throws Exception {
        Object connection = mysqlField("con").get(null);
        // With con null the join cannot read a stored state, and the member must still be shown as
        // logged out.
        mysqlField("con").set(null, null);
        String printed = member("Rita");
        mysqlField("con").set(null, connection);
        assertTrue(printed.contains("[Rita] " + PREFIX + "§7Status im §5Teamchat: §causgeloggt"), printed);
    }

    @Test
    void serverSwitchDoesNotJoinAgain() throws Exception {
        member("Sven");
        // A server switch must print nothing at all, and the list must name Sven only once.
        proxy.getPluginManager().callEvent(new ServerConnectedEvent(proxy.getPlayer("Sven"), null));
        assertEquals("", output());
        chat("Sven", "/tc");
        assertEquals(1, occurrences("» §fSven"));
    }
}
