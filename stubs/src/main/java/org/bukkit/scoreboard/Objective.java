// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin calls.
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);

    Score getScore(String entry);
}
