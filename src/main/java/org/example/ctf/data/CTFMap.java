package org.example.ctf.data;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A named arena: optional bounds from two corner points, the two team spawns, the two flags and
 * the intermission spawn.
 */
public class CTFMap {

    private final String name;
    private Location point1;
    private Location point2;
    private Location blueSpawn;
    private Location redSpawn;
    private Location blueFlag;
    private Location redFlag;
    private Location intermissionSpawn;

    public CTFMap(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setPoints(Location point1, Location point2) {
        this.point1 = point1;
        this.point2 = point2;
    }

    public Location getPoint1() { return point1; }
    public Location getPoint2() { return point2; }

    public boolean hasBounds() {
        return point1 != null && point2 != null;
    }

    /**
     * The world comes from point1, as ConfigManager takes it for its grid.
     */
    public World getWorld() {
        return point1 != null ? point1.getWorld() : null;
    }

    public double getMinX() { return Math.min(point1.getX(), point2.getX()); }
    public double getMaxX() { return Math.max(point1.getX(), point2.getX()); }
    public double getMinZ() { return Math.min(point1.getZ(), point2.getZ()); }
    public double getMaxZ() { return Math.max(point1.getZ(), point2.getZ()); }

    /**
     * Same rule as ConfigManager.isInCTFGrid: same world, X and Z inclusive, any height.
     */
    public boolean isLocationInBounds(Location location) {
        if (!hasBounds() || location == null || location.getWorld() != getWorld()) return false;

        double x = location.getX();
        double z = location.getZ();
        return x >= getMinX() && x <= getMaxX() && z >= getMinZ() && z <= getMaxZ();
    }

    public Location getBlueSpawn() { return blueSpawn; }
    public void setBlueSpawn(Location blueSpawn) { this.blueSpawn = blueSpawn; }
    public Location getRedSpawn() { return redSpawn; }
    public void setRedSpawn(Location redSpawn) { this.redSpawn = redSpawn; }
    public Location getBlueFlag() { return blueFlag; }
    public void setBlueFlag(Location blueFlag) { this.blueFlag = blueFlag; }
    public Location getRedFlag() { return redFlag; }
    public void setRedFlag(Location redFlag) { this.redFlag = redFlag; }
    public Location getIntermissionSpawn() { return intermissionSpawn; }
    public void setIntermissionSpawn(Location intermissionSpawn) { this.intermissionSpawn = intermissionSpawn; }

    /**
     * Bounds are optional; the five locations that /ctf info lists are not.
     */
    public boolean isConfigured() {
        return blueSpawn != null && redSpawn != null && blueFlag != null && redFlag != null
                && intermissionSpawn != null;
    }
}
