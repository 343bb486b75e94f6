// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit;

public final class Color {
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color RED = new Color(0xFF0000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return String.format("Color:[rgb0x%06X]", rgb);
    }
}
