/*
 * Shows a one-row chest menu with three kit icons and turns a click on one of them into a game
 * action. openKitSelector builds the join menu. openKitChangeGUI builds a menu that differs only
 * in its title and in lore that warns of a respawn. onInventoryClick, registered when the object
 * is constructed, recognizes either menu by its title text, cancels the click, applies a
 * per-player half-second cooldown and maps the icon's material to a Kit. It then either adds the
 * player to a balanced team or changes their kit through the game manager. Each instance registers
 * its own listener and keeps its own cooldown map.
 */
package org.example.ctf.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.Team;
import org.example.ctf.game.Kit;

public class KitSelectorGUI implements Listener {

    /**
     * Both titles start with a gold color code; the click handler matches only the plain text with
     * contains, so the color prefix does not affect matching.
     */
    private static final String GUI_TITLE = ChatColor.GOLD + "Choose Your Kit";
    private static final String KIT_CHANGE_TITLE = ChatColor.GOLD + "Change Your Kit";

    // Anti-spam: track last click time for each player
    private final Map<UUID, Long> clickCooldowns = new HashMap<>();
    private static final long CLICK_COOLDOWN_MS = 500; // 0.5 seconds

    /**
     * Registering here means that constructing the object is enough to start receiving click
     * events.
     */
    public KitSelectorGUI(CTFPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Static so that callers need no instance, but its clicks are handled only once a
     * KitSelectorGUI has been constructed.
     */
    public static void openKitSelector(Player player, CTFPlugin plugin) {
        plugin.getLogger().info("Opening kit selector for " + player.getName());
        // No holder and 9 slots give a single row, slots 0 to 8.
        Inventory inv = Bukkit.createInventory(null, 9, GUI_TITLE);

        // Warrior Kit (Diamond Sword)
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta swordMeta = sword.getItemMeta();
        swordMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Warrior Kit");
        swordMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "A skilled fighter with a sword",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Diamond Sword",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.GREEN + "Click to select!"
        ));
        sword.setItemMeta(swordMeta);

