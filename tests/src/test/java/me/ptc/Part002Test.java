/*
 * Runs the shared TeamChatTest checks against part 002_ptc hosted in a CraftServer, passing each
 * abstract host action straight to the server's join, chat, quit, command and stop calls. start
 * must run first because it creates the server that every other method uses.
 */
package me.ptc;

import java.io.File;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;

/** 002_ptc in the stand-in Bukkit server. */
class Part002Test extends TeamChatTest {

    CraftServer server;

    String part() {
        return "002_ptc";
    }

    void start(File dir) {
        server = new CraftServer(dir);
        server.start();
    }

    void join(String name, String... permissions) {
        server.join(name, permissions);
    }

    void chat(String name, String text) {
        server.chat(name, text);
    }

    void quit(String name) {
        server.quit(name);
    }

    void command(String line) {
        server.command(line);
    }

    void stop() {
        server.stop();
    }

    ClassLoader plugin() {
        return server.plugins.get(0).getClass().getClassLoader();
    }

    @Test
    void loginSystemOff() throws Exception {
        checkLoginSystemOff();
    }

    @Test
    void keepAliveEveryFiveMinutes() throws Exception {
        // Picks the key of the repeating task whose value is 6000 and fails if no such task was
        // registered.
        checkKeepAlive(server.repeatingTasks.entrySet().stream()
                .filter(task -> task.getValue() == 6000).findFirst().orElseThrow().getKey());
    }
}
