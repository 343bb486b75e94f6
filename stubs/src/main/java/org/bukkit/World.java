// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Location getSpawnLocation();

    Block getBlockAt(Location location);
}
