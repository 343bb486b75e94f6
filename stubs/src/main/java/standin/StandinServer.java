// Stand-in for a Minecraft server (none can be had here): one world, the players that Main logs in,
// plugin loading, events, commands, services, a tick scheduler, scoreboards and item metas.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as the server and as each of its managers at once, and makes itself Bukkit's server when
 * built, so static Bukkit calls land here. Log records and task or handler failures go to the same
 * output as printed lines.
 */
public class StandinServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ScoreboardManager,
        ItemFactory {

    private record EventHook(Listener listener, Method method) {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable runnable, long period, long next) {
            this.runnable = runnable;
            this.period = period;
            this.next = next;
        }

        @Override
        public void cancel() { cancelled = true; }
    }

    final StandinWorld world = new StandinWorld("world");
    /** Online players by lower-case name. */
    final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final PrintStream out;
    private final File baseDir;
    private final Logger logger = Logger.getAnonymousLogger();
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventHook> hooks = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    StandinServer(File baseDir, PrintStream out) {
        this.baseDir = baseDir;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print((record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /** Prints one line of output with the colour codes dropped. */
    void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    JavaPlugin load(Class<? extends JavaPlugin> main, String name) throws ReflectiveOperationException {
        JavaPlugin plugin = loader.loadPlugin(main, name, new File(baseDir, "plugins/" + name));
        plugins.put(name, plugin);
        return plugin;
    }

    /** Loads the plugin that plugin.yml on the classpath names, with the commands it declares. */
    @SuppressWarnings("unchecked")
    JavaPlugin loadFromPluginYml() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        Class<? extends JavaPlugin> main = Class.forName((String) yml.get("main")).asSubclass(JavaPlugin.class);
        JavaPlugin plugin = load(main, (String) yml.get("name"));
        for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name, new PluginCommand(name, plugin));
        }
        return plugin;
    }

    void enable(JavaPlugin plugin) {
        loader.enablePlugin(plugin);
    }

    /** Disables the plugins in the reverse of their loading order, as a server does on stop. */
    void disableAll() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) {
            loader.disablePlugin(loaded.get(i));
        }
    }

    /** Runs the scheduled tasks for that many ticks, at once. */
    void runTicks(long count) {
        for (long i = 0; i < count; i++) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.next > tick) continue;
                task.next = tick + Math.max(1, task.period);
                // A negative period marks a task that runs once.
                if (task.period < 0) task.cancel();
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    report("A scheduled task failed", e);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    void report(String what, Throwable e) {
        logger.log(Level.SEVERE, what + ": " + e);
        e.printStackTrace(out);
    }

    // ==================== Server ====================

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public ServicesManager getServicesManager() { return this; }

    /**
     * A server's getPlayer(String) also matches a name by its start when no exact name matches;
     * here only an exact, case-blind match counts.
     */
    @Override
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return players.size();
    }

    @Override
    public ScoreboardManager getScoreboardManager() { return this; }

    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    /**
     * A server rejects a menu size that is not a multiple of 9; any size is taken here.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandinInventory(size, title);
    }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public ItemFactory getItemFactory() { return this; }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public Logger getLogger() { return logger; }

    // ==================== PluginManager ====================

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // A server also registers non-public handler methods; only public ones are found here.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                hooks.add(new EventHook(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // A server orders handlers by priority and skips those marked ignoreCancelled once the
        // event is cancelled; here every matching handler runs in registration order.
        for (EventHook hook : new ArrayList<>(hooks)) {
            if (!hook.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                hook.method().invoke(hook.listener(), event);
            } catch (InvocationTargetException e) {
                report("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                report("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }

    // ==================== ServicesManager, BukkitScheduler, ScoreboardManager, ItemFactory ====================

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A server keeps every provider and gives back the one of highest priority; here a later
        // registration replaces the earlier one.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /** Runs once, on the next tick. */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 1, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, period, tick + Math.max(1, delay));
        tasks.add(task);
        return task;
    }

    @Override
    public Scoreboard getNewScoreboard() { return new StandinScoreboard(); }

    @Override
    public ItemMeta getItemMeta(Material material) { return new StandinMeta(); }
}
