// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin calls.
package org.bukkit.event;

public interface Listener {
}
