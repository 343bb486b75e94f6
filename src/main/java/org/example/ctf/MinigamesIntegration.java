/*
 * Optionally registers this game with the BKMinigames hub through reflection, so the plugin
 * compiles and runs without that plugin present. Registration fetches the hub object from getAPI
 * and passes an id, a display name, a description and the player bounds to registerMinigame. The
 * registered flag lets unregister call unregisterMinigame only after a registration that
 * succeeded. Any lookup or invocation failure is logged as a warning.
 */
package org.example.ctf;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class MinigamesIntegration {
    
    private final CTFPlugin plugin;
    /**
     * Set to true only after registerMinigame returns without throwing; unregister leaves it
     * unchanged.
     */
    private boolean registered = false;
    
    public MinigamesIntegration(CTFPlugin plugin) {
        this.plugin = plugin;
    }
    
    public void registerWithHub() {
        Plugin bkMinigames = Bukkit.getPluginManager().getPlugin("BKMinigames");
        
        if (bkMinigames == null || !bkMinigames.isEnabled()) {
            plugin.getLogger().info("BKMinigames not found - running standalone");
            return;
        }
        
        try {
            // The hub API is reached through reflection
            Object apiInstance = bkMinigames.getClass().getMethod("getAPI").invoke(bkMinigames);
            
            String gameId = "ctf";
            // The empty string turns the expression into string concatenation, since two ChatColor
            // values cannot be joined with + on their own.
            String displayName = ChatColor.RED + "" + ChatColor.BOLD + "Capture The Flag";
            String description = "Team-based flag capture game";
            int minPlayers = 4;
            int maxPlayers = 20;
            
            apiInstance.getClass()
                .getMethod("registerMinigame", String.class, String.class, String.class, int.class, int.class)
                .invoke(apiInstance, gameId, displayName, description, minPlayers, maxPlayers);
            
            registered = true;
            plugin.getLogger().info("Successfully registered with BKMinigames hub!");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register with BKMinigames: " + e.getMessage());
        }
    }
    
    public void unregister() {
        if (!registered) {
            return;
        }
        
        Plugin bkMinigames = Bukkit.getPluginManager().getPlugin("BKMinigames");
        if (bkMinigames == null || !bkMinigames.isEnabled()) {
            return;
        }
        
        try {
            // Uses the same "ctf" id that registerWithHub passed as gameId, so the hub removes the
            // entry created there.
            Object apiInstance = bkMinigames.getClass().getMethod("getAPI").invoke(bkMinigames);
            apiInstance.getClass()
                .getMethod("unregisterMinigame", String.class)
                .invoke(apiInstance, "ctf");
            
            plugin.getLogger().info("Unregistered from BKMinigames hub");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to unregister from BKMinigames: " + e.getMessage());
        }
    }
    
    public boolean isRegistered() {
        return registered;
    }
}
