// Stand-in for a player on a server: where they are, what they carry and see, and what they are sent.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Holds a player's position, inventory, open menu, effects and scoreboard, and prints what a
 * server would send to the client. Unlike a server, teleport here always succeeds and fires no
 * teleport event.
 */
class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    private Location location;
    boolean op;
    Player killer;
    StandinInventory openMenu;
    private StandinScoreboard scoreboard;
    private final StandinInventory inventory = new StandinInventory(36, null);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    StandinPlayer(StandinServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        // The id an offline-mode server gives, so that it stays the same across restarts.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    @Override
    public String getName() { return name; }

    /** Operators hold every permission; nobody else holds ctf.admin, whose default is op. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public Player getKiller() { return killer; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory menu) {
        // A server fires an inventory open event here, and a close event in closeInventory; this
        // stub fires neither.
        openMenu = (StandinInventory) menu;
        server.print("[" + name + "] menu \"" + openMenu.title + "\": "
                + StandinInventory.describe(openMenu.getContents(), true));
        String title = openMenu.title;
        return () -> title;
    }

    @Override
    public void closeInventory() { openMenu = null; }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // A stand-in plays no sound.
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] title: " + title + " / " + subtitle);
    }

    @Override
    public void setScoreboard(Scoreboard board) { scoreboard = (StandinScoreboard) board; }

    /** Everything `NAME show` prints. */
    void show() {
        String tag = "[show " + name + "] ";
        server.print(tag + "at " + location.getX() + " " + location.getY() + " " + location.getZ());
        server.print(tag + "inventory: " + StandinInventory.describe(inventory.getContents(), false));
        server.print(tag + "armour: " + StandinInventory.describe(inventory.getArmorContents(), false));
        StringBuilder list = new StringBuilder();
        effects.values().forEach(e -> list.append(e.getType()).append(" ").append(e.getAmplifier())
                .append(" (").append(e.getDuration()).append(" ticks) "));
        server.print(tag + "effects: " + list.toString().trim());
        server.print(tag + "sidebar: " + (scoreboard == null ? "" : scoreboard.sidebar()));
    }
}
