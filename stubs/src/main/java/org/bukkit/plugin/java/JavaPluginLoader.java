// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;

/**
 * Makes plugins from their main class and turns them on and off, as the server asks.
 */
public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public JavaPlugin loadPlugin(Class<? extends JavaPlugin> main, String name, File dataFolder)
            throws ReflectiveOperationException {
        JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
        plugin.init(server, name, dataFolder);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
    }
}
