// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment PROTECTION = named("protection");
    public static final Enchantment INFINITY = named("infinity");
    public static final Enchantment POWER = named("power");

    private static Enchantment named(String key) {
        return new Enchantment() {
            @Override
            public String toString() {
                return key;
            }
        };
    }
}
