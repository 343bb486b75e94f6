/*
 * Acts as the plugin's entry point and holds its shared services. On enable it writes the default
 * config, builds the config, map, stats and game managers, tries to hook a Vault economy, wires
 * the /ctf command and the event listeners, calls startGameLoop and registers with the BKMinigames
 * hub. On disable it unregisters from the hub and then shuts down the game manager. Other classes
 * reach these services through the static instance and the getters.
 */
package org.example.ctf;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.ctf.commands.CTFCommandNew;
import org.example.ctf.data.StatsManager;
import org.example.ctf.game.GameManager;
import org.example.ctf.gui.KitSelectorGUI;
import org.example.ctf.listeners.CTFListener;
import org.example.ctf.utils.ConfigManager;
import org.example.ctf.utils.MapManager;

public class CTFPlugin extends JavaPlugin {
    /**
     * Assigned at the start of onEnable, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static CTFPlugin instance;
    private GameManager gameManager;
    private ConfigManager configManager;
    private MapManager mapManager;
    private StatsManager statsManager;
    private MinigamesIntegration minigamesIntegration;
    private Economy economy;
    private CTFListener listener;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Writes the bundled config.yml only when no file exists on disk, and runs before any
        // manager is built so the file is already present when they are created.
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        this.mapManager = new MapManager(this);
        this.statsManager = new StatsManager(this);
        this.gameManager = new GameManager(this);
        
        // The economy field may stay null here, so callers should test hasEconomy before using
        // getEconomy.
        setupEconomy();
        
        CTFCommandNew ctfCommand = new CTFCommandNew(this);
        // The ctf command must be declared in plugin.yml, because getCommand returns null
        // otherwise and this call would throw.
        getCommand("ctf").setExecutor(ctfCommand);
        getCommand("ctf").setTabCompleter(ctfCommand);

        // Kept in a field so getListener can expose it, whereas the kit selector listener is
        // registered without keeping a reference.
        listener = new CTFListener(this);
        getServer().getPluginManager().registerEvents(listener, this);
        getServer().getPluginManager().registerEvents(new KitSelectorGUI(this), this);

        gameManager.startGameLoop();
        minigamesIntegration = new MinigamesIntegration(this);
        minigamesIntegration.registerWithHub();
        
        getLogger().info("CTF Plugin has been enabled!");
        getLogger().info("Use /ctf to get started!");
    }
    
    @Override
    public void onDisable() {
        // Both checks are needed because Bukkit also calls onDisable after a failed enable, when
        // these fields may never have been assigned.
        if (minigamesIntegration != null) {
            minigamesIntegration.unregister();
        }
        
        if (gameManager != null) {
            gameManager.shutdown();
        }
        
        getLogger().info("CTF Plugin has been disabled!");
    }
    
    /**
     * Checks that the Vault plugin is loaded, then that some plugin has registered an Economy
     * service; either miss leaves economy null and only logs a warning.
     */
    private void setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().warning("Vault not found! Economy rewards will be disabled.");
            return;
        }
        
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            getLogger().warning("No economy provider found! Economy rewards will be disabled.");
            return;
        }
        
        economy = rsp.getProvider();
        getLogger().info("Vault economy hooked successfully!");
    }
    
    public static CTFPlugin getInstance() {
        return instance;
    }
    
    public GameManager getGameManager() {
        return gameManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public StatsManager getStatsManager() {
        return statsManager;
    }
    
    public Economy getEconomy() {
        return economy;
    }
    
    public boolean hasEconomy() {
        return economy != null;
    }
    
    public MapManager getMapManager() {
        return mapManager;
    }
    
    public CTFListener getListener() {
        return listener;
    }
}
