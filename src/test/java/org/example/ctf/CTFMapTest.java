/*
 * Unit tests of CTFMap against a bare World. The first checks the bounds rule: a map with no
 * corners, both inclusive edges, any height and a second world. The second checks that
 * isConfigured needs all five locations but no bounds.
 */
package org.example.ctf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.example.ctf.data.CTFMap;
import org.junit.jupiter.api.Test;

class CTFMapTest {

    /**
     * Each call builds a new anonymous World, so two calls give worlds that differ by identity,
     * which the last assertion of the bounds test relies on.
     */
    private static World world() {
        return new World() {
            @Override
            public String getName() { return "w"; }

            @Override
            public Location getSpawnLocation() { return null; }

            @Override
            public Block getBlockAt(Location location) { return null; }
        };
    }

    @Test
    void boundsTakeXAndZInclusiveAtAnyHeightInTheCornersWorld() {
        World world = world();
        CTFMap map = new CTFMap("m");
        assertFalse(map.isLocationInBounds(new Location(world, 1, 64, 1)));

        // The corners are given out of order, so the bounds X -10 to 10 and Z -5 to 5 come only
        // from the min and max getters.
        map.setPoints(new Location(world, 10, 64, -5), new Location(world, -10, 70, 5));

        assertTrue(map.isLocationInBounds(new Location(world, -10, 64, -5)));
        assertTrue(map.isLocationInBounds(new Location(world, 10, 300, 5)));
        assertFalse(map.isLocationInBounds(new Location(world, 10.1, 64, 0)));
        assertFalse(map.isLocationInBounds(new Location(world, 0, 64, -5.1)));
        // Same X and Z as a point inside, but in a fresh world, so the world identity check alone
        // makes it fail.
        assertFalse(map.isLocationInBounds(new Location(world(), 0, 64, 0)));
    }

    @Test
    void configuredNeedsAllFiveLocationsButNoBounds() {
        Location here = new Location(world(), 0, 64, 0);
        CTFMap map = new CTFMap("m");
        map.setBlueSpawn(here);
        map.setRedSpawn(here);
        map.setBlueFlag(here);
        map.setRedFlag(here);
        assertFalse(map.isConfigured());

        map.setIntermissionSpawn(here);
        assertTrue(map.isConfigured());
    }
}
