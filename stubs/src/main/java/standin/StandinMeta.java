// Stand-in for a server's item meta: a name, a lore and, for leather armour, a colour.
package standin;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

class StandinMeta implements LeatherArmorMeta {
    private String displayName;
    private Color color;

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public void setDisplayName(String name) { this.displayName = name; }

    @Override
    public void setLore(List<String> lore) {
        // Nothing shows the lore here.
    }

    @Override
    public Color getColor() { return color; }

    @Override
    public void setColor(Color color) { this.color = color; }
}
