// Stand-in for the BKMinigames hub (it can't be had here): the hub API and the wand manager that the
// CTF plugin reaches by reflection. Hub calls are printed; the wand keeps each player's two corners.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MinigamesPlugin extends JavaPlugin {
    private final Api api = new Api();
    private final WandManager wandManager = new WandManager();

    public Api getAPI() { return api; }

    public WandManager getWandManager() { return wandManager; }

    public class Api {
        public void registerMinigame(String id, String displayName, String description, int minPlayers,
                int maxPlayers) {
            getLogger().info("registerMinigame " + id + ", " + displayName + ", " + description + ", "
                    + minPlayers + "-" + maxPlayers + " players");
        }

        public void unregisterMinigame(String id) {
            getLogger().info("unregisterMinigame " + id);
        }
    }

    public static class WandManager {
        private final Map<UUID, Location[]> selections = new HashMap<>();

        void select(Player player, int corner, Location location) {
            selections.computeIfAbsent(player.getUniqueId(), id -> new Location[2])[corner - 1] = location;
        }

        public boolean hasCompleteSelection(Player player) {
            return getPos1(player) != null && getPos2(player) != null;
        }

        public Location getPos1(Player player) {
            return selections.getOrDefault(player.getUniqueId(), new Location[2])[0];
        }

        public Location getPos2(Player player) {
            return selections.getOrDefault(player.getUniqueId(), new Location[2])[1];
        }
    }
}
