// Stand-in for the Bukkit server API (no registry serves it here): only what the plugin and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private boolean cancel;
    private final InventoryView view;
    private final HumanEntity who;
    private final ItemStack current;

    public InventoryClickEvent(InventoryView view, HumanEntity who, ItemStack current) {
        this.view = view;
        this.who = who;
        this.current = current;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return who; }

    public ItemStack getCurrentItem() { return current; }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
