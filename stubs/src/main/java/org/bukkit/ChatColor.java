// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

/**
 * Chat colours and formats; each prints as the section sign and its code.
 */
public enum ChatColor {
    BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    GOLD('6'), GRAY('7'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
