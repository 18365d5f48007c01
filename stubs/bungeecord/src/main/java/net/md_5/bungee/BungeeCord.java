/*
 * Stand-in for the BungeeCord proxy (net.md_5.bungee.BungeeCord), which no registry serves.
 * It opens no network port: the real BungeeCord API loads the jars in plugins/, runs the event bus
 * and dispatches commands; this class adds a scheduler, the console and players, read as lines
 * from standard input: "join NAME [PERMISSION ...]", "chat NAME TEXT", "quit NAME", "end",
 * or a console command such as "tc login".
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder;
    private final PluginManager pluginManager;
    private final CommandSender console = new ConsoleCommandSender();
    private final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "BungeeCord Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    /** Tasks that are scheduled and not cancelled, by id. */
    public final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger taskIds = new AtomicInteger();

    public BungeeCord(File directory) {
        ProxyServer.setInstance(this);
        pluginsFolder = new File(directory, "plugins");
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new File("."));
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("end")) {
            String[] words = line.split(" ");
            try {
                switch (words[0]) {
                    case "join" -> proxy.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                    case "chat" -> proxy.chat(words[1], line.split(" ", 3)[2]);
                    case "quit" -> proxy.quit(words[1]);
                    default -> proxy.command(line);
                }
            } catch (RuntimeException ex) {
                System.out.println("Unknown input: " + line);
            }
        }
        proxy.stop();
        System.exit(0);
    }

    public void start() {
        pluginsFolder.mkdirs();
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** Player NAME connects holding the given permissions: PostLoginEvent, then ServerConnectedEvent. */
    public void join(String name, String... permissions) {
        Set<String> granted = new HashSet<>(Arrays.asList(permissions));
        // Only the listed methods answer; any other ProxiedPlayer method, such as getUniqueId,
        // throws UnsupportedOperationException, and hasPermission sees only the names given at
        // join, not BungeeCord's configured permission groups.
        ProxiedPlayer player = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class},
                (self, method, args) -> switch (method.getName()) {
                    case "getName", "toString" -> name;
                    case "hasPermission" -> granted.contains(args[0]);
                    case "isConnected" -> players.get(name) == self;
                    case "getPermissions" -> granted;
                    case "sendMessage", "sendMessages" -> {
                        System.out.println("[" + name + "] " + text(args[args.length - 1]));
                        yield null;
                    }
                    case "hashCode" -> System.identityHashCode(self);
                    case "equals" -> self == args[0];
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        players.put(name, player);
        // Both events fire at once on the calling thread, the PostLoginEvent callback does
        // nothing, and the connected server is null, where BungeeCord passes the server the player
        // actually reached.
        pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
        pluginManager.callEvent(new ServerConnectedEvent(player, null));
    }

    /** NAME types TEXT: a command when it starts with "/", else chat that every player receives. */
    public void chat(String name, String text) {
        ProxiedPlayer player = players.get(name);
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, null, text));
        if (event.isCancelled()) {
            return;
        }
        // Here the proxy itself sends uncancelled chat to every player and ignores whether a
        // command was handled; BungeeCord instead forwards chat, and any command it does not
        // handle, to the player's backend server.
        if (event.isCommand()) {
            pluginManager.dispatchCommand(player, event.getMessage().substring(1));
        } else {
            broadcast("<" + name + "> " + event.getMessage());
        }
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerDisconnectEvent(players.remove(name)));
    }

    /** A line typed at the console. */
    public void command(String line) {
        if (!pluginManager.dispatchCommand(console, line)) {
            console.sendMessage("Command not found");
        }
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[] components) {
            return BaseComponent.toPlainText(components);
        }
        if (message instanceof BaseComponent component) {
            return component.toPlainText();
        }
        return message instanceof String[] lines ? String.join("\n", lines) : String.valueOf(message);
    }

    /** A task on the scheduler. */
    public final class Task implements ScheduledTask {
        private final int id = taskIds.incrementAndGet();
        private final Plugin owner;
        private final Runnable task;
        public final long period;
        public final TimeUnit unit;
        private final ScheduledFuture<?> future;

        Task(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            this.owner = owner;
            this.task = task;
            this.period = period;
            this.unit = unit;
            Runnable run = () -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    logger.log(Level.SEVERE, "Task " + id + " encountered an exception", t);
                }
                if (period <= 0) {
                    tasks.remove(id);
                }
            };
            tasks.put(id, this);
            future = period > 0 ? executor.scheduleAtFixedRate(run, delay, period, unit) : executor.schedule(run, delay, unit);
        }

        public int getId() {
            return id;
        }

        public Plugin getOwner() {
            return owner;
        }

        public Runnable getTask() {
            return task;
        }

        public void cancel() {
            tasks.remove(id);
            future.cancel(false);
        }
    }

    private final TaskScheduler scheduler = new TaskScheduler() {
        public void cancel(int id) {
            tasks.get(id).cancel();
        }

        public void cancel(ScheduledTask task) {
            task.cancel();
        }

        public int cancel(Plugin plugin) {
            // Throws here, while BungeeCord cancels every task of the plug-in and returns how many
            // it cancelled.
            throw new UnsupportedOperationException();
        }

        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            return new Task(owner, task, 0, 0, TimeUnit.MILLISECONDS);
        }

        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            return new Task(owner, task, delay, 0, unit);
        }

        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            return new Task(owner, task, delay, period, unit);
        }

        public Unsafe unsafe() {
            throw new UnsupportedOperationException();
        }
    };

    public TaskScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsole() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getName() {
        return "BungeeCord";
    }

    public String getVersion() {
        // A fixed string, not the build's version as BungeeCord reports.
        return "stand-in";
    }

    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public ProxiedPlayer getPlayer(String name) {
        // Exact, case-sensitive lookup, unlike BungeeCord's case-insensitive map of names.
        return players.get(name);
    }

    public int getOnlineCount() {
        return players.size();
    }

    public void broadcast(String message) {
        getPlayers().forEach(player -> player.sendMessage(message));
    }

    /** Disables the plug-ins, last loaded first, and stops the scheduler. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        plugins.forEach(Plugin::onDisable);
        executor.shutdownNow();
    }

    public void stop(String reason) {
        // The reason is ignored; no players are kicked with it, as BungeeCord would do.
        stop();
    }

    public Collection<String> getDisabledCommands() {
        // Always empty, where BungeeCord reads the disabled commands from its config.
        return Collections.emptyList();
    }

    /** The settings that the API's command dispatch reads. */
    public ProxyConfig getConfig() {
        // Answers only these two settings; any other ProxyConfig getter throws, where BungeeCord
        // returns its loaded configuration.
        return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxyConfig.class},
                (self, method, args) -> switch (method.getName()) {
                    case "isLogCommands" -> false;
                    case "getDisabledCommands" -> getDisabledCommands();
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    public String getTranslation(String name, Object... args) {
        throw new UnsupportedOperationException();
    }

    public ProxiedPlayer getPlayer(UUID uuid) {
        throw new UnsupportedOperationException();
    }

    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException();
    }

    public ServerInfo getServerInfo(String name) {
        throw new UnsupportedOperationException();
    }

    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    public void registerChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    public void broadcast(BaseComponent message) {
        // Throws, while BungeeCord sends the component to every player.
        throw new UnsupportedOperationException();
    }

    public Collection<ProxiedPlayer> matchPlayer(String name) {
        throw new UnsupportedOperationException();
    }

    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    public ProxyServer.Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
