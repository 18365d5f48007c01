/*
 * Stand-in for BungeeCord's console sender (net.md_5.bungee.command.ConsoleCommandSender),
 * part of the proxy that no registry serves: it holds every permission and prints what it is sent.
 */
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public final class ConsoleCommandSender implements CommandSender {

    public String getName() {
        return "CONSOLE";
    }

    public void sendMessage(String message) {
        // This prints to standard output; BungeeCord's console sender writes to the proxy's logger
        // instead.
        System.out.println(message);
    }

    public void sendMessages(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    public void sendMessage(BaseComponent... message) {
        sendMessage(BaseComponent.toPlainText(message));
    }

    public void sendMessage(BaseComponent message) {
        sendMessage(message.toPlainText());
    }

    public Collection<String> getGroups() {
        return Collections.emptySet();
    }

    public void addGroups(String... groups) {
        throw new UnsupportedOperationException();
    }

    public void removeGroups(String... groups) {
        throw new UnsupportedOperationException();
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void setPermission(String permission, boolean value) {
        throw new UnsupportedOperationException();
    }

    public Collection<String> getPermissions() {
        return Collections.emptySet();
    }
}
