// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_BREAK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDER_DRAGON_GROWL, ENTITY_WITHER_SPAWN,
    ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE
}
