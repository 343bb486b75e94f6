/*
 * Keeps capture-the-flag map definitions and a play rotation in memory, backed by maps.yml in the
 * plugin's data folder. The constructor reads the file once. Every section under "maps" becomes a
 * map object keyed by its lower-cased name, the "rotation" list is copied as written, and the
 * first rotation entry becomes the current map if it resolves. Edits go into the same
 * configuration object, and the file is saved straight away. The current map moves through the
 * rotation by index, and a ring of gold blocks can be placed around a map's bounds.
 */
package org.example.ctf.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.CTFMap;

public class MapManager {
    
    private final CTFPlugin plugin;
    /**
     * Keys are lower-cased so lookups ignore case, while each value keeps its name as it was first
     * written.
     */
    private final Map<String, CTFMap> maps;
    /**
     * Entries keep their original case and are lower-cased only when looked up in maps.
     */
    private final List<String> mapRotation;
    private CTFMap currentMap;
    /**
     * Position in mapRotation used only by cycleToNextMap. It starts at 0 to match the map chosen
     * on load, and setCurrentMap does not move it.
     */
    private int currentMapIndex;
    private File mapsFile;
    /**
     * Shared by every reader and writer here: loaders read from it, and save methods write into it
     * before saving the whole file.
     */
    private FileConfiguration mapsConfig;
    
    public MapManager(CTFPlugin plugin) {
        this.plugin = plugin;
        this.maps = new HashMap<>();
        this.mapRotation = new ArrayList<>();
        this.currentMapIndex = 0;
        
        // Runs last because it fills the collections and the config fields assigned above.
        loadMaps();
    }
    
    private void loadMaps() {
        mapsFile = new File(plugin.getDataFolder(), "maps.yml");
        
        // A failed create is only logged, and loading goes on with whatever the file yields.
        if (!mapsFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                mapsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create maps.yml file!");
                e.printStackTrace();
            }
        }
        
        mapsConfig = YamlConfiguration.loadConfiguration(mapsFile);
        
        // Load maps
        if (mapsConfig.contains("maps")) {
            // getKeys(false) returns only the direct children, so each key is a map name rather
            // than one of its nested location keys.
            for (String mapName : mapsConfig.getConfigurationSection("maps").getKeys(false)) {
                CTFMap map = loadMapFromConfig(mapName);
                if (map != null) {
                    maps.put(mapName.toLowerCase(), map);
                }
            }
        }
        
        // Load rotation
        if (mapsConfig.contains("rotation")) {
            mapRotation.addAll(mapsConfig.getStringList("rotation"));
        }
        
