/*
 * Runs the /ctf chat command and its tab completion. onCommand accepts only players and shows help
 * when no subcommand is given. Otherwise it lowercases the first argument, logs it and dispatches
 * to one private handler, checking the ctf.admin permission first for the setup and scoring
 * subcommands. Setup handlers turn the sender's current location into grid corners, spawns, flags
 * or the intermission point, and write them through the plugin's config manager; flags also go to
 * the game manager. Game handlers hand joining, leaving, kits and team switching to the game
 * manager or the kit GUI, while stats and leaderboard read from the stats manager and format the
 * results as chat lines.
 */
package org.example.ctf.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.CTFPlayer;
import org.example.ctf.data.StatsManager;
import org.example.ctf.data.Team;
import org.example.ctf.gui.KitSelectorGUI;

/**
 * One instance serves both as the command executor and the tab completer, so both paths share the
 * same plugin reference and permission name.
 */
public class CTFCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Every handler reaches the game, config and stats managers through this plugin handle;
     * nothing else is stored here.
     */
    private final CTFPlugin plugin;
    
    public CTFCommand(CTFPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused up front because every handler needs a player's
        // UUID or location, or opens an inventory for them.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so "JOIN" and "join" reach the same
        // case; later arguments are passed on unchanged.
        String subCommand = args[0].toLowerCase();
        
        // Log command usage
        plugin.getLogger().info("Player " + player.getName() + " executed /ctf " + subCommand);
        
        // Aliases share a case by fallthrough: change/changeteam, border/showborder and
        // top/leaderboard. An unknown word falls through to help. Each admin case returns before
        // its handler when the permission check fails.
        switch (subCommand) {
            case "join":
                handleJoin(player);
                break;
                
            case "leave":
                handleLeave(player);
                break;
                
            case "kit":
                handleKit(player);
                break;
                
            case "changeteam":
            case "change":
                handleChangeTeam(player);
                break;
                
            case "point":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handlePoint(player, args);
                break;
                
            case "create":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleCreate(player);
                break;
                
            case "spawn":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleSpawn(player, args);
                break;
                
            case "flag":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleFlag(player, args);
                break;
                
            case "intermission":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleIntermission(player);
                break;
                
            case "showborder":
            case "border":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleShowBorder(player);
                break;
                
            case "addpoint":
                if (!player.hasPermission("ctf.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                handleAddPoint(player, args);
                break;
                
            case "stats":
                handleStats(player, args);
                break;
                
            case "leaderboard":
            case "top":
                handleLeaderboard(player, args);
                break;
                
            default:
                sendHelp(player);
                break;
        }
        
        // Every path returns true, so Bukkit never prints the plugin.yml usage text; each handler
        // reports its own errors in chat.
        return true;
    }
    
    /**
     * No game state is changed here. After the in-game check, the player is only shown the kit
     * selector.
     */
    private void handleJoin(Player player) {
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're already in the game!");
            return;
        }
        
        player.sendMessage(ChatColor.GRAY + "Opening kit selector...");
        KitSelectorGUI.openKitSelector(player, plugin);
    }
    
    /**
     * The check only supplies a message for players who are not in a game; the actual removal is
     * done by the game manager.
     */
    private void handleLeave(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're not in a CTF game!");
            return;
        }
        
        plugin.getGameManager().removePlayer(player);
    }
    
    private void handleKit(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You must be in a CTF game to change kits!");
            return;
        }
        
        KitSelectorGUI.openKitChangeGUI(player, plugin);
    }
    
    private void handleChangeTeam(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You're not in a CTF game!");
            return;
        }
        
        CTFPlayer ctfPlayer = plugin.getGameManager().getCTFPlayer(player.getUniqueId());
        // This guard covers a player who passes isInGame but has no CTFPlayer record; the command
        // then ends with no message.
        if (ctfPlayer == null) return;
        
        // This toggles the team: BLUE becomes RED, and any other value becomes BLUE. For example,
        // a RED player is moved to BLUE.
        Team newTeam = (ctfPlayer.getTeam() == Team.BLUE) ? Team.RED : Team.BLUE;
        plugin.getGameManager().changeTeam(player, newTeam);
    }
    
    /**
     * Stores one of the two grid corners. handleCreate needs both corners, and it reports a false
     * result from createCTFGrid as corners not yet set.
     */
    private void handlePoint(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf point <1|2>");
            return;
        }
        
        int point;
        try {
            // Non-numeric input such as "a" throws and gets the same message as an out-of-range
            // number such as 3.
            point = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Point must be 1 or 2!");
            return;
        }
        
        if (point != 1 && point != 2) {
            player.sendMessage(ChatColor.RED + "Point must be 1 or 2!");
            return;
        }
        
        // The sender's own position becomes the corner, so the admin must stand at the spot before
        // running the command.
        Location loc = player.getLocation();
        plugin.getConfigManager().setPoint(point, loc);
        player.sendMessage(ChatColor.GREEN + "Point " + point + " set to your location!");
    }
    
    private void handleCreate(Player player) {
        if (plugin.getConfigManager().createCTFGrid()) {
            player.sendMessage(ChatColor.GREEN + "CTF grid created successfully!");
        } else {
            player.sendMessage(ChatColor.RED + "You must set both point 1 and point 2 first!");
        }
    }
    
    /**
     * Teams use the same numbering here, in flag and in addpoint: 1 is blue and 2 is red.
     */
    private void handleSpawn(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf spawn <1|2>");
            return;
        }
        
        int team;
        try {
            team = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Team must be 1 (blue) or 2 (red)!");
            return;
        }
        
        if (team != 1 && team != 2) {
            player.sendMessage(ChatColor.RED + "Team must be 1 (blue) or 2 (red)!");
            return;
        }
        
        Location loc = player.getLocation();
        
        // The spawn is rejected unless the config manager's grid contains the sender's location,
        // and nothing is written in that case.
        if (!plugin.getConfigManager().isInCTFGrid(loc)) {
            player.sendMessage(ChatColor.RED + "Spawn must be set within the CTF grid!");
            player.sendMessage(ChatColor.YELLOW + "Use /ctf showborder to see the grid boundaries.");
            return;
        }
        
        if (team == 1) {
            plugin.getConfigManager().setBlueSpawn(loc);
            player.sendMessage(ChatColor.BLUE + "Blue team spawn set!");
        } else {
            plugin.getConfigManager().setRedSpawn(loc);
            player.sendMessage(ChatColor.RED + "Red team spawn set!");
        }
    }
    
    private void handleFlag(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf flag <1|2>");
            return;
        }
        
        int team;
        try {
            team = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Team must be 1 (blue) or 2 (red)!");
            return;
        }
        
        if (team != 1 && team != 2) {
            player.sendMessage(ChatColor.RED + "Team must be 1 (blue) or 2 (red)!");
            return;
        }
        
        Location loc = player.getLocation();
        
        if (!plugin.getConfigManager().isInCTFGrid(loc)) {
            player.sendMessage(ChatColor.RED + "Flag must be set within the CTF grid!");
            player.sendMessage(ChatColor.YELLOW + "Use /ctf showborder to see the grid boundaries.");
            return;
        }
        
        // Flag locations go to the game manager as well as the config manager, whereas spawns and
        // the intermission point only go to the config manager.
        if (team == 1) {
            plugin.getGameManager().setBlueFlagLocation(loc);
            plugin.getConfigManager().setBlueFlag(loc);
            player.sendMessage(ChatColor.BLUE + "Blue team flag set!");
        } else {
            plugin.getGameManager().setRedFlagLocation(loc);
            plugin.getConfigManager().setRedFlag(loc);
            player.sendMessage(ChatColor.RED + "Red team flag set!");
        }
    }
    
    /**
     * This takes no arguments; only the grid check stands between the sender's location and the
     * stored intermission spawn.
     */
    private void handleIntermission(Player player) {
        Location loc = player.getLocation();
        
        if (!plugin.getConfigManager().isInCTFGrid(loc)) {
            player.sendMessage(ChatColor.RED + "Intermission spawn must be set within the CTF grid!");
            player.sendMessage(ChatColor.YELLOW + "Use /ctf showborder to see the grid boundaries.");
            return;
        }
        
        plugin.getConfigManager().setIntermissionSpawn(loc);
        player.sendMessage(ChatColor.GREEN + "Intermission spawn set!");
    }
    
    private void handleShowBorder(Player player) {
        // This guard stops the border from being drawn, and the min/max bounds from being read,
        // before any grid has been created.
        if (!plugin.getConfigManager().isGridCreated()) {
            player.sendMessage(ChatColor.RED + "No CTF grid has been created yet!");
            return;
        }
        
        plugin.getConfigManager().showBorder(player);
        player.sendMessage(ChatColor.GREEN + "Showing CTF border! (Gold blocks mark the boundary)");
        player.sendMessage(ChatColor.YELLOW + "The grid extends infinitely up and down (Y-axis)");
        // Bounds are printed to one decimal place, for example "X: -12.5 to 40.0".
        player.sendMessage(ChatColor.GRAY + "X: " + String.format("%.1f", plugin.getConfigManager().getMinX()) + 
                         " to " + String.format("%.1f", plugin.getConfigManager().getMaxX()));
        player.sendMessage(ChatColor.GRAY + "Z: " + String.format("%.1f", plugin.getConfigManager().getMinZ()) + 
                         " to " + String.format("%.1f", plugin.getConfigManager().getMaxZ()));
    }
    
    /**
     * Needs both a team and an amount. If either one fails to parse, the message is "Invalid
     * numbers!". The amount is passed to addPoint unchanged, zero or negative included.
     */
    private void handleAddPoint(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ctf addpoint <1|2> <amount>");
            return;
        }
        
        int team, amount;
        try {
            team = Integer.parseInt(args[1]);
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid numbers!");
            return;
        }
        
        if (team != 1 && team != 2) {
            player.sendMessage(ChatColor.RED + "Team must be 1 (blue) or 2 (red)!");
            return;
        }
        
        // The number is mapped to a team, so "/ctf addpoint 2 5" adds 5 to RED.
        Team scoreTeam = (team == 1) ? Team.BLUE : Team.RED;
        plugin.getGameManager().addPoint(scoreTeam, amount);
        
        // The team color prefix is followed by GREEN in the message, so text after the team name
        // goes back to green.
        String teamColor = (team == 1) ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
        player.sendMessage(ChatColor.GREEN + "Added " + amount + " points to " + teamColor + ChatColor.GREEN + " team!");
    }
    
    /**
     * A second argument is looked up among online players with getServer().getPlayer. An offline
     * name gives "Player not found!" even if stats exist for it. Without an argument, the sender's
     * own stats are shown.
     */
    private void handleStats(Player player, String[] args) {
        UUID targetUUID;
        String targetName;
        
        if (args.length > 1) {
            Player target = plugin.getServer().getPlayer(args[1]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found!");
                return;
            }
            targetUUID = target.getUniqueId();
            targetName = target.getName();
        } else {
            targetUUID = player.getUniqueId();
            targetName = player.getName();
        }
        
        StatsManager.PlayerStats stats = plugin.getStatsManager().getStats(targetUUID);
        
        // Null means the stats manager holds no record for this UUID, which is reported as no
        // stats yet.
        if (stats == null) {
            player.sendMessage(ChatColor.RED + targetName + " has no CTF stats yet!");
            return;
        }
        
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + targetName + "'s CTF Stats");
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.YELLOW + "Games Played: " + ChatColor.WHITE + stats.getGames());
        player.sendMessage(ChatColor.GREEN + "Wins: " + ChatColor.WHITE + stats.getWins() + ChatColor.GRAY + " | " + ChatColor.RED + "Losses: " + ChatColor.WHITE + stats.getLosses());
        // "%.1f%%" prints one decimal place and a literal percent sign, so 66.666 shows as
        // "66.7%".
        player.sendMessage(ChatColor.YELLOW + "Win Rate: " + ChatColor.WHITE + String.format("%.1f%%", stats.getWinRate()));
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "Kills: " + ChatColor.WHITE + stats.getKills());
        player.sendMessage(ChatColor.RED + "Deaths: " + ChatColor.WHITE + stats.getDeaths());
        // The K/D ratio is shown to two decimals, so 1.3333 shows as "1.33".
        player.sendMessage(ChatColor.YELLOW + "K/D Ratio: " + ChatColor.WHITE + String.format("%.2f", stats.getKDR()));
        player.sendMessage("");
        player.sendMessage(ChatColor.AQUA + "Flag Captures: " + ChatColor.WHITE + stats.getCaptures());
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
    }
    
    private void handleLeaderboard(Player player, String[] args) {
        // With no second argument, the leaderboard falls back to kills.
        String category = "kills";
        
        if (args.length > 1) {
            category = args[1].toLowerCase();
        }
        
        // Only the four names used by the switch below and by tab completion get past this check,
        // so getTopPlayers never receives any other category.
        if (!category.equals("kills") && !category.equals("captures") && 
            !category.equals("kdr") && !category.equals("wins")) {
            player.sendMessage(ChatColor.RED + "Invalid category! Use: kills, captures, kdr, or wins");
            return;
        }
        
        // At most 10 entries are requested. An empty result means no stats recorded for anyone and
        // stops before the header is sent.
        List<StatsManager.PlayerStats> topPlayers = plugin.getStatsManager().getTopPlayers(category, 10);
        
        if (topPlayers.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No stats available yet!");
            return;
        }
        
        // The first letter is capitalised for the title, so "kdr" becomes "Kdr" and "wins" becomes
        // "Wins".
        String categoryName = category.substring(0, 1).toUpperCase() + category.substring(1);
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CTF Leaderboard - " + categoryName);
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
        
        // Ranks count from 1 in the list order returned by getTopPlayers, so that order decides
        // placings; ranks 1 to 3 are shown in bold gold.
        int rank = 1;
        for (StatsManager.PlayerStats stats : topPlayers) {
            String rankColor = rank <= 3 ? ChatColor.GOLD + "" + ChatColor.BOLD : ChatColor.GRAY + "";
            String value;
            switch (category) {
                case "kills": value = String.valueOf(stats.getKills()); break;
                case "captures": value = String.valueOf(stats.getCaptures()); break;
                case "kdr": value = String.format("%.2f", stats.getKDR()); break;
                case "wins": value = String.valueOf(stats.getWins()); break;
                // The default branch satisfies Java's definite-assignment rule for value; the
                // category check above keeps other names out of this loop.
                default: value = "0";
            }
            
            player.sendMessage(rankColor + "#" + rank + ChatColor.YELLOW + " " + stats.getName() + 
                             ChatColor.GRAY + " - " + ChatColor.WHITE + value);
            rank++;
        }
        
        player.sendMessage(ChatColor.GOLD + "═══════════════════════════");
    }
    
    /**
     * The admin section is shown only with ctf.admin, the same permission onCommand checks. The
     * help text does not list the aliases.
     */
    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== CTF Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/ctf join" + ChatColor.GRAY + " - Join the CTF game");
        player.sendMessage(ChatColor.YELLOW + "/ctf leave" + ChatColor.GRAY + " - Leave the CTF game");
        player.sendMessage(ChatColor.YELLOW + "/ctf kit" + ChatColor.GRAY + " - Change your kit");
        player.sendMessage(ChatColor.YELLOW + "/ctf changeteam" + ChatColor.GRAY + " - Switch teams");
        player.sendMessage(ChatColor.YELLOW + "/ctf stats [player]" + ChatColor.GRAY + " - View CTF statistics");
        player.sendMessage(ChatColor.YELLOW + "/ctf leaderboard [category]" + ChatColor.GRAY + " - View top players");
        player.sendMessage(ChatColor.GRAY + "  Categories: kills, captures, kdr, wins");
        
        if (player.hasPermission("ctf.admin")) {
            player.sendMessage(ChatColor.RED + "=== Admin Commands ===");
            player.sendMessage(ChatColor.YELLOW + "/ctf point <1|2>" + ChatColor.GRAY + " - Set grid corner");
            player.sendMessage(ChatColor.YELLOW + "/ctf create" + ChatColor.GRAY + " - Create CTF grid");
            player.sendMessage(ChatColor.YELLOW + "/ctf showborder" + ChatColor.GRAY + " - Show grid border");
            player.sendMessage(ChatColor.YELLOW + "/ctf spawn <1|2>" + ChatColor.GRAY + " - Set team spawn");
            player.sendMessage(ChatColor.YELLOW + "/ctf flag <1|2>" + ChatColor.GRAY + " - Set team flag");
            player.sendMessage(ChatColor.YELLOW + "/ctf intermission" + ChatColor.GRAY + " - Set intermission spawn");
            player.sendMessage(ChatColor.YELLOW + "/ctf addpoint <1|2> <amount>" + ChatColor.GRAY + " - Add points to team");
        }
    }
    
    /**
     * args.length counts the word being typed. For the first word, subcommands are matched by
     * case-insensitive prefix, so "l" offers leave and leaderboard.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList before the admin
            // names are appended; calling addAll on it directly would throw
            // UnsupportedOperationException.
            List<String> commands = Arrays.asList("join", "leave", "kit", "changeteam", "stats", "leaderboard", "top");
            
            if (sender.hasPermission("ctf.admin")) {
                commands = new ArrayList<>(commands);
                commands.addAll(Arrays.asList("point", "create", "spawn", "flag", "intermission", "addpoint", "showborder"));
            }
            
            for (String cmd : commands) {
                if (cmd.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(cmd);
                }
            }
        } else if (args.length == 2) {
            // Category suggestions are offered to everyone, and unlike the first word they are not
            // narrowed by what has already been typed.
            if (args[0].equalsIgnoreCase("leaderboard") || args[0].equalsIgnoreCase("top")) {
                completions.addAll(Arrays.asList("kills", "captures", "kdr", "wins"));
            } else if (sender.hasPermission("ctf.admin")) {
                // Only subcommands whose first argument is a team or point number get "1" and "2";
                // create, intermission and showborder take no arguments and get nothing.
                if (args[0].equalsIgnoreCase("point") || args[0].equalsIgnoreCase("spawn") || 
                    args[0].equalsIgnoreCase("flag") || args[0].equalsIgnoreCase("addpoint")) {
                    completions.add("1");
                    completions.add("2");
                }
            }
        }
        
        // Returning an empty list instead of null suppresses Bukkit's default player-name
        // suggestions, so "/ctf stats " offers no names.
        return completions;
    }
}
