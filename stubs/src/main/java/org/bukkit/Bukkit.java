// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Static access to the running server, which sets itself here at start.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
}
