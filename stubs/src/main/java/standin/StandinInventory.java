// Stand-in for a server's inventories: a player's 36 slots and 4 armour slots, or a menu.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Keeps items in plain arrays, for a player's 36 slots or a menu. Unlike a server's addItem, which
 * first tops up stacks of the same item, this one never merges items.
 */
class StandinInventory implements PlayerInventory {
    final String title;
    private final ItemStack[] slots;
    /** Boots, leggings, chestplate, helmet: the order of getArmorContents. */
    private final ItemStack[] armor = new ItemStack[4];

    StandinInventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public ItemStack getItem(int index) { return slots[index]; }

    @Override
    public void setItem(int index, ItemStack item) { slots[index] = item; }

    /** Each item takes the first empty slot; what finds none is handed back by its argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(slots).indexOf(null);
            if (free < 0) {
                left.put(i, items[i]);
            } else {
                slots[free] = items[i];
            }
        }
        return left;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == material) slots[i] = null;
        }
    }

    @Override
    public ItemStack[] getContents() { return slots.clone(); }

    @Override
    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    /** Empties the armour slots too, as a server's player inventory does. */
    @Override
    public void clear() {
        Arrays.fill(slots, null);
        Arrays.fill(armor, null);
    }

    @Override
    public ItemStack[] getArmorContents() { return armor.clone(); }

    @Override
    public void setArmorContents(ItemStack[] items) {
        Arrays.fill(armor, null);
        System.arraycopy(items, 0, armor, 0, Math.min(items.length, armor.length));
    }

    @Override
    public void setHelmet(ItemStack helmet) { armor[3] = helmet; }

    @Override
    public void setChestplate(ItemStack chestplate) { armor[2] = chestplate; }

    @Override
    public void setLeggings(ItemStack leggings) { armor[1] = leggings; }

    @Override
    public void setBoots(ItemStack boots) { armor[0] = boots; }

    /** The items that are there, each with its slot when slotted, for the output. */
    static String describe(ItemStack[] items, boolean slotted) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) parts.add((slotted ? i + "=" : "") + describe(items[i]));
        }
        return String.join(", ", parts);
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) text.append(" x").append(item.getAmount());
        if (!item.getEnchantments().isEmpty()) text.append(" ").append(item.getEnchantments());
        String name = item.getItemMeta().getDisplayName();
        if (name != null) text.append(" \"").append(name).append("\"");
        if (item.getItemMeta() instanceof LeatherArmorMeta meta && meta.getColor() != null) {
            text.append(" ").append(meta.getColor());
        }
        return text.toString();
    }
}