        // Archer Kit (Bow)
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta bowMeta = bow.getItemMeta();
        bowMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Archer Kit");
        bowMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Strike from a distance",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Infinity Bow",
            ChatColor.WHITE + "• 1 Arrow",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.GREEN + "Click to select!"
        ));
        bow.setItemMeta(bowMeta);

        // Scout Kit (Rabbit Foot)
        ItemStack rabbit = new ItemStack(Material.RABBIT_FOOT);
        ItemMeta rabbitMeta = rabbit.getItemMeta();
        rabbitMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Scout Kit");
        rabbitMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Lightning fast movement",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Speed III Boost",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.LIGHT_PURPLE + "Perfect for flag running!",
            "",
            ChatColor.GREEN + "Click to select!"
        ));
        rabbit.setItemMeta(rabbitMeta);

        // The icons leave gaps at slots 2, 4 and 6. The handler identifies the kit by material,
        // not by slot, so moving an icon needs no change there.
        inv.setItem(2, sword);
        inv.setItem(4, bow);
        inv.setItem(6, rabbit);

        player.openInventory(inv);
        plugin.getLogger().info("Kit selector opened for " + player.getName());
    }

    /**
     * The layout matches the join menu, but the different title makes the click handler call
     * changeKit instead of addPlayer.
     */
    public static void openKitChangeGUI(Player player, CTFPlugin plugin) {
        Inventory inv = Bukkit.createInventory(null, 9, KIT_CHANGE_TITLE);

        // Same items as the main kit selector
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta swordMeta = sword.getItemMeta();
        swordMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Warrior Kit");
        swordMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "A skilled fighter with a sword",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Diamond Sword",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.GOLD + "You will be respawned!",
            ChatColor.GREEN + "Click to select!"
        ));
        sword.setItemMeta(swordMeta);

        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta bowMeta = bow.getItemMeta();
        bowMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Archer Kit");
        bowMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Strike from a distance",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Infinity Bow",
            ChatColor.WHITE + "• 1 Arrow",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.GOLD + "You will be respawned!",
            ChatColor.GREEN + "Click to select!"
        ));
        bow.setItemMeta(bowMeta);

        ItemStack rabbit = new ItemStack(Material.RABBIT_FOOT);
        ItemMeta rabbitMeta = rabbit.getItemMeta();
        rabbitMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Scout Kit");
        rabbitMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Lightning fast movement",
            ChatColor.YELLOW + "Includes:",
            ChatColor.WHITE + "• Speed III Boost",
            ChatColor.WHITE + "• 16 Cooked Beef",
            "",
            ChatColor.LIGHT_PURPLE + "Perfect for flag running!",
            "",
            ChatColor.GOLD + "You will be respawned!",
            ChatColor.GREEN + "Click to select!"
        ));
        rabbit.setItemMeta(rabbitMeta);

        inv.setItem(2, sword);
        inv.setItem(4, bow);
        inv.setItem(6, rabbit);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are handled; any other clicking entity is ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        // Debug logging
        CTFPlugin.getInstance().getLogger().info("Inventory clicked! Title: '" + title + "'");
        CTFPlugin.getInstance().getLogger().info("GUI_TITLE: '" + GUI_TITLE + "'");
        CTFPlugin.getInstance().getLogger().info("Titles match: " + title.equals(GUI_TITLE));

        // Check if this is our kit selector GUI
        if (!title.contains("Choose Your Kit") && !title.contains("Change Your Kit")) {
            CTFPlugin.getInstance().getLogger().info("Not our GUI, ignoring");
            return;
        }

        CTFPlugin.getInstance().getLogger().info("This is our GUI!");

        // The click is cancelled before the cooldown check, so even clicks rejected for cooldown
        // cannot move items out of the menu.
        event.setCancelled(true);

        // Anti-spam: Check cooldown (prevent spam clicking)
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        // Example: a click at 1000 ms is accepted, a click at 1300 ms is rejected (300 < 500), and
        // a click at 1500 ms is accepted (500 is not < 500).
        if (clickCooldowns.containsKey(playerId)) {
            long lastClick = clickCooldowns.get(playerId);
            if (currentTime - lastClick < CLICK_COOLDOWN_MS) {
                CTFPlugin.getInstance().getLogger().info("Click on cooldown, ignoring");
                return; // Player is on cooldown, ignore the click
            }
        }
        // The time is stored before the item check, so a click on an empty slot also starts the
        // cooldown.
        clickCooldowns.put(playerId, currentTime);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            CTFPlugin.getInstance().getLogger().info("Clicked null or air");
            return;
        }

        CTFPlugin.getInstance().getLogger().info("Clicked material: " + clicked.getType());

        Kit selectedKit;
        // The kit is chosen by the clicked item's material alone, not by slot or inventory. A
        // matching item clicked in the player's own inventory below the menu therefore selects
        // that kit too, and any other material is ignored after the cancel.
        switch (clicked.getType()) {
            case DIAMOND_SWORD:
                selectedKit = Kit.SWORD;
                break;
            case BOW:
                selectedKit = Kit.BOW;
                break;
            case RABBIT_FOOT:
                selectedKit = Kit.RABBIT;
                break;
            default:
                CTFPlugin.getInstance().getLogger().info("Unknown material clicked");
                return;
        }

        CTFPlugin.getInstance().getLogger().info("Selected kit: " + selectedKit);

        // Close inventory first
        player.closeInventory();

        // Handle based on context
        CTFPlugin plugin = CTFPlugin.getInstance();

        // The join menu's title is tested first. Only that menu adds the player; any other match,
        // meaning the change menu, goes to changeKit.
        if (title.contains("Choose Your Kit")) {
            // Initial join
            CTFPlugin.getInstance().getLogger().info("Player joining with kit: " + selectedKit);
            // The team is chosen when the click happens, not when the menu was opened.
            Team initialTeam = plugin.getGameManager().getBalancedTeam();
            plugin.getGameManager().addPlayer(player, initialTeam, selectedKit);
        } else {
            // Kit change during game
            CTFPlugin.getInstance().getLogger().info("Player changing kit to: " + selectedKit);
            plugin.getGameManager().changeKit(player, selectedKit);
        }
    }
}
