/*
 * Handles the /ctf command and its tab completion for a capture-the-flag game on a Bukkit server.
 * onCommand rejects senders that are not players, lower-cases the first argument and routes it to
 * one private handler per subcommand. Each handler checks its own permission and argument count,
 * calls the game, stats or map manager reached through the plugin, and reports the outcome in
 * chat. Map setup commands change a CTFMap and then save it through the map manager. onTabComplete
 * offers the same subcommand names, filtered by the typed prefix and the ctf.admin permission.
 */
package org.example.ctf.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.CTFMap;
import org.example.ctf.data.CTFPlayer;
import org.example.ctf.data.StatsManager;
import org.example.ctf.data.Team;
import org.example.ctf.gui.KitSelectorGUI;

/**
 * Implements both Bukkit interfaces so one instance can act as executor and completer. It keeps no
 * state besides the plugin reference, so every handler depends only on the managers the plugin
 * exposes.
 */
public class CTFCommandNew implements CommandExecutor, TabCompleter {
    /**
     * This is the only route to the game, stats and map managers and to the server. Handlers call
     * the getters on each use rather than caching the results, so they always use whatever
     * instance the plugin returns at that moment.
     */
    private final CTFPlugin plugin;

    public CTFCommandNew(CTFPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the usage text from the
     * plugin descriptor. Errors are reported only through the handlers' own messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs a Player, including read-only ones such as list and info, because
        // the handlers cast the sender once and then message, locate or open inventories for it.
        // The console gets a single error line.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, so "/ctf JOIN" matches "join". Later
        // arguments keep their case, so map names reach the map manager exactly as typed.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "join":
                return handleJoin(player);
            case "leave":
                return handleLeave(player);
            case "kit":
                return handleKit(player);
            // Aliases share a handler through case fall-through: change, top, remove and border
            // behave like changeteam, leaderboard, delete and showborder.
            case "changeteam":
            case "change":
                return handleChangeTeam(player);
            case "stats":
                return handleStats(player, args);
            case "leaderboard":
            case "top":
                return handleLeaderboard(player, args);
            case "create":
                return handleCreate(player, args);
            case "delete":
            case "remove":
                return handleDelete(player, args);
            case "list":
                return handleList(player);
            case "info":
                return handleInfo(player, args);
            case "setmap":
                return handleSetMap(player, args);
            case "setspawn":
                return handleSetSpawn(player, args);
            case "setflag":
                return handleSetFlag(player, args);
            case "setintermission":
                return handleSetIntermission(player, args);
            case "showborder":
            case "border":
                return handleShowBorder(player, args);
            case "addrotation":
                return handleAddRotation(player, args);
            case "removerotation":
                return handleRemoveRotation(player, args);
            case "addpoint":
                return handleAddPoint(player, args);
            // An unknown subcommand shows the help listing instead of an error, and the listing
            // itself depends on the sender's permission.
            default:
                sendHelp(player);
                return true;
        }
    }

    /**
     * This method changes no game state itself. It only opens the kit selector, and only for
     * players the game manager does not already count as in game.
     */
    private boolean handleJoin(Player player) {
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're already in the game!");
            return true;
        }

        KitSelectorGUI.openKitSelector(player, plugin);
        return true;
    }

    /**
     * Removal is left entirely to the game manager. The guard here only prevents calling
     * removePlayer for someone who is not in the game.
     */
    private boolean handleLeave(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're not in a CTF game!");
            return true;
        }

        plugin.getGameManager().removePlayer(player);
        return true;
    }

    /**
     * Opens the kit-change GUI rather than the selector that join opens, and only for players who
     * are already in a game.
     */
    private boolean handleKit(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You must be in a CTF game to change kits!");
            return true;
        }

        KitSelectorGUI.openKitChangeGUI(player, plugin);
        return true;
    }

    private boolean handleChangeTeam(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're not in a CTF game!");
            return true;
        }

        CTFPlayer ctfPlayer = plugin.getGameManager().getCTFPlayer(player.getUniqueId());
        // A null CTFPlayer ends the command without any message, even though isInGame has just
        // returned true.
        if (ctfPlayer == null) return true;

        // Toggles between the two teams. BLUE becomes RED, and any other team value, RED included,
        // becomes BLUE.
        Team newTeam = ctfPlayer.getTeam() == Team.BLUE ? Team.RED : Team.BLUE;
        plugin.getGameManager().changeTeam(player, newTeam);
        return true;
    }

    private boolean handleStats(Player player, String[] args) {
        UUID targetUUID;
        String targetName;

        // With a name argument, the target is resolved through Server.getPlayer, which only finds
        // online players and may match on a name prefix. An offline player cannot be looked up
        // here, even if stats are stored for them.
        if (args.length > 1) {
            Player target = plugin.getServer().getPlayer(args[1]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found!");
                return true;
            }
            targetUUID = target.getUniqueId();
            targetName = target.getName();
        } else {
            targetUUID = player.getUniqueId();
            targetName = player.getName();
        }

        // A null result means the stats manager has no record for that UUID. It is reported as "no
        // CTF stats yet" rather than as a block of zeros.
        StatsManager.PlayerStats stats = plugin.getStatsManager().getStats(targetUUID);
        if (stats == null) {
            player.sendMessage(ChatColor.RED + targetName + " has no CTF stats yet!");
            return true;
        }

        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + targetName + "'s CTF Stats");
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.YELLOW + "Games Played: " + ChatColor.WHITE + stats.getGames());
        player.sendMessage(ChatColor.GREEN + "Wins: " + ChatColor.WHITE + stats.getWins() + ChatColor.GRAY + " | " + ChatColor.RED + "Losses: " + ChatColor.WHITE + stats.getLosses());
        // The win rate is printed with one decimal and a literal percent sign, so 66.666 shows as
        // "66.7%". K/D below uses two decimals, so 1.5 shows as "1.50".
        player.sendMessage(ChatColor.YELLOW + "Win Rate: " + ChatColor.WHITE + String.format("%.1f%%", stats.getWinRate()));
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "Kills: " + ChatColor.WHITE + stats.getKills());
        player.sendMessage(ChatColor.RED + "Deaths: " + ChatColor.WHITE + stats.getDeaths());
        player.sendMessage(ChatColor.YELLOW + "K/D Ratio: " + ChatColor.WHITE + String.format("%.2f", stats.getKDR()));
        player.sendMessage("");
        player.sendMessage(ChatColor.AQUA + "Flag Captures: " + ChatColor.WHITE + stats.getCaptures());
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");

        return true;
    }

    /**
     * The category defaults to kills when omitted and is lower-cased, so "/ctf top KDR" works.
     * Only the four listed names are accepted, and the same string is passed unchanged to
     * getTopPlayers with a limit of 10.
     */
    private boolean handleLeaderboard(Player player, String[] args) {
        String category = "kills";
        if (args.length > 1) {
            category = args[1].toLowerCase();
        }

        if (!category.equals("kills") && !category.equals("captures") &&
            !category.equals("kdr") && !category.equals("wins")) {
            player.sendMessage(ChatColor.RED + "Invalid category! Use: kills, captures, kdr, or wins");
            return true;
        }

        List<StatsManager.PlayerStats> topPlayers = plugin.getStatsManager().getTopPlayers(category, 10);
        if (topPlayers.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No stats available yet!");
            return true;
        }

        // Capitalises only the first letter for the header, so "captures" becomes "Captures" and
        // "kdr" becomes "Kdr". The category is never empty here because it passed the whitelist.
        String categoryName = category.substring(0, 1).toUpperCase() + category.substring(1);
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CTF Leaderboard - " + categoryName);
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");

        // Ranks count from 1 in list order, so entries appear in the order getTopPlayers returned
        // them. Entries 1 to 3 are shown in bold gold and the rest in grey.
        int rank = 1;
        for (StatsManager.PlayerStats stats : topPlayers) {
            String rankColor = rank <= 3 ? ChatColor.GOLD + "" + ChatColor.BOLD : ChatColor.GRAY + "";
            String value;
            // This switch mirrors the whitelist above, so only the four named branches can run.
            // The default branch exists so that value is definitely assigned.
            switch (category) {
                case "kills": value = String.valueOf(stats.getKills()); break;
                case "captures": value = String.valueOf(stats.getCaptures()); break;
                case "kdr": value = String.format("%.2f", stats.getKDR()); break;
                case "wins": value = String.valueOf(stats.getWins()); break;
                default: value = "0";
            }
            player.sendMessage(rankColor + "#" + rank + ChatColor.YELLOW + " " + stats.getName() + ChatColor.GRAY + " - " + ChatColor.WHITE + value);
            rank++;
        }

        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        return true;
    }

    /**
     * Creates a map and then tries to take its bounds from another plugin's wand selection. The
     * name is checked with mapExists first, so a duplicate name is rejected without touching the
     * existing map.
     */
    private boolean handleCreate(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf create <name>");
            return true;
        }

        String mapName = args[1];

        if (plugin.getMapManager().mapExists(mapName)) {
            player.sendMessage(ChatColor.RED + "A map with that name already exists!");
            return true;
        }

        Location pos1 = null, pos2 = null;
        // The other plugin is reached only by name and reflection, so this class compiles without
        // depending on it. getWandManager, hasCompleteSelection, getPos1 and getPos2 are looked up
        // at runtime on the objects' concrete classes.
        if (plugin.getServer().getPluginManager().getPlugin("BKMinigames") != null) {
            // Any failure in this block is swallowed by the catch below, and creation continues
            // without bounds. That covers a missing method, a wrong return type and an exception
            // thrown inside the other plugin.
            try {
                Plugin bkMinigames = plugin.getServer().getPluginManager().getPlugin("BKMinigames");
                if (bkMinigames != null && bkMinigames.isEnabled()) {
                    Object wandManager = bkMinigames.getClass().getMethod("getWandManager").invoke(bkMinigames);
                    Boolean hasComplete = (Boolean) wandManager.getClass().getMethod("hasCompleteSelection", Player.class).invoke(wandManager, player);

                    // hasComplete is unboxed here. Both corners are read only when the selection
                    // is complete, so pos1 and pos2 are set together or not at all, unless one
                    // getter returns null.
                    if (hasComplete) {
                        pos1 = (Location) wandManager.getClass().getMethod("getPos1", Player.class).invoke(wandManager, player);
                        pos2 = (Location) wandManager.getClass().getMethod("getPos2", Player.class).invoke(wandManager, player);
                    }
                }
            } catch (Exception e) {
                // Continue without wand selection
            }
        }

        // The map is created whether or not bounds were found. getMap is then asked for the map
        // under the same name that was just created.
        plugin.getMapManager().createMap(mapName);
        CTFMap map = plugin.getMapManager().getMap(mapName);

        // Only the bounded case saves here. Without a selection, the map is left in whatever state
        // createMap produced.
        if (pos1 != null && pos2 != null) {
            map.setPoints(pos1, pos2);
            plugin.getMapManager().saveMap(map);
            player.sendMessage(ChatColor.GREEN + "Created CTF map: " + ChatColor.GOLD + mapName);
            player.sendMessage(ChatColor.GRAY + "Bounds set from wand selection!");
        } else {
            player.sendMessage(ChatColor.GREEN + "Created CTF map: " + ChatColor.GOLD + mapName);
            player.sendMessage(ChatColor.YELLOW + "Use " + ChatColor.AQUA + "/mg wand" + ChatColor.YELLOW + " to select bounds, then run this command again.");
        }

        // The next steps list the spawn, flag and intermission setters, and each of those handlers
        // saves the map after changing it.
        player.sendMessage(ChatColor.GRAY + "Next steps:");
        player.sendMessage(ChatColor.YELLOW + "  /ctf setspawn " + mapName + " blue");
        player.sendMessage(ChatColor.YELLOW + "  /ctf setspawn " + mapName + " red");
        player.sendMessage(ChatColor.YELLOW + "  /ctf setflag " + mapName + " blue");
        player.sendMessage(ChatColor.YELLOW + "  /ctf setflag " + mapName + " red");
        player.sendMessage(ChatColor.YELLOW + "  /ctf setintermission " + mapName);
        return true;
    }

    /**
     * Existence is checked first, so a mistyped name gets an error instead of a call to deleteMap.
     */
    private boolean handleDelete(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf delete <name>");
            return true;
        }

        String mapName = args[1];
        if (!plugin.getMapManager().mapExists(mapName)) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        plugin.getMapManager().deleteMap(mapName);
        player.sendMessage(ChatColor.GREEN + "Deleted CTF map: " + ChatColor.GOLD + mapName);
        return true;
    }

    private boolean handleList(Player player) {
        Collection<CTFMap> maps = plugin.getMapManager().getAllMaps();

        if (maps.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "No CTF maps exist yet.");
            player.sendMessage(ChatColor.GRAY + "Create one with /ctf create <name>");
            return true;
        }

        // The current map is fetched once before the loop. It may be null, in which case no entry
        // is marked as current.
        CTFMap currentMap = plugin.getMapManager().getCurrentMap();
        player.sendMessage(ChatColor.GOLD + "=== CTF Maps ===");

        for (CTFMap map : maps) {
            String status = map.isConfigured() ? ChatColor.GREEN + "✔ Ready" : ChatColor.RED + "✘ Not Configured";
            // Entries are matched to the current map by exact, case-sensitive name equality rather
            // than by object identity.
            String current = (currentMap != null && currentMap.getName().equals(map.getName())) ? ChatColor.GOLD + " [CURRENT]" : "";
            player.sendMessage(ChatColor.YELLOW + "• " + ChatColor.AQUA + map.getName() + ChatColor.GRAY + " - " + status + current);
        }

        player.sendMessage("");
        // The rotation is printed as the map manager's names joined with ", ". An empty rotation
        // prints the label with nothing after it.
        player.sendMessage(ChatColor.GRAY + "Rotation: " + ChatColor.WHITE + String.join(", ", plugin.getMapManager().getRotation()));
        return true;
    }

    private boolean handleInfo(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf info <name>");
            return true;
        }

        String mapName = args[1];
        CTFMap map = plugin.getMapManager().getMap(mapName);

        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        player.sendMessage(ChatColor.GOLD + "=== CTF Map: " + ChatColor.AQUA + map.getName() + ChatColor.GOLD + " ===");
        player.sendMessage(ChatColor.YELLOW + "Configured: " + (map.isConfigured() ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"));

        // Bounds are printed only if the map has them, for example "X: -50.0 to 50.0, Z: -30.0 to
        // 30.0". Each of the five lines below shows a tick or a cross, depending on whether that
        // location is non-null.
        if (map.hasBounds()) {
            player.sendMessage(ChatColor.YELLOW + "Bounds: " + ChatColor.WHITE + String.format("X: %.1f to %.1f, Z: %.1f to %.1f",
                map.getMinX(), map.getMaxX(), map.getMinZ(), map.getMaxZ()));
        }

        player.sendMessage(ChatColor.YELLOW + "Blue Spawn: " + (map.getBlueSpawn() != null ? ChatColor.GREEN + "✔" : ChatColor.RED + "✘"));
        player.sendMessage(ChatColor.YELLOW + "Red Spawn: " + (map.getRedSpawn() != null ? ChatColor.GREEN + "✔" : ChatColor.RED + "✘"));
        player.sendMessage(ChatColor.YELLOW + "Blue Flag: " + (map.getBlueFlag() != null ? ChatColor.GREEN + "✔" : ChatColor.RED + "✘"));
        player.sendMessage(ChatColor.YELLOW + "Red Flag: " + (map.getRedFlag() != null ? ChatColor.GREEN + "✔" : ChatColor.RED + "✘"));
        player.sendMessage(ChatColor.YELLOW + "Intermission: " + (map.getIntermissionSpawn() != null ? ChatColor.GREEN + "✔" : ChatColor.RED + "✘"));

        return true;
    }

    /**
     * Only maps that pass isConfigured can become current, so this command never selects an
     * incomplete map.
     */
    private boolean handleSetMap(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf setmap <name>");
            return true;
        }

        String mapName = args[1];
        CTFMap map = plugin.getMapManager().getMap(mapName);

        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        if (!map.isConfigured()) {
            player.sendMessage(ChatColor.RED + "That map is not fully configured yet!");
            return true;
        }

        plugin.getMapManager().setCurrentMap(mapName);
        player.sendMessage(ChatColor.GREEN + "Set current map to: " + ChatColor.GOLD + mapName);
        return true;
    }

    private boolean handleSetSpawn(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf setspawn <map> <blue|red>");
            return true;
        }

        String mapName = args[1];
        String teamStr = args[2].toLowerCase();

        // The map is looked up before the team word is checked, so when both are wrong the user
        // sees "Map not found" first.
        CTFMap map = plugin.getMapManager().getMap(mapName);
        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        if (!teamStr.equals("blue") && !teamStr.equals("red")) {
            player.sendMessage(ChatColor.RED + "Team must be 'blue' or 'red'!");
            return true;
        }

        if (teamStr.equals("blue")) {
            // The spawn is the admin's full current location, so the direction they are facing is
            // stored along with the position.
            map.setBlueSpawn(player.getLocation());
            player.sendMessage(ChatColor.BLUE + "Blue team spawn set for " + map.getName() + "!");
        } else {
            map.setRedSpawn(player.getLocation());
            player.sendMessage(ChatColor.RED + "Red team spawn set for " + map.getName() + "!");
        }

        // One save after the branch persists the change for either team. An invalid team word has
        // already returned before anything changed.
        plugin.getMapManager().saveMap(map);
        return true;
    }

    private boolean handleSetFlag(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf setflag <map> <blue|red>");
            return true;
        }

        String mapName = args[1];
        String teamStr = args[2].toLowerCase();

        CTFMap map = plugin.getMapManager().getMap(mapName);
        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        if (!teamStr.equals("blue") && !teamStr.equals("red")) {
            player.sendMessage(ChatColor.RED + "Team must be 'blue' or 'red'!");
            return true;
        }

        if (teamStr.equals("blue")) {
            // As with spawns, the flag is stored at the admin's current location and saved once
            // after the branch.
            map.setBlueFlag(player.getLocation());
            player.sendMessage(ChatColor.BLUE + "Blue team flag set for " + map.getName() + "!");
        } else {
            map.setRedFlag(player.getLocation());
            player.sendMessage(ChatColor.RED + "Red team flag set for " + map.getName() + "!");
        }

        plugin.getMapManager().saveMap(map);
        return true;
    }

    private boolean handleSetIntermission(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf setintermission <map>");
            return true;
        }

        String mapName = args[1];
        CTFMap map = plugin.getMapManager().getMap(mapName);

        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        // The spawn is set and saved before isConfigured is checked. When this is the last setup
        // step, the command therefore prints the completion message and the rotation hint.
        map.setIntermissionSpawn(player.getLocation());
        plugin.getMapManager().saveMap(map);
        player.sendMessage(ChatColor.GREEN + "Intermission spawn set for " + map.getName() + "!");

        if (map.isConfigured()) {
            player.sendMessage(ChatColor.GOLD + "✔ Map is now fully configured!");
            player.sendMessage(ChatColor.GRAY + "Add it to rotation with: " + ChatColor.AQUA + "/ctf addrotation " + mapName);
        }

        return true;
    }

    private boolean handleShowBorder(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        // Starts from the current map and replaces it when a name is given. A given name that does
        // not exist is an error, not a fallback to the current map.
        CTFMap map = plugin.getMapManager().getCurrentMap();
        if (args.length >= 2) {
            String mapName = args[1];
            map = plugin.getMapManager().getMap(mapName);
            if (map == null) {
                player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
                return true;
            }
        }

        // map can only be null here when no name was given and no current map is set.
        if (map == null) {
            player.sendMessage(ChatColor.RED + "No map selected!");
            return true;
        }

        if (!map.hasBounds()) {
            player.sendMessage(ChatColor.RED + "Map has no bounds set!");
            return true;
        }

        // The map manager draws the border itself. The lines below repeat the X and Z extents to
        // one decimal place.
        plugin.getMapManager().showBorder(player, map);
        player.sendMessage(ChatColor.GREEN + "Showing border for: " + ChatColor.GOLD + map.getName());
        player.sendMessage(ChatColor.GRAY + "X: " + String.format("%.1f", map.getMinX()) + " to " + String.format("%.1f", map.getMaxX()));
        player.sendMessage(ChatColor.GRAY + "Z: " + String.format("%.1f", map.getMinZ()) + " to " + String.format("%.1f", map.getMaxZ()));

        return true;
    }

    private boolean handleAddRotation(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf addrotation <map>");
            return true;
        }

        String mapName = args[1];
        CTFMap map = plugin.getMapManager().getMap(mapName);

        if (map == null) {
            player.sendMessage(ChatColor.RED + "Map not found: " + mapName);
            return true;
        }

        // As with setmap, only maps that pass isConfigured are accepted into the rotation.
        if (!map.isConfigured()) {
            player.sendMessage(ChatColor.RED + "Map is not fully configured!");
            return true;
        }

        plugin.getMapManager().addToRotation(mapName);
        player.sendMessage(ChatColor.GREEN + "Added " + ChatColor.GOLD + mapName + ChatColor.GREEN + " to rotation!");
        return true;
    }

    private boolean handleRemoveRotation(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf removerotation <map>");
            return true;
        }

        String mapName = args[1];
        // No map lookup happens here, so the typed name goes straight to removeFromRotation. The
        // success message is sent after that call whatever name was given.
        plugin.getMapManager().removeFromRotation(mapName);
        player.sendMessage(ChatColor.GREEN + "Removed " + ChatColor.GOLD + mapName + ChatColor.GREEN + " from rotation!");
        return true;
    }

    /**
     * Here the team is the first argument and the amount the second, as in "/ctf addpoint red 3",
     * which is the reverse of the map commands' order.
     */
    private boolean handleAddPoint(Player player, String[] args) {
        if (!player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf addpoint <blue|red> <amount>");
            return true;
        }

        String teamStr = args[1].toLowerCase();
        int amount;

        try {
            // parseInt accepts a leading sign, so "-2" passes through to addPoint as a negative
            // amount. Non-numbers and values outside the int range give "Invalid number!".
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid number!");
            return true;
        }

        // The number is parsed before the team is checked, so when both are wrong the number error
        // is reported first.
        if (!teamStr.equals("blue") && !teamStr.equals("red")) {
            player.sendMessage(ChatColor.RED + "Team must be 'blue' or 'red'!");
            return true;
        }

        Team team = teamStr.equals("blue") ? Team.BLUE : Team.RED;
        plugin.getGameManager().addPoint(team, amount);

        String teamColor = teamStr.equals("blue") ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
        player.sendMessage(ChatColor.GREEN + "Added " + amount + " points to " + teamColor + ChatColor.GREEN + " team!");

        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== CTF Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/ctf join" + ChatColor.GRAY + " - Join the CTF game");
        player.sendMessage(ChatColor.YELLOW + "/ctf leave" + ChatColor.GRAY + " - Leave the CTF game");
        player.sendMessage(ChatColor.YELLOW + "/ctf kit" + ChatColor.GRAY + " - Change your kit");
        player.sendMessage(ChatColor.YELLOW + "/ctf changeteam" + ChatColor.GRAY + " - Switch teams");
        player.sendMessage(ChatColor.YELLOW + "/ctf stats [player]" + ChatColor.GRAY + " - View statistics");
        player.sendMessage(ChatColor.YELLOW + "/ctf leaderboard [category]" + ChatColor.GRAY + " - View leaderboards");

        // The admin lines are sent only to senders holding ctf.admin. The player commands above
        // are shown to everyone.
        if (player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "=== Admin Commands ===");
            player.sendMessage(ChatColor.YELLOW + "/ctf create <name>" + ChatColor.GRAY + " - Create a CTF map");
            player.sendMessage(ChatColor.YELLOW + "/ctf delete <name>" + ChatColor.GRAY + " - Delete a map");
            player.sendMessage(ChatColor.YELLOW + "/ctf list" + ChatColor.GRAY + " - List all maps");
            player.sendMessage(ChatColor.YELLOW + "/ctf info <name>" + ChatColor.GRAY + " - View map details");
            player.sendMessage(ChatColor.YELLOW + "/ctf setmap <name>" + ChatColor.GRAY + " - Set current map");
            player.sendMessage(ChatColor.YELLOW + "/ctf setspawn <map> <blue|red>" + ChatColor.GRAY + " - Set team spawn");
            player.sendMessage(ChatColor.YELLOW + "/ctf setflag <map> <blue|red>" + ChatColor.GRAY + " - Set flag location");
            player.sendMessage(ChatColor.YELLOW + "/ctf setintermission <map>" + ChatColor.GRAY + " - Set intermission spawn");
            player.sendMessage(ChatColor.YELLOW + "/ctf addrotation <map>" + ChatColor.GRAY + " - Add to rotation");
            player.sendMessage(ChatColor.YELLOW + "/ctf removerotation <map>" + ChatColor.GRAY + " - Remove from rotation");
            player.sendMessage(ChatColor.GRAY + "Use " + ChatColor.AQUA + "/mg wand" + ChatColor.GRAY + " to select map boundaries");
        }
    }

    /**
     * Suggests values only for the first three argument positions. Every other case returns the
     * empty completions list, which suppresses Bukkit's default of suggesting online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
        // admin subcommands are added. Matching is a case-insensitive prefix test, so an admin
        // typing "se" is offered setmap, setspawn, setflag and setintermission.
        if (args.length == 1) {
            List<String> commands = Arrays.asList("join", "leave", "kit", "changeteam", "stats", "leaderboard", "top");
            if (sender.hasPermission("ctf.admin")) {
                commands = new ArrayList<>(commands);
                commands.addAll(Arrays.asList("create", "delete", "list", "info", "setmap", "setspawn", "setflag", "setintermission", "showborder", "addrotation", "removerotation", "addpoint"));
            }
            return commands.stream().filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 2) {
            String subCmd = args[0].toLowerCase();
            // Leaderboard categories are offered to everyone and are the same four names
            // handleLeaderboard accepts.
            if (subCmd.equals("leaderboard") || subCmd.equals("top")) {
                return Arrays.asList("kills", "captures", "kdr", "wins").stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
            } else if (sender.hasPermission("ctf.admin")) {
                if (subCmd.equals("delete") || subCmd.equals("info") || subCmd.equals("setmap") || subCmd.equals("setspawn") ||
                    subCmd.equals("setflag") || subCmd.equals("setintermission") || subCmd.equals("showborder") ||
                    subCmd.equals("addrotation") || subCmd.equals("removerotation")) {
                    // Map names are read from the map manager on every completion request, so a
                    // newly created map appears at once. Names keep their stored case, while the
                    // matching ignores case.
                    return plugin.getMapManager().getAllMaps().stream().map(CTFMap::getName).filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
                } else if (subCmd.equals("addpoint")) {
                    // For addpoint the team is the second argument. For setspawn and setflag it is
                    // the third, which is handled in the branch below.
                    return Arrays.asList("blue", "red").stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
                }
            }
        } else if (args.length == 3) {
            String subCmd = args[0].toLowerCase();
            if (sender.hasPermission("ctf.admin") && (subCmd.equals("setspawn") || subCmd.equals("setflag"))) {
                return Arrays.asList("blue", "red").stream().filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase())).collect(Collectors.toList());
            }
        }

        return completions;
    }
}
