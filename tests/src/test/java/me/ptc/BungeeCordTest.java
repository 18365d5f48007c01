/*
 * Drives the shared checks through a BungeeCord proxy: start builds one on the given directory,
 * and the other methods pass straight to it.
 */
package me.ptc;

import java.io.File;

import net.md_5.bungee.BungeeCord;

/** A BungeeCord part in the stand-in proxy. */
abstract class BungeeCordTest extends TeamChatTest {

    /**
     * Null until start runs, so start must come before every other method.
     */
    BungeeCord proxy;

    void start(File dir) {
        proxy = new BungeeCord(dir);
        proxy.start();
    }

    void join(String name, String... permissions) {
        proxy.join(name, permissions);
    }

    void chat(String name, String text) {
        proxy.chat(name, text);
    }

    void quit(String name) {
        proxy.quit(name);
    }

    void command(String line) {
        proxy.command(line);
    }

    void stop() {
        proxy.stop();
    }

    ClassLoader plugin() {
        return proxy.getPluginManager().getPlugin("ParadoxTeamChat").getClass().getClassLoader();
    }
}
