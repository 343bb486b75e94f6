// Stand-in for a server's world: every block is AIR until something sets it.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

class StandinWorld implements World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    StandinWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    /**
     * Spawn is fixed at 0.5, 64, 0.5 in this stub, unlike Bukkit, which returns the world's set
     * spawn.
     */
    @Override
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    @Override
    public Block getBlockAt(Location location) {
        List<Integer> key = List.of(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        return new Block() {
            @Override
            public Material getType() { return blocks.getOrDefault(key, Material.AIR); }

            @Override
            public void setType(Material type) {
                if (type == Material.AIR) {
                    blocks.remove(key);
                } else {
                    blocks.put(key, type);
                }
            }
        };
    }
}
