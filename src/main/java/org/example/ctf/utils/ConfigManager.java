/*
 * Holds the arena's corner points, team spawns, flag spots and intermission spawn, loading them
 * from the plugin config at construction and writing each change straight back to that config.
 * From the two corner points it derives an X/Z rectangle that isInCTFGrid tests against and the
 * min/max getters expose. setPoint only stores a corner; the bounds change only when createCTFGrid
 * runs, which also lays a gold block outline, or at the next construction, which recomputes the
 * bounds without placing blocks.
 */
package org.example.ctf.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.example.ctf.CTFPlugin;

/**
 * Manages all configuration, locations, and grid settings for CTF gameplay.
 * Handles map boundaries, team spawns, flag locations, and grid creation.
 */
public class ConfigManager {

    private final CTFPlugin plugin;

    /**
     * Opposite corners in either order; calculateGrid sorts them with min and max.
     */
    private Location point1;
    private Location point2;
    private Location blueSpawn;
    private Location redSpawn;
    private Location blueFlag;
    private Location redFlag;
    private Location intermissionSpawn;

    /**
     * Filled by calculateGrid; all stay 0 until both corners exist and the grid is computed.
     */
    private double minX, maxX, minY, maxY, minZ, maxZ;
    private World ctfWorld;
    /**
     * Gates isInCTFGrid and showBorder; set once bounds have been computed at load or by
     * createCTFGrid.
     */
    private boolean gridCreated = false;

