// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
