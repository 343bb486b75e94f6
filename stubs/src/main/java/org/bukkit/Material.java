// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

public enum Material {
    AIR, STONE, GOLD_BLOCK, BLUE_WOOL, RED_WOOL, DIAMOND_SWORD, BOW, ARROW, RABBIT_FOOT, COOKED_BEEF,
    LEATHER_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS
}