    public ConfigManager(CTFPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * Load all configuration values from the plugin config
     */
    private void loadConfig() {
        FileConfiguration config = plugin.getConfig();

        // Load grid points
        if (config.contains("grid.point1")) {
            this.point1 = getLocationFromConfig("grid.point1");
        }
        if (config.contains("grid.point2")) {
            this.point2 = getLocationFromConfig("grid.point2");
        }

        // Load spawn locations
        if (config.contains("spawns.blue")) {
            this.blueSpawn = getLocationFromConfig("spawns.blue");
        }
        if (config.contains("spawns.red")) {
            this.redSpawn = getLocationFromConfig("spawns.red");
        }
        if (config.contains("spawns.intermission")) {
            this.intermissionSpawn = getLocationFromConfig("spawns.intermission");
        }

        // Load flag locations
        if (config.contains("flags.blue")) {
            this.blueFlag = getLocationFromConfig("flags.blue");
        }
        if (config.contains("flags.red")) {
            this.redFlag = getLocationFromConfig("flags.red");
        }

        // If both grid points are set, calculate the grid
        if (point1 != null && point2 != null) {
            // Bounds are restored from saved corners without redrawing the gold border.
            calculateGrid();
            gridCreated = true;
        }
    }

    /**
     * Get a location from the config file
     */
    private Location getLocationFromConfig(String path) {
        FileConfiguration config = plugin.getConfig();
        String worldName = config.getString(path + ".world");
        // A missing world key yields null, so the matching field stays unset.
        if (worldName == null) return null;

        // Absent coordinates read as 0.0, and yaw and pitch default to 0.
        double x = config.getDouble(path + ".x");
        double y = config.getDouble(path + ".y");
        double z = config.getDouble(path + ".z");
        float yaw = (float) config.getDouble(path + ".yaw", 0);
        float pitch = (float) config.getDouble(path + ".pitch", 0);

        World world = Bukkit.getWorld(worldName);
        // A world that is not loaded at this moment also leaves the location unset.
        if (world == null) return null;

        return new Location(world, x, y, z, yaw, pitch);
    }

    /**
     * Save a location to the config file
     */
    private void saveLocationToConfig(String path, Location loc) {
        // A null location or one without a world writes nothing to the config.
        if (loc == null || loc.getWorld() == null) return;

        FileConfiguration config = plugin.getConfig();
        config.set(path + ".world", loc.getWorld().getName());
        config.set(path + ".x", loc.getX());
        config.set(path + ".y", loc.getY());
        config.set(path + ".z", loc.getZ());
        config.set(path + ".yaw", loc.getYaw());
        config.set(path + ".pitch", loc.getPitch());

        // Saved on every call, so the next loadConfig sees the change.
        plugin.saveConfig();
    }

    // ==================== Grid Management ====================

    /**
     * Set grid point 1, or point 2 for any other value
     */
    public void setPoint(int point, Location loc) {
        // Any value other than 1, such as 0 or 3, sets point 2.
        if (point == 1) {
            this.point1 = loc;
            saveLocationToConfig("grid.point1", loc);
        } else {
            this.point2 = loc;
            saveLocationToConfig("grid.point2", loc);
        }
    }

    /**
     * Create the CTF grid once both points are set
     */
    public boolean createCTFGrid() {
        if (point1 == null || point2 == null) {
            return false;
        }

        // Recomputed on every call, so corners changed through setPoint take effect here.
        calculateGrid();
        gridCreated = true;

        // Create gold border on the ground
        createGoldBorder();

        return true;
    }

    /**
     * Calculate the rectangular boundary from the two points
     */
    private void calculateGrid() {
        if (point1 == null || point2 == null) return;

        // The grid world comes from point 1 alone.
        this.ctfWorld = point1.getWorld();
        this.minX = Math.min(point1.getX(), point2.getX());
        this.maxX = Math.max(point1.getX(), point2.getX());
        // The vertical range is fixed and ignores the corners' heights; isInCTFGrid does not check
        // Y at all.
        this.minY = -64; // Allow flying from below to above terrain
        this.maxY = 320; // Build height limit
        this.minZ = Math.min(point1.getZ(), point2.getZ());
        this.maxZ = Math.max(point1.getZ(), point2.getZ());
    }

    /**
     * Create the gold border on the ground
     */
    private void createGoldBorder() {
        if (ctfWorld == null) return;

        // Midpoint of the two corner heights, truncated: corners at Y 64 and 71 give 67.5, drawn
        // at 67.
        int groundY = (int) ((point1.getY() + point2.getY()) / 2.0);

        // Create border on four edges
        for (int z = (int) minZ; z <= (int) maxZ; z++) {
            Location loc1 = new Location(ctfWorld, minX, groundY, z);
            Location loc2 = new Location(ctfWorld, maxX, groundY, z);

            loc1.getBlock().setType(Material.GOLD_BLOCK);
            loc2.getBlock().setType(Material.GOLD_BLOCK);
        }

        for (int x = (int) minX; x <= (int) maxX; x++) {
            Location loc1 = new Location(ctfWorld, x, groundY, minZ);
            Location loc2 = new Location(ctfWorld, x, groundY, maxZ);

            loc1.getBlock().setType(Material.GOLD_BLOCK);
            loc2.getBlock().setType(Material.GOLD_BLOCK);
        }
    }

    /**
     * Check if a location is within the CTF grid
     */
    public boolean isInCTFGrid(Location location) {
        // Always false until a grid exists, for any location.
        if (!gridCreated || ctfWorld == null || location == null) return false;
        // Compares World references, so a location in another world is outside even at matching
        // coordinates.
        if (location.getWorld() != ctfWorld) return false;

        double x = location.getX();
        double z = location.getZ();

        // Both edges count as inside, e.g. x exactly equal to maxX passes.
        return x >= minX && x <= maxX &&
                z >= minZ && z <= maxZ;
    }

    /**
     * Show the border for the player (gold blocks are there)
     */
    public void showBorder(Player player) {
        if (!gridCreated) return;
        // The § codes colour the lines yellow and then gray.
        player.sendMessage("§eGold blocks mark the grid border at ground level.");
        player.sendMessage("§7Grid boundaries:");
        // Bounds are printed with one decimal, e.g. 10.7 to 20.2.
        player.sendMessage("§7X: " + String.format("%.1f", minX) + " to " + String.format("%.1f", maxX));
        player.sendMessage("§7Z: " + String.format("%.1f", minZ) + " to " + String.format("%.1f", maxZ));
    }

    // ==================== Getters and Setters ====================

    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public double getMinZ() { return minZ; }
    public double getMaxZ() { return maxZ; }

    public void setBlueSpawn(Location loc) {
        this.blueSpawn = loc;
        saveLocationToConfig("spawns.blue", loc);
    }

    public void setRedSpawn(Location loc) {
        this.redSpawn = loc;
        saveLocationToConfig("spawns.red", loc);
    }

    public void setIntermissionSpawn(Location loc) {
        this.intermissionSpawn = loc;
        saveLocationToConfig("spawns.intermission", loc);
    }

    public void setBlueFlag(Location loc) {
        this.blueFlag = loc;
        saveLocationToConfig("flags.blue", loc);
    }

    public void setRedFlag(Location loc) {
        this.redFlag = loc;
        saveLocationToConfig("flags.red", loc);
    }

    public Location getBlueSpawn() { return blueSpawn; }
    public Location getRedSpawn() { return redSpawn; }
    public Location getIntermissionSpawn() { return intermissionSpawn; }
    public Location getBlueFlag() { return blueFlag; }
    public Location getRedFlag() { return redFlag; }

    public boolean isGridCreated() { return gridCreated; }
    public World getCTFWorld() { return ctfWorld; }
}