        // Set current map
        if (!mapRotation.isEmpty() && maps.containsKey(mapRotation.get(0).toLowerCase())) {
            currentMap = maps.get(mapRotation.get(0).toLowerCase());
            plugin.getLogger().info("Loaded current map: " + currentMap.getName());
        }
    }
    
    /**
     * Always returns a map. A missing or unresolvable location leaves that field null, and bounds
     * are set only when both corners resolve.
     */
    private CTFMap loadMapFromConfig(String mapName) {
        String path = "maps." + mapName;
        CTFMap map = new CTFMap(mapName);
        
        // Load points
        if (mapsConfig.contains(path + ".point1") && mapsConfig.contains(path + ".point2")) {
            Location point1 = getLocationFromConfig(path + ".point1");
            Location point2 = getLocationFromConfig(path + ".point2");
            if (point1 != null && point2 != null) {
                map.setPoints(point1, point2);
            }
        }
        
        // Load spawns
        if (mapsConfig.contains(path + ".blueSpawn")) {
            map.setBlueSpawn(getLocationFromConfig(path + ".blueSpawn"));
        }
        if (mapsConfig.contains(path + ".redSpawn")) {
            map.setRedSpawn(getLocationFromConfig(path + ".redSpawn"));
        }
        if (mapsConfig.contains(path + ".intermissionSpawn")) {
            map.setIntermissionSpawn(getLocationFromConfig(path + ".intermissionSpawn"));
        }
        
        // Load flags
        if (mapsConfig.contains(path + ".blueFlag")) {
            map.setBlueFlag(getLocationFromConfig(path + ".blueFlag"));
        }
        if (mapsConfig.contains(path + ".redFlag")) {
            map.setRedFlag(getLocationFromConfig(path + ".redFlag"));
        }
        
        return map;
    }
    
    /**
     * Writes only non-null locations, so a location cleared in memory keeps its old value in the
     * file. The two corners are written as a pair.
     */
    public void saveMap(CTFMap map) {
        String path = "maps." + map.getName();
        
        // Save points
        if (map.getPoint1() != null && map.getPoint2() != null) {
            saveLocationToConfig(path + ".point1", map.getPoint1());
            saveLocationToConfig(path + ".point2", map.getPoint2());
        }
        
        // Save spawns
        if (map.getBlueSpawn() != null) {
            saveLocationToConfig(path + ".blueSpawn", map.getBlueSpawn());
        }
        if (map.getRedSpawn() != null) {
            saveLocationToConfig(path + ".redSpawn", map.getRedSpawn());
        }
        if (map.getIntermissionSpawn() != null) {
            saveLocationToConfig(path + ".intermissionSpawn", map.getIntermissionSpawn());
        }
        
        // Save flags
        if (map.getBlueFlag() != null) {
            saveLocationToConfig(path + ".blueFlag", map.getBlueFlag());
        }
        if (map.getRedFlag() != null) {
            saveLocationToConfig(path + ".redFlag", map.getRedFlag());
        }
        
        saveMapsConfig();
    }
    
    /**
     * Returns null when the world key is absent or no world with that name is loaded. Missing
     * coordinates read as 0.
     */
    private Location getLocationFromConfig(String path) {
        String worldName = mapsConfig.getString(path + ".world");
        if (worldName == null) return null;
        
        double x = mapsConfig.getDouble(path + ".x");
        double y = mapsConfig.getDouble(path + ".y");
        double z = mapsConfig.getDouble(path + ".z");
        // Stored as doubles and narrowed back to the float that Location takes.
        float yaw = (float) mapsConfig.getDouble(path + ".yaw", 0.0);
        float pitch = (float) mapsConfig.getDouble(path + ".pitch", 0.0);
        
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;
        
        return new Location(world, x, y, z, yaw, pitch);
    }
    
    private void saveLocationToConfig(String path, Location loc) {
        // A location without a world is skipped, leaving any earlier value at that path.
        if (loc == null || loc.getWorld() == null) return;
        
        mapsConfig.set(path + ".world", loc.getWorld().getName());
        mapsConfig.set(path + ".x", loc.getX());
        mapsConfig.set(path + ".y", loc.getY());
        mapsConfig.set(path + ".z", loc.getZ());
        mapsConfig.set(path + ".yaw", loc.getYaw());
        mapsConfig.set(path + ".pitch", loc.getPitch());
    }
    
    /**
     * A failure is only logged, so memory and file can disagree afterwards.
     */
    private void saveMapsConfig() {
        try {
            mapsConfig.save(mapsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save maps.yml!");
            e.printStackTrace();
        }
    }
    
    public void createMap(String mapName) {
        CTFMap map = new CTFMap(mapName);
        // A map already stored under the same name in any case is replaced in memory.
        maps.put(mapName.toLowerCase(), map);
        // An empty section keeps the map in the file before any of its locations is set.
        mapsConfig.createSection("maps." + mapName);
        saveMap(map);
    }
    
    public void deleteMap(String mapName) {
        // The map must exist, because map.getName() is called on the result.
        CTFMap map = maps.remove(mapName.toLowerCase());
        // Setting a path to null removes that whole section from the config. The section and the
        // rotation keep the name as written, which may differ in case from mapName.
        mapsConfig.set("maps." + map.getName(), null);
        removeFromRotation(mapName);
        saveMapsConfig();
    }
    
    public CTFMap getMap(String mapName) {
        return maps.get(mapName.toLowerCase());
    }
    
    public boolean mapExists(String mapName) {
        return maps.containsKey(mapName.toLowerCase());
    }
    
    public Collection<CTFMap> getAllMaps() {
        return maps.values();
    }
    
    public CTFMap getCurrentMap() {
        return currentMap;
    }
    
    public void setCurrentMap(String mapName) {
        CTFMap map = maps.get(mapName.toLowerCase());
        if (map != null) {
            this.currentMap = map;
        }
    }
    
    public void cycleToNextMap() {
        if (mapRotation.isEmpty()) {
            plugin.getLogger().warning("No maps in rotation!");
            return;
        }
        
        // Wraps around, e.g. size 3: index 2 becomes 0. The index advances even when the name
        // fails to resolve, so the next call moves past it.
        currentMapIndex = (currentMapIndex + 1) % mapRotation.size();
        String nextMapName = mapRotation.get(currentMapIndex);
        // May become null, replacing a previously valid current map.
        currentMap = maps.get(nextMapName.toLowerCase());
        
        if (currentMap != null) {
            plugin.getLogger().info("Cycled to next map: " + currentMap.getName());
        } else {
            plugin.getLogger().warning("Next map in rotation not found: " + nextMapName);
        }
    }
    
    public void addToRotation(String mapName) {
        // contains is case-sensitive, so "Arena" and "arena" can both be added, although removal
        // below drops both.
        if (!mapRotation.contains(mapName)) {
            mapRotation.add(mapName);
            updateRotation();
        }
    }
    
    public void removeFromRotation(String mapName) {
        // Matches ignoring case and saves even when nothing was removed.
        mapRotation.removeIf(name -> name.equalsIgnoreCase(mapName));
        updateRotation();
    }
    
    private void updateRotation() {
        mapsConfig.set("rotation", mapRotation);
        saveMapsConfig();
    }
    
    public List<String> getRotation() {
        // A copy, so callers cannot change the rotation without it being saved.
        return new ArrayList<>(mapRotation);
    }
    
    /**
     * Places blocks in the world and keeps no record of what they replaced. Only a rectangle at a
     * single height is drawn.
     */
    public void showBorder(Player player, CTFMap map) {
        if (!map.hasBounds()) return;
        
        Location point1 = map.getPoint1();
        Location point2 = map.getPoint2();
        
        // Border height: midpoint between the two corner Y values
        int groundY = (int) ((point1.getY() + point2.getY()) / 2);
        
        // Create a visual border
        World world = map.getWorld();
        // Both bounds are inclusive, so each side includes its corners, and the second loop sets
        // the four corners again.
        for (int z = (int) map.getMinZ(); z <= (int) map.getMaxZ(); z++) {
            // Edges use the exact min and max values, while the loop variable steps through whole
            // blocks between the cast bounds.
            Location loc1 = new Location(world, map.getMinX(), groundY, z);
            Location loc2 = new Location(world, map.getMaxX(), groundY, z);
            
            loc1.getBlock().setType(Material.GOLD_BLOCK);
            loc2.getBlock().setType(Material.GOLD_BLOCK);
        }
        
        for (int x = (int) map.getMinX(); x <= (int) map.getMaxX(); x++) {
            Location loc1 = new Location(world, x, groundY, map.getMinZ());
            Location loc2 = new Location(world, x, groundY, map.getMaxZ());
            
            loc1.getBlock().setType(Material.GOLD_BLOCK);
            loc2.getBlock().setType(Material.GOLD_BLOCK);
        }
    }
}
