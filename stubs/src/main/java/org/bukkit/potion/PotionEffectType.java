// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType SPEED = named("speed");
    public static final PotionEffectType GLOWING = named("glowing");

    private static PotionEffectType named(String key) {
        return new PotionEffectType() {
            @Override
            public String toString() {
                return key;
            }
        };
    }
}
