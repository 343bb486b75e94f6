// Stand-in for a Minecraft server's start (none can be had here): enables the plugin that plugin.yml
// names, then reads what players do, a line at a time, until the input ends or says "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Reads one action per input line and splits it on whitespace, with a word written as two double
 * quotes becoming an empty word. Each action becomes the events, commands or ticks a server would
 * produce, and a line that throws is reported before the loop goes on.
 */
public final class Main {
    private final StandinServer server;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { Main.this.server.print("[console] " + message); }

        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    private Main(StandinServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Options: --dir DIR (the folder that holds plugins/), --vault, --minigames. */
    public static void run(String[] args, BufferedReader in, PrintStream out) throws Exception {
        File dir = new File(".");
        boolean vault = false;
        boolean minigames = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = new File(args[++i]);
                case "--vault" -> vault = true;
                case "--minigames" -> minigames = true;
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        StandinServer server = new StandinServer(dir, out);
        if (vault) server.enable(server.load(VaultPlugin.class, "Vault"));
        if (minigames) server.enable(server.load(MinigamesPlugin.class, "BKMinigames"));
        server.enable(server.loadFromPluginYml());

        Main main = new Main(server);
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = Arrays.stream(line.split("\\s+")).map(w -> w.equals("\"\"") ? "" : w)
                    .toArray(String[]::new);
            try {
                main.perform(words);
            } catch (RuntimeException e) {
                server.print("[server] cannot do \"" + line + "\": " + e.getMessage());
            }
        }
        server.disableAll();
    }

    private void perform(String[] w) {
        switch (w[0]) {
            case "login" -> login(w);
            case "op" -> player(w[1]).op = true;
            case "console" -> command(console, w, 1);
            // A server runs 20 ticks a second in real time; here `wait 1.5` runs 30 ticks at once,
            // with no pause.
            case "wait" -> server.runTicks(Math.round(Double.parseDouble(w[1]) * 20));
            case "sleep" -> sleep(Double.parseDouble(w[1]));
            case "block" -> server.print("[block] " + w[1] + " " + w[2] + " " + w[3] + ": "
                    + server.world.getBlockAt(location(w, 1)).getType());
            default -> act(player(w[0]), w);
        }
    }

    private void act(StandinPlayer p, String[] w) {
        switch (w[1]) {
            case "logout" -> {
                server.callEvent(new PlayerQuitEvent(p));
                server.players.remove(p.getName().toLowerCase());
            }
            case "tab" -> tab(p, w);
            case "click" -> click(p, Integer.parseInt(w[2]));
            case "move" -> {
                PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), location(w, 2));
                server.callEvent(event);
                if (!event.isCancelled()) p.teleport(event.getTo());
            }
            case "kill" -> die(player(w[2]), p);
            case "die" -> die(p, null);
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(p, server.world.getSpawnLocation());
                server.callEvent(event);
                // As a server does, the player is put at the respawn location after the handlers.
                p.teleport(event.getRespawnLocation());
            }
            case "break" -> {
                Block block = server.world.getBlockAt(location(w, 2));
                // A server also drops the broken block as an item; here the block only turns to
                // air.
                if (allowed(p, w[1], new BlockBreakEvent(block, p))) block.setType(Material.AIR);
            }
            case "place" -> {
                Block block = server.world.getBlockAt(location(w, 2));
                // A server places the block the player holds; here a placed block is always stone.
                if (allowed(p, w[1], new BlockPlaceEvent(block, p))) block.setType(Material.STONE);
            }
            case "drop" -> allowed(p, w[1], new PlayerDropItemEvent(p));
            case "pickup" -> allowed(p, w[1], new EntityPickupItemEvent(p));
            case "interact" -> allowed(p, w[1], new PlayerInteractEvent(p));
            case "pos1", "pos2" -> {
                MinigamesPlugin hub = (MinigamesPlugin) server.getPlugin("BKMinigames");
                if (hub == null) throw new IllegalStateException("the wand needs --minigames");
                hub.getWandManager().select(p, w[1].equals("pos1") ? 1 : 2, location(w, 2));
            }
            case "show" -> p.show();
            default -> {
                if (!w[1].startsWith("/")) throw new IllegalArgumentException("unknown action " + w[1]);
                command(p, w, 1);
            }
        }
    }

    private void login(String[] w) {
        if (server.players.containsKey(w[1].toLowerCase())) throw new IllegalStateException(w[1] + " is online");
        StandinPlayer p = new StandinPlayer(server, w[1],
                w.length > 4 ? location(w, 2) : server.world.getSpawnLocation());
        server.players.put(w[1].toLowerCase(), p);
        server.callEvent(new PlayerJoinEvent(p));
    }

    /** Fires the event and says whether the server went on with the action. */
    private boolean allowed(StandinPlayer p, String action, Event event) {
        server.callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        server.print("[server] " + p.getName() + " " + action + ": " + (cancelled ? "cancelled" : "done"));
        return !cancelled;
    }

    private void die(StandinPlayer victim, StandinPlayer killer) {
        victim.killer = killer;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : victim.getInventory().getContents()) {
            if (item != null) drops.add(item);
        }
        PlayerDeathEvent event = new PlayerDeathEvent(victim, drops, 0);
        server.callEvent(event);
        if (!event.getKeepInventory()) victim.getInventory().clear();
        // A server spawns the drops in the world; here they are only counted in this line.
        server.print("[server] " + victim.getName() + (killer == null ? " died" : " was killed by " + killer.getName())
                + ", " + event.getDrops().size() + " items dropped");
    }

    private void click(StandinPlayer p, int slot) {
        StandinInventory menu = p.openMenu;
        if (menu == null) throw new IllegalStateException(p.getName() + " has no menu open");
        server.callEvent(new InventoryClickEvent(() -> menu.title, p, menu.getItem(slot)));
    }

    private void command(CommandSender sender, String[] w, int at) {
        PluginCommand command = server.getPluginCommand(w[at].substring(1));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, w[at].substring(1), Arrays.copyOfRange(w, at + 1, w.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            server.report("Command " + String.join(" ", w) + " failed", e);
        }
    }

    private void tab(StandinPlayer p, String[] w) {
        PluginCommand command = server.getPluginCommand(w[2].substring(1));
        if (command == null) throw new IllegalArgumentException("no command " + w[2]);
        List<String> offered = command.tabComplete(p, w[2].substring(1), Arrays.copyOfRange(w, 3, w.length));
        server.print("[" + p.getName() + "] tab: " + String.join(", ", offered));
    }

    private StandinPlayer player(String name) {
        StandinPlayer p = server.players.get(name.toLowerCase());
        if (p == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return p;
    }

    private Location location(String[] w, int at) {
        return new Location(server.world, Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]),
                Double.parseDouble(w[at + 2]));
    }

    private void sleep(double seconds) {
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
