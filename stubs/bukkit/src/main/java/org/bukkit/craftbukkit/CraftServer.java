/*
 * Stand-in for a Bukkit/Spigot server (CraftBukkit), which no registry serves. It opens no network
 * port: it loads the jars in plugins/ by their plugin.yml, registers their commands, calls onEnable,
 * hands events to the @EventHandler methods and runs tasks, in ticks of 50 ms, on its server thread.
 * Its console reads lines from standard input: "join NAME [PERMISSION ...]", "chat NAME TEXT",
 * "quit NAME", "stop", or a console command such as "tc login".
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server, BukkitScheduler, PluginManager {

    private final Logger logger = Logger.getLogger("Minecraft");
    private final File pluginsFolder;
    public final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** The repeating tasks with their periods in ticks. */
    public final Map<Runnable, Long> repeatingTasks = new ConcurrentHashMap<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread serverThread = new Thread(r, "Server thread");
        serverThread.setDaemon(true);
        return serverThread;
    });

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    public CraftServer(File directory) {
        pluginsFolder = new File(directory, "plugins");
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = new CraftServer(new File("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            String[] words = line.split(" ");
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                    case "chat" -> server.chat(words[1], line.split(" ", 3)[2]);
                    case "quit" -> server.quit(words[1]);
                    default -> server.command(line);
                }
            } catch (RuntimeException ex) {
                System.out.println("Unknown input: " + line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the jars in plugins/, then enables them. */
    public void start() {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                load(jar);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + pluginsFolder + "'", ex);
            }
        }
        plugins.forEach(plugin -> sync(plugin::onEnable));
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(new File(pluginsFolder, (String) description.get("name")), commands.keySet());
        plugins.add(plugin);
    }

    /** Runs the action on the server thread and waits for it. */
    private void sync(Runnable action) {
        try {
            thread.submit(action).get();
        } catch (ExecutionException ex) {
            logger.log(Level.SEVERE, "Exception on the server thread", ex.getCause());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Player NAME joins holding the given permissions. */
    public void join(String name, String... permissions) {
        Set<String> granted = new HashSet<>(Arrays.asList(permissions));
        Player player = new Player() {
            public String getName() {
                return name;
            }

            public boolean hasPermission(String permission) {
                // Only the permissions named at join count, unlike Bukkit, where op status and
                // plugin.yml defaults also grant permissions.
                return granted.contains(permission);
            }

            public boolean isOnline() {
                return players.get(name) == this;
            }

            public void sendMessage(String message) {
                System.out.println("[" + name + "] " + message);
            }
        };
        sync(() -> {
            players.put(name, player);
            callEvent(new PlayerJoinEvent(player));
        });
    }

    /** NAME types TEXT: a command when it starts with "/", else chat that every player receives. */
    public void chat(String name, String text) {
        Player player = players.get(name);
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        // Bukkit fires AsyncPlayerChatEvent off the main thread; this stub fires it on the server
        // thread and then sends the unchanged text to every player.
        sync(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            callEvent(event);
            if (!event.isCancelled()) {
                players.values().forEach(receiver -> receiver.sendMessage("<" + name + "> " + text));
            }
        });
    }

    public void quit(String name) {
        // The player leaves the map before the event, so isOnline is already false in quit
        // handlers, unlike Bukkit; an unknown name gives the event a null player.
        sync(() -> callEvent(new PlayerQuitEvent(players.remove(name))));
    }

    /** A line typed at the console. */
    public void command(String line) {
        dispatch(console, line);
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Unlike Bukkit, no command permission from plugin.yml is checked here, and a false result
        // from onCommand sends no usage message.
        sync(() -> {
            for (JavaPlugin plugin : plugins) {
                PluginCommand command = plugin.getCommand(label);
                if (command != null) {
                    command.execute(sender, label, args);
                    return;
                }
            }
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        });
    }

    private void callEvent(Object event) {
        // Handlers run in registration order; unlike Bukkit, there are no priorities and
        // ignoreCancelled is not honoured.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException ex) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), ex);
                }
            }
        }
    }

    /** Disables the plug-ins, last loaded first, and stops the server thread. */
    public void stop() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        reversed.forEach(plugin -> sync(plugin::onDisable));
        thread.shutdownNow();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, whereas Bukkit also registers private handlers
        // declared in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        int id = taskIds.incrementAndGet();
        thread.schedule(guard(task), delay * 50, TimeUnit.MILLISECONDS);
        return () -> id;
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        repeatingTasks.put(task, period);
        thread.scheduleAtFixedRate(guard(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return taskIds.incrementAndGet();
    }

    private Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "A task generated an exception", t);
            }
        };
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }
}
