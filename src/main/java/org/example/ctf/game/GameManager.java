/*
 * Runs capture-the-flag rounds for the players it tracks, switching between an intermission and a
 * timed active match that a once-per-second scheduler task drives. Joining saves a player's
 * inventory, armor and location, and leaving restores them. While a player is in play they are
 * kept as a CTFPlayer in activePlayers, which the scoring, kit, scoreboard and stats code all
 * iterate. Flag state is held in paired blue and red fields (base location, drop location,
 * carrier), and a second once-per-second task counts a dropped, uncarried flag back to its base.
 * startGameLoop must be called before the clock or flag countdowns advance, and shutdown restores
 * each online tracked player and cancels both tasks.
 */
package org.example.ctf.game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.CTFMap;
import org.example.ctf.data.CTFPlayer;
import org.example.ctf.data.Team;

public class GameManager {

    /**
     * Gives access to the map manager, listener, stats manager, economy and logger, all of which
     * the game flow calls into.
     */
    private final CTFPlugin plugin;

    // Core game data
    private final Map<UUID, CTFPlayer> activePlayers = new HashMap<>();
    /**
     * Filled by addPlayer and drained by removePlayer, keyed by player UUID, together with
     * savedArmor and savedLocations below.
     */
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();
    private final Map<UUID, Location> savedLocations = new HashMap<>();
    /**
     * Holds the death time in epoch milliseconds, set by handleDeath. A missing entry means the
     * player may respawn at once.
     */
    private final Map<UUID, Long> respawnTimers = new HashMap<>();

    /**
     * INTERMISSION is the starting phase. startGame switches to ACTIVE and endGame switches back.
     */
    private GameState gameState = GameState.INTERMISSION;
    private int blueScore = 0;
    private int redScore = 0;

    /**
     * Counts the seconds since the current phase began. startGame, endGame and the
     * empty-intermission check in startGameLoop reset it to 0.
     */
    private final AtomicInteger gameTime = new AtomicInteger(0);
    /**
     * Kept so that shutdown can cancel the repeating phase task.
     */
    private BukkitTask gameTask;

    // Flag data
    private Location blueFlagLocation;
    /**
     * Together with blueFlagLocation above, these are the home blocks of the flags, read from the
     * map in startGame or set through setBlueFlagLocation and setRedFlagLocation.
     */
    private Location redFlagLocation;
    /**
     * Non-null only while a flag lies on the ground after dropFlag. The public flag-location
     * getters return these in preference to the base locations.
     */
    private Location blueFlagDropLocation;
    private Location redFlagDropLocation;
    /**
     * UUID of the player holding each flag, or null when nobody holds it.
     */
    private UUID blueFlagCarrier;
    private UUID redFlagCarrier;

    /**
     * Seconds since each flag was dropped, advanced by flagReturnTask only while that flag is
     * dropped and uncarried.
     */
    private final AtomicInteger blueFlagDropTime = new AtomicInteger(0);
    private final AtomicInteger redFlagDropTime = new AtomicInteger(0);
    /**
     * Kept so that shutdown can cancel the flag countdown task.
     */
    private BukkitTask flagReturnTask;

    // Constants
    private static final int GAME_DURATION = 900; // 15 minutes
    /**
     * All durations are in seconds, because both repeating tasks run once per second.
     */
    private static final int INTERMISSION_DURATION = 60; // 1 minute
    private static final int FLAG_RETURN_TIME = 30; // 30 seconds
    private static final int RESPAWN_DELAY = 5; // 5 seconds
    /**
     * canJoinTeam compares against this with a strict less-than.
     */
    private static final int MAX_TEAM_DIFFERENCE = 2; // Team balance - max 2 player difference

    /**
     * Only stores the plugin. No task starts until startGameLoop is called.
     */
    public GameManager(CTFPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Schedules the phase loop every 20 ticks (one second at the normal tick rate) starting
     * immediately, then starts the flag countdown task.
     */
    public void startGameLoop() {
        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The counter is incremented before it is checked, so the first run sees 1 and the
                // 60-second intermission ends on the sixtieth run.
                gameTime.incrementAndGet();

                if (gameState == GameState.INTERMISSION) {
                    if (gameTime.get() >= INTERMISSION_DURATION) {
                        // With nobody tracked when the intermission ends, the clock restarts from
                        // 0 instead of staying at 60, so the next start attempt comes one full
                        // minute later.
                        if (activePlayers.isEmpty()) {
                            gameTime.set(0); // Reset for next check
                            return;
                        }
                        // startGame can fall back to INTERMISSION when the map is missing or
                        // incomplete. It has already set gameTime to 0, so the next attempt also
                        // waits a minute.
                        startGame();
                    }
                } else if (gameState == GameState.ACTIVE) {
                    // At 900 seconds endGame switches to INTERMISSION, but this tick is still in
                    // the ACTIVE branch, so the refresh below draws the intermission sidebar.
                    // During intermission this loop does not refresh scoreboards.
                    if (gameTime.get() >= GAME_DURATION) {
                        endGame();
                    }
                    updateScoreboards();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        startFlagReturnTask();
    }

    /**
     * Each second during ACTIVE, advances the countdown of any flag that lies dropped with no
     * carrier. It does nothing during intermission.
     */
    private void startFlagReturnTask() {
        flagReturnTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (gameState != GameState.ACTIVE) return;

                // Example: the counter reads 10, then 20, announcing that the flag returns in 20
                // and then 10 seconds. At 30 the first branch returns the flag. That clears
                // blueFlagDropLocation, so counting stops on the next tick.
                if (blueFlagDropLocation != null && blueFlagCarrier == null) {
                    int time = blueFlagDropTime.incrementAndGet();
                    if (time >= FLAG_RETURN_TIME) {
                        returnFlag(Team.BLUE);
                        Bukkit.broadcastMessage(ChatColor.BLUE + "Blue flag has been returned!");
                    } else if (time % 10 == 0) {
                        Bukkit.broadcastMessage(ChatColor.YELLOW + "Blue flag returns in " + (FLAG_RETURN_TIME - time) + " seconds!");
                    }
                }

                if (redFlagDropLocation != null && redFlagCarrier == null) {
                    int time = redFlagDropTime.incrementAndGet();
                    if (time >= FLAG_RETURN_TIME) {
                        returnFlag(Team.RED);
                        Bukkit.broadcastMessage(ChatColor.RED + "Red flag has been returned!");
                    } else if (time % 10 == 0) {
                        Bukkit.broadcastMessage(ChatColor.YELLOW + "Red flag returns in " + (FLAG_RETURN_TIME - time) + " seconds!");
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * State, clock, scores, player stats and flags are reset before the map is checked, so a
     * failed start still leaves scores at 0 and stats cleared.
     */
    public void startGame() {
        gameState = GameState.ACTIVE;
        gameTime.set(0);
        blueScore = 0;
        redScore = 0;

        // Reset all player stats
        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            ctfPlayer.resetStats();
        }

        // Runs before the new map's flag locations are read, so it places wool at whatever base
        // locations are still stored from the previous map.
        resetFlags();

        CTFMap currentMap = plugin.getMapManager().getCurrentMap();
        // Both failure paths put the phase back to INTERMISSION, and the loop retries after
        // another intermission.
        if (currentMap == null) {
            Bukkit.broadcastMessage(ChatColor.RED + "No CTF map is currently set! Use /ctf setmap <name>");
            gameState = GameState.INTERMISSION;
            return;
        }

        if (!currentMap.isConfigured()) {
            Bukkit.broadcastMessage(ChatColor.RED + "Current map is not fully configured!");
            gameState = GameState.INTERMISSION;
            return;
        }

        // Set flag locations
        blueFlagLocation = currentMap.getBlueFlag();
        // Both base locations are taken from the map, replacing any set through the setters.
        redFlagLocation = currentMap.getRedFlag();

        // Place flags
        if (blueFlagLocation != null) {
            // Base flags are plain wool blocks placed at each base location.
            blueFlagLocation.getBlock().setType(Material.BLUE_WOOL);
        }
        if (redFlagLocation != null) {
            redFlagLocation.getBlock().setType(Material.RED_WOOL);
        }

        // Teleport players and give kits
        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            // Offline players give null and are skipped, so they get neither a teleport nor a kit.
            Player player = Bukkit.getPlayer(ctfPlayer.getUuid());
            if (player != null) {
                Location spawn = ctfPlayer.getTeam() == Team.BLUE ?
                        currentMap.getBlueSpawn() : currentMap.getRedSpawn();

                if (spawn != null) {
                    player.teleport(spawn);
                    // The listener is told right after each teleport by this manager, as it also
                    // is in addPlayer.
                    plugin.getListener().grantTeleportImmunity(player.getUniqueId());
                } else {
                    player.sendMessage(ChatColor.RED + "Warning: Team spawn not set! Use /ctf setspawn <map> <blue|red>");
                }

                // giveKit clears the inventory first, so any items left over from the intermission
                // are replaced, and it then re-adds the team helmet.
                giveKit(player, ctfPlayer.getKit());
                player.sendMessage(ChatColor.GREEN + "The game has started! Capture the enemy flag!");
            }
        }

        Bukkit.broadcastMessage(ChatColor.GOLD + "==============================");
        Bukkit.broadcastMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CTF GAME STARTED!");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "Map: " + currentMap.getName());
        // The text matches GAME_DURATION only while that constant stays at 900 seconds.
        Bukkit.broadcastMessage(ChatColor.YELLOW + "15 minutes on the clock!");
        Bukkit.broadcastMessage(ChatColor.GOLD + "==============================");
    }

    /**
     * Decides the winner on score, announces it, pays the winners, records stats, moves to the
     * next map and sends players to that map's intermission spawn.
     */
    public void endGame() {
        gameState = GameState.INTERMISSION;
        gameTime.set(0);

        Team winner = null;
        // Equal scores leave winner null, which counts as a tie.
        if (blueScore > redScore) winner = Team.BLUE;
        else if (redScore > blueScore) winner = Team.RED;

        Bukkit.broadcastMessage(ChatColor.GOLD + "==============================");
        Bukkit.broadcastMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "GAME OVER!");
        Bukkit.broadcastMessage(ChatColor.BLUE + "Blue Team: " + blueScore + " points");
        Bukkit.broadcastMessage(ChatColor.RED + "Red Team: " + redScore + " points");

        if (winner != null) {
            String teamColor = winner == Team.BLUE ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
            Bukkit.broadcastMessage(teamColor + " Team Wins!");

            // Reward winners
            rewardWinners(winner);
        } else {
            Bukkit.broadcastMessage(ChatColor.YELLOW + "It's a tie!");
        }

        Bukkit.broadcastMessage(ChatColor.GOLD + "==============================");

        // Record stats for all players
        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            // Stats are recorded only for players who are online at the end.
            Player player = Bukkit.getPlayer(ctfPlayer.getUuid());
            if (player != null) {
                // On a tie this compares the player's team against null, so won is false for every
                // player who has a team.
                boolean won = winner == ctfPlayer.getTeam();
                plugin.getStatsManager().recordGameStats(
                        player.getUniqueId(),
                        player.getName(),
                        ctfPlayer.getKills(),
                        ctfPlayer.getDeaths(),
                        ctfPlayer.getCaptures(),
                        won
                );
            }
        }

        // Cycle to next map
        plugin.getMapManager().cycleToNextMap();
        // Read after cycling, so this is the map for the next round, and its intermission spawn is
        // used below.
        CTFMap nextMap = plugin.getMapManager().getCurrentMap();
        if (nextMap != null) {
            Bukkit.broadcastMessage(ChatColor.GOLD + "Next map: " + ChatColor.AQUA + nextMap.getName());
        }

        Location intermissionSpawn = null;
        if (nextMap != null) {
            intermissionSpawn = nextMap.getIntermissionSpawn();
        }

        // Without an intermission spawn on the next map, players are neither teleported nor
        // cleared and keep their match gear until the next startGame.
        if (intermissionSpawn != null) {
            for (CTFPlayer ctfPlayer : activePlayers.values()) {
                Player player = Bukkit.getPlayer(ctfPlayer.getUuid());
                if (player != null) {
                    player.teleport(intermissionSpawn);
                    player.getInventory().clear();
                    // Carriers get an endless glow in captureFlag, so the glow is removed here.
                    player.removePotionEffect(PotionEffectType.GLOWING);
                    player.sendMessage(ChatColor.YELLOW + "Next game starts in 1 minute!");
                }
            }
        }

        // The base locations still belong to the finished map at this point, so resetFlags puts
        // the wool back at those bases.
        resetFlags();
    }

    /**
     * Deposits 250 to each online member of the winning team. It does nothing when the plugin
     * reports no economy.
     */
    private void rewardWinners(Team winningTeam) {
        if (!plugin.hasEconomy()) return;

        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            if (ctfPlayer.getTeam() == winningTeam) {
                Player player = Bukkit.getPlayer(ctfPlayer.getUuid());
                if (player != null) {
                    plugin.getEconomy().depositPlayer(player, 250);
                    player.sendMessage(ChatColor.GREEN + "You earned $250 for winning!");
                }
            }
        }
    }

    /**
     * Balances teams, saves the player's state, registers them and places them according to the
     * phase. It returns true in every case.
     */
    public boolean addPlayer(Player player, Team team, Kit kit) {
        Team originalTeam = team;

        // Auto-balance teams if join would cause imbalance
        if (!canJoinTeam(team, null)) {
            // Try the other team
            team = (team == Team.BLUE) ? Team.RED : Team.BLUE;
        }

        // Save current state
        savedInventories.put(player.getUniqueId(), player.getInventory().getContents());
        // Saved before the inventory is cleared, so that removePlayer can give back the pre-game
        // items, armor and position.
        savedArmor.put(player.getUniqueId(), player.getInventory().getArmorContents());
        savedLocations.put(player.getUniqueId(), player.getLocation().clone());

        // Clear inventory for game
        player.getInventory().clear();

        // Add to active players
        CTFPlayer ctfPlayer = new CTFPlayer(player.getUniqueId(), team, kit);
        // A HashMap put replaces any existing entry for the same UUID.
        activePlayers.put(player.getUniqueId(), ctfPlayer);

        CTFMap currentMap = plugin.getMapManager().getCurrentMap();

        // During intermission the player is only moved and gets no kit, because startGame hands
        // out kits. During a match they spawn with their kit at once.
        if (gameState == GameState.INTERMISSION) {
            Location intermissionSpawn = null;

            if (currentMap != null) {
                intermissionSpawn = currentMap.getIntermissionSpawn();
                plugin.getLogger().info("Map: " + currentMap.getName() + ", Intermission spawn: " +
                        (intermissionSpawn != null ? intermissionSpawn.toString() : "NULL"));
            } else {
                plugin.getLogger().warning("No current map set!");
            }

            if (intermissionSpawn != null) {
                player.teleport(intermissionSpawn);
                plugin.getListener().grantTeleportImmunity(player.getUniqueId());
            } else {
                player.sendMessage(ChatColor.YELLOW + "Intermission spawn not configured for map: " +
                        (currentMap != null ? currentMap.getName() : "NONE"));
                player.sendMessage(ChatColor.GRAY + "Contact an admin to set it with /ctf setintermission <map>");
            }
        } else {
            // Game is active - teleport to team spawn
            Location spawn = null;

            if (currentMap != null) {
                spawn = team == Team.BLUE ? currentMap.getBlueSpawn() : currentMap.getRedSpawn();
            }

            if (spawn != null) {
                player.teleport(spawn);
                plugin.getListener().grantTeleportImmunity(player.getUniqueId());
            } else {
                player.sendMessage(ChatColor.RED + "Warning: Team spawn not configured! Contact an admin.");
            }

            giveKit(player, kit);
        }

        // In intermission this is the player's only gear until startGame. In the active branch
        // giveKit already set the same helmet, because the player is registered by then.
        giveTeamHelmet(player, team);
        // Drawn at once, because the phase loop refreshes sidebars only during ACTIVE.
        updatePlayerScoreboard(player);

        String teamName = team == Team.BLUE ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";

        // Show auto-balance message if applicable
        if (team != originalTeam) {
            // team differs from originalTeam only when canJoinTeam refused the requested team
            // above.
            player.sendMessage(ChatColor.YELLOW + "Note: Teams were auto-balanced.");
        }

        player.sendMessage(ChatColor.GREEN + "You joined the " + teamName + ChatColor.GREEN + " team with " + kit.name() + " kit!");
        return true;
    }

    /**
     * Untracked players are ignored. Removal from activePlayers comes first, so the flag-drop
     * sounds below reach only the remaining players.
     */
    public void removePlayer(Player player) {
        CTFPlayer ctfPlayer = activePlayers.remove(player.getUniqueId());
        if (ctfPlayer == null) return;

        // Drop flag if carrying
        if (blueFlagCarrier != null && blueFlagCarrier.equals(player.getUniqueId())) {
            // A carried flag is dropped where the player currently stands, before they are
            // teleported back.
            dropFlag(player, Team.BLUE);
        }
        if (redFlagCarrier != null && redFlagCarrier.equals(player.getUniqueId())) {
            dropFlag(player, Team.RED);
        }

        // Clear respawn timer
        respawnTimers.remove(player.getUniqueId());

        // Restore original state
        ItemStack[] inv = savedInventories.remove(player.getUniqueId());
        ItemStack[] armor = savedArmor.remove(player.getUniqueId());
        Location savedLoc = savedLocations.remove(player.getUniqueId());

        // Cleared before restoring so that no game items remain alongside the saved contents.
        player.getInventory().clear();

        if (inv != null) {
            player.getInventory().setContents(inv);
        }
        if (armor != null) {
            player.getInventory().setArmorContents(armor);
        }
        if (savedLoc != null) {
            player.teleport(savedLoc);
        }

        // A fresh, empty scoreboard replaces the CTF sidebar.
        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        player.sendMessage(ChatColor.YELLOW + "You left the CTF game!");
    }

    public void giveKit(Player player, Kit kit) {
        player.getInventory().clear();

        // Everyone gets 16 steaks
        player.getInventory().addItem(new ItemStack(Material.COOKED_BEEF, 16));

        // The switch has no default, so any other kit value gets only the beef and the helmet.
        switch (kit) {
            case SWORD:
                ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
                player.getInventory().addItem(sword);

                // Add iron armor with protection 1
                ItemStack chestplate = new ItemStack(Material.IRON_CHESTPLATE);
                chestplate.addEnchantment(Enchantment.PROTECTION, 1);

                ItemStack leggings = new ItemStack(Material.IRON_LEGGINGS);
                leggings.addEnchantment(Enchantment.PROTECTION, 1);

                ItemStack boots = new ItemStack(Material.IRON_BOOTS);
                boots.addEnchantment(Enchantment.PROTECTION, 1);

                player.getInventory().setChestplate(chestplate);
                player.getInventory().setLeggings(leggings);
                player.getInventory().setBoots(boots);
                break;

            case BOW:
                ItemStack bow = new ItemStack(Material.BOW);
                bow.addEnchantment(Enchantment.INFINITY, 1);
                bow.addEnchantment(Enchantment.POWER, 1);

                ItemStack arrow = new ItemStack(Material.ARROW, 1);
                player.getInventory().addItem(bow, arrow);
                break;
        }

        // The helmet is added only for tracked players, because the team comes from their
        // CTFPlayer.
        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        if (ctfPlayer != null) {
            giveTeamHelmet(player, ctfPlayer.getTeam());
        }
    }

    /**
     * Colors a leather helmet and names it after the team. Any team other than BLUE gets the red
     * helmet.
     */
    private void giveTeamHelmet(Player player, Team team) {
        ItemStack helmet = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta meta = (LeatherArmorMeta) helmet.getItemMeta();

        if (team == Team.BLUE) {
            meta.setColor(Color.BLUE);
            meta.setDisplayName(ChatColor.BLUE + "Blue Team");
        } else {
            meta.setColor(Color.RED);
            meta.setDisplayName(ChatColor.RED + "Red Team");
        }

        helmet.setItemMeta(meta);
        player.getInventory().setHelmet(helmet);
    }

    /**
     * Untracked players and players touching their own team's flag are ignored. Neither the phase
     * nor an existing carrier is checked, and the wool blocks are left as they are.
     */
    public void captureFlag(Player player, Team flagTeam) {
        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        if (ctfPlayer == null || ctfPlayer.getTeam() == flagTeam) return;

        if (flagTeam == Team.BLUE) {
            // Setting a carrier and clearing the drop location stops the return countdown, which
            // requires a drop location and no carrier.
            blueFlagCarrier = player.getUniqueId();
            blueFlagDropLocation = null;
            blueFlagDropTime.set(0);
            player.getInventory().addItem(new ItemStack(Material.BLUE_WOOL));
            // Amplifier 0 is level I. The two false flags make the effect non-ambient and hide its
            // particles, and the duration is effectively endless until scoreFlag or dropFlag
            // removes it.
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                    Integer.MAX_VALUE, 0, false, false));
        } else {
            redFlagCarrier = player.getUniqueId();
            redFlagDropLocation = null;
            redFlagDropTime.set(0);
            player.getInventory().addItem(new ItemStack(Material.RED_WOOL));
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                    Integer.MAX_VALUE, 0, false, false));
        }

        String teamColor = flagTeam == Team.BLUE ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
        Bukkit.broadcastMessage(ChatColor.YELLOW + player.getName() + " captured the " +
                teamColor + ChatColor.YELLOW + " flag!");

        for (CTFPlayer cp : activePlayers.values()) {
            Player p = Bukkit.getPlayer(cp.getUuid());
            if (p != null) {
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);

                // Titles use tick timings of 10 to fade in, 40 to stay and 10 to fade out. The
                // carrier's team and the opponents get different wording.
                if (cp.getTeam() == ctfPlayer.getTeam()) {
                    p.sendTitle(ChatColor.GREEN + "FLAG CAPTURED!",
                            ChatColor.YELLOW + player.getName() + " has the flag!", 10, 40, 10);
                } else {
                    p.sendTitle(ChatColor.RED + "FLAG TAKEN!",
                            ChatColor.YELLOW + player.getName() + " has your flag!", 10, 40, 10);
                }
            }
        }
    }

    /**
     * Scores only when the player holds the enemy flag. Otherwise it does nothing.
     */
    public void scoreFlag(Player player) {
        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        if (ctfPlayer == null) return;

        Team playerTeam = ctfPlayer.getTeam();

        if (playerTeam == Team.BLUE && redFlagCarrier != null &&
                redFlagCarrier.equals(player.getUniqueId())) {
            // The carrier is cleared before returnFlag, so the red flag is back at its base with
            // no holder and no drop state.
            blueScore++;
            redFlagCarrier = null;
            // Removes every red wool stack from the inventory, not only the item given in
            // captureFlag.
            player.getInventory().remove(Material.RED_WOOL);
            player.removePotionEffect(PotionEffectType.GLOWING);
            ctfPlayer.addCapture();
            returnFlag(Team.RED);
            Bukkit.broadcastMessage(ChatColor.BLUE + "█ " + player.getName() + " scored for Blue team! " + blueScore + " points █");

            for (CTFPlayer cp : activePlayers.values()) {
                Player p = Bukkit.getPlayer(cp.getUuid());
                if (p != null) {
                    if (cp.getTeam() == Team.BLUE) {
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        p.sendTitle(ChatColor.BLUE + "⚑ SCORED! ⚑",
                                ChatColor.YELLOW + player.getName() + " scored!", 10, 60, 10);
                    } else {
                        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
                        p.sendTitle(ChatColor.RED + "FLAG CAPTURED",
                                ChatColor.GRAY + "Enemy scored", 10, 40, 10);
                    }
                }
            }
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        } else if (playerTeam == Team.RED && blueFlagCarrier != null &&
                blueFlagCarrier.equals(player.getUniqueId())) {
            // Mirrors the blue branch above for a red player carrying the blue flag.
            redScore++;
            blueFlagCarrier = null;
            player.getInventory().remove(Material.BLUE_WOOL);
            player.removePotionEffect(PotionEffectType.GLOWING);
            ctfPlayer.addCapture();
            returnFlag(Team.BLUE);
            Bukkit.broadcastMessage(ChatColor.RED + "█ " + player.getName() + " scored for Red team! " + redScore + " points █");

            for (CTFPlayer cp : activePlayers.values()) {
                Player p = Bukkit.getPlayer(cp.getUuid());
                if (p != null) {
                    if (cp.getTeam() == Team.RED) {
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        p.sendTitle(ChatColor.RED + "⚑ SCORED! ⚑",
                                ChatColor.YELLOW + player.getName() + " scored!", 10, 60, 10);
                    } else {
                        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
                        p.sendTitle(ChatColor.BLUE + "FLAG CAPTURED",
                                ChatColor.GRAY + "Enemy scored", 10, 40, 10);
                    }
                }
            }
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }
    }

    /**
     * The carrier and the player are not checked against each other. The flag is placed as wool at
     * the player's position, which becomes its drop location with the countdown at 0.
     */
    public void dropFlag(Player player, Team flagTeam) {
        if (flagTeam == Team.BLUE) {
            blueFlagDropLocation = player.getLocation();
            // Resetting to 0 gives the full 30-second countdown even if the flag was dropped
            // before.
            blueFlagDropTime.set(0);
            if (blueFlagDropLocation.getBlock() != null) {
                blueFlagDropLocation.getBlock().setType(Material.BLUE_WOOL);
            }
            blueFlagCarrier = null;
            player.getInventory().remove(Material.BLUE_WOOL);
            player.removePotionEffect(PotionEffectType.GLOWING);
        } else {
            redFlagDropLocation = player.getLocation();
            redFlagDropTime.set(0);
            if (redFlagDropLocation.getBlock() != null) {
                redFlagDropLocation.getBlock().setType(Material.RED_WOOL);
            }
            redFlagCarrier = null;
            player.getInventory().remove(Material.RED_WOOL);
            player.removePotionEffect(PotionEffectType.GLOWING);
        }

        String teamColor = flagTeam == Team.BLUE ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
        Bukkit.broadcastMessage(ChatColor.YELLOW + player.getName() + " dropped the " + teamColor + ChatColor.YELLOW + " flag!");

        for (CTFPlayer cp : activePlayers.values()) {
            Player p = Bukkit.getPlayer(cp.getUuid());
            if (p != null) {
                p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.5f);
            }
        }
    }

    /**
     * Called by the countdown task, by scoreFlag for the scored flag, and twice by resetFlags.
     */
    private void returnFlag(Team team) {
        if (team == Team.BLUE) {
            // A return clears the wool at the drop spot and the drop state, and resets the
            // countdown. The wool is set at the base only when a base location is known.
            if (blueFlagDropLocation != null) {
                blueFlagDropLocation.getBlock().setType(Material.AIR);
            }
            blueFlagDropLocation = null;
            blueFlagDropTime.set(0);
            if (blueFlagLocation != null && blueFlagLocation.getBlock() != null) {
                blueFlagLocation.getBlock().setType(Material.BLUE_WOOL);
            }
        } else {
            if (redFlagDropLocation != null) {
                redFlagDropLocation.getBlock().setType(Material.AIR);
            }
            redFlagDropLocation = null;
            redFlagDropTime.set(0);
            if (redFlagLocation != null && redFlagLocation.getBlock() != null) {
                redFlagLocation.getBlock().setType(Material.RED_WOOL);
            }
        }
    }

    private void resetFlags() {
        // Carriers are cleared here, and then both flags are returned: a dropped flag's wool is
        // cleared and both are set at their base locations.
        blueFlagCarrier = null;
        redFlagCarrier = null;
        blueFlagDropTime.set(0);
        redFlagDropTime.set(0);

        returnFlag(Team.BLUE);
        returnFlag(Team.RED);
    }

    /**
     * Rebuilds the sidebar for each online tracked player and is called once per second during a
     * match.
     */
    private void updateScoreboards() {
        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            Player player = Bukkit.getPlayer(ctfPlayer.getUuid());
            if (player != null) {
                updatePlayerScoreboard(player);
            }
        }
    }

    /**
     * Builds a new scoreboard on every call and assigns it to the player, so lines from earlier
     * values, such as an older kill count, never remain.
     */
    private void updatePlayerScoreboard(Player player) {
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("ctf", "dummy",
                ChatColor.GOLD + "" + ChatColor.BOLD + "CAPTURE THE FLAG");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        int score = 0;

        // Sidebar lines are ordered by score, with the highest at the top. score counts up from 0,
        // so the lines written last appear first. Blank lines use one, two and three spaces, and
        // the bottom separator ends in a space, because each entry string names a single line,
        // and an identical string would move an existing line instead of adding one.
        obj.getScore(ChatColor.GRAY + "━━━━━━━━━━━━━━━ ").setScore(score++);

        if (ctfPlayer != null) {
            obj.getScore(ChatColor.AQUA + "Captures: " + ChatColor.WHITE + ctfPlayer.getCaptures()).setScore(score++);
            obj.getScore(ChatColor.GREEN + "Kills: " + ChatColor.WHITE + ctfPlayer.getKills() +
                    ChatColor.GRAY + " Deaths: " + ChatColor.WHITE + ctfPlayer.getDeaths()).setScore(score++);
            obj.getScore(" ").setScore(score++);
            obj.getScore(ChatColor.WHITE + "Kit: " + ChatColor.GRAY + ctfPlayer.getKit().name()).setScore(score++);
            String teamName = ctfPlayer.getTeam() == Team.BLUE ?
                    ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
            obj.getScore(ChatColor.WHITE + "Team: " + teamName).setScore(score++);
        }

        obj.getScore("  ").setScore(score++);
        obj.getScore(ChatColor.RED + "Red: " + ChatColor.WHITE + redScore).setScore(score++);
        obj.getScore(ChatColor.BLUE + "Blue: " + ChatColor.WHITE + blueScore).setScore(score++);
        obj.getScore("   ").setScore(score++);

        if (gameState == GameState.ACTIVE) {
            // Example: gameTime 125 leaves 775 seconds, which shows as 12:55.
            int minutes = (GAME_DURATION - gameTime.get()) / 60;
            int seconds = (GAME_DURATION - gameTime.get()) % 60;
            obj.getScore(ChatColor.WHITE + "Time: " + ChatColor.YELLOW +
                    String.format("%d:%02d", minutes, seconds)).setScore(score++);
        } else {
            obj.getScore(ChatColor.YELLOW + "Intermission").setScore(score++);
        }

        // Written last, this separator gets the highest score and sits at the top of the sidebar.
        obj.getScore(ChatColor.GRAY + "━━━━━━━━━━━━━━━").setScore(score++);

        player.setScoreboard(board);
    }

    /**
     * A tracked victim always gains a death, even with no killer. A kill is counted only when the
     * killer is tracked. Flags are not touched here.
     */
    public void handleDeath(Player victim, Player killer) {
        CTFPlayer victimData = activePlayers.get(victim.getUniqueId());
        if (victimData != null) {
            victimData.addDeath();
        }

        if (killer != null) {
            CTFPlayer killerData = activePlayers.get(killer.getUniqueId());
            if (killerData != null) {
                killerData.addKill();
                killer.playSound(killer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                killer.sendTitle("", ChatColor.RED + "☠ " + ChatColor.GRAY + victim.getName(), 0, 30, 10);
            }
        }

        // Start respawn timer
        respawnTimers.put(victim.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Integer division truncates the elapsed seconds. Example: 4999 ms gives 4 and false, and 5000
     * ms gives 5 and true. A passed timer stays stored until clearRespawnTimer or removePlayer
     * removes it.
     */
    public boolean canRespawn(UUID playerUUID) {
        if (!respawnTimers.containsKey(playerUUID)) return true;

        long deathTime = respawnTimers.get(playerUUID);
        long timeSinceDeath = (System.currentTimeMillis() - deathTime) / 1000;

        return timeSinceDeath >= RESPAWN_DELAY;
    }

    /**
     * Example: 1200 ms after death the elapsed time truncates to 1, so 4 is returned. After 5
     * seconds or more the result is clamped to 0.
     */
    public int getRespawnTimeLeft(UUID playerUUID) {
        if (!respawnTimers.containsKey(playerUUID)) return 0;

        long deathTime = respawnTimers.get(playerUUID);
        long timeSinceDeath = (System.currentTimeMillis() - deathTime) / 1000;
        return Math.max(0, RESPAWN_DELAY - (int)timeSinceDeath);
    }

    public void clearRespawnTimer(UUID playerUUID) {
        respawnTimers.remove(playerUUID);
    }

    /**
     * Counts players per team. Any team other than BLUE is counted as red.
     */
    private boolean canJoinTeam(Team team, UUID switching) {
        int blueCount = 0;
        int redCount = 0;

        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            // A switching player is left out, so they count like a player joining anew.
            if (ctfPlayer.getUuid().equals(switching)) continue;
            if (ctfPlayer.getTeam() == Team.BLUE) blueCount++;
            else redCount++;
        }

        if (team == Team.BLUE) {
            // The check is strict. With 3 blue and 1 red the gap is already 2, so blue is refused.
            return (blueCount - redCount) < MAX_TEAM_DIFFERENCE;
        } else {
            return (redCount - blueCount) < MAX_TEAM_DIFFERENCE;
        }
    }

    // Getters
    public CTFPlayer getCTFPlayer(UUID uuid) {
        return activePlayers.get(uuid);
    }

    public boolean isInGame(UUID uuid) {
        return activePlayers.containsKey(uuid);
    }

    public GameState getGameState() {
        return gameState;
    }

    public Location getBlueFlagLocation() {
        return blueFlagDropLocation != null ? blueFlagDropLocation : blueFlagLocation;
    }

    public Location getRedFlagLocation() {
        return redFlagDropLocation != null ? redFlagDropLocation : redFlagLocation;
    }

    public UUID getBlueFlagCarrier() {
        return blueFlagCarrier;
    }

    public UUID getRedFlagCarrier() {
        return redFlagCarrier;
    }

    /**
     * A tie goes to blue. Example: 2 blue and 2 red gives BLUE, and 3 blue and 2 red gives RED.
     */
    public Team getBalancedTeam() {
        int blueCount = 0;
        int redCount = 0;

        for (CTFPlayer ctfPlayer : activePlayers.values()) {
            if (ctfPlayer.getTeam() == Team.BLUE) blueCount++;
            else redCount++;
        }

        return blueCount <= redCount ? Team.BLUE : Team.RED;
    }

    /**
     * Untracked players are ignored.
     */
    public void changeTeam(Player player, Team newTeam) {
        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        if (ctfPlayer == null) return;

        // The player is left out of the count. Example: with 2 blue and 1 red, a blue player
        // moving to red sees 1 and 1, so the move is allowed.
        if (!canJoinTeam(newTeam, player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Cannot switch teams - that team has too many players!");
            return;
        }

        // Only the team changes here. A carried flag and the current kit stay as they are.
        ctfPlayer.setTeam(newTeam);

        // Only during a match is the player moved to the new team's spawn. During intermission
        // just the helmet and the sidebar change.
        if (gameState == GameState.ACTIVE) {
            CTFMap currentMap = plugin.getMapManager().getCurrentMap();
            Location spawn = null;

            if (currentMap != null) {
                spawn = newTeam == Team.BLUE ? currentMap.getBlueSpawn() : currentMap.getRedSpawn();
            }

            if (spawn != null) {
                player.teleport(spawn);
            }
        }

        giveTeamHelmet(player, newTeam);
        updatePlayerScoreboard(player);

        String teamColor = newTeam == Team.BLUE ? ChatColor.BLUE + "Blue" : ChatColor.RED + "Red";
        player.sendMessage(ChatColor.GREEN + "You switched to " + teamColor + ChatColor.GREEN + " team!");
    }

    /**
     * Untracked players are ignored. Outside a match only the stored kit changes, and startGame
     * hands it out later.
     */
    public void changeKit(Player player, Kit newKit) {
        CTFPlayer ctfPlayer = activePlayers.get(player.getUniqueId());
        if (ctfPlayer == null) return;

        ctfPlayer.setKit(newKit);

        if (gameState == GameState.ACTIVE) {
            // A carrier drops the flag where they stand, as on death, so the trip back to spawn
            // does not carry it home.
            if (player.getUniqueId().equals(blueFlagCarrier)) {
                dropFlag(player, Team.BLUE);
            }
            if (player.getUniqueId().equals(redFlagCarrier)) {
                dropFlag(player, Team.RED);
            }

            CTFMap currentMap = plugin.getMapManager().getCurrentMap();
            Location spawn = null;

            if (currentMap != null) {
                spawn = ctfPlayer.getTeam() == Team.BLUE ? currentMap.getBlueSpawn() : currentMap.getRedSpawn();
            }

            if (spawn != null) {
                player.teleport(spawn);
            }

            // giveKit clears the inventory, so the flag wool already removed by dropFlag and all
            // old kit items are replaced.
            giveKit(player, newKit);
        }

        player.sendMessage(ChatColor.GREEN + "Kit changed to " + newKit.name() + "! You have been respawned.");
    }

    /**
     * Returns the field itself, so changes made by callers alter this manager's players directly.
     */
    public Map<UUID, CTFPlayer> getActivePlayers() {
        return activePlayers;
    }

    /**
     * Clears the flag locations, restores each online tracked player, cancels both tasks and
     * empties the saved data.
     */
    public void shutdown() {
        blueFlagLocation = null;
        redFlagLocation = null;
        blueFlagDropLocation = null;
        redFlagDropLocation = null;

        // The keys are copied first because removePlayer removes entries from activePlayers, which
        // would otherwise break iteration. Offline players keep their entries, and their saved
        // state is dropped by the clears below.
        Set<UUID> toRemove = new HashSet<>(activePlayers.keySet());
        for (UUID uuid : toRemove) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removePlayer(player);
            }
        }

        if (gameTask != null) {
            gameTask.cancel();
            gameTask = null;
        }

        if (flagReturnTask != null) {
            flagReturnTask.cancel();
            flagReturnTask = null;
        }

        respawnTimers.clear();
        savedInventories.clear();
        savedArmor.clear();
        savedLocations.clear();
    }

    /**
     * Adds the points with no bounds, so a negative value lowers a score. Any team other than BLUE
     * adds to red.
     */
    public void addPoint(Team team, int points) {
        if (team == Team.BLUE) {
            blueScore += points;
        } else {
            redScore += points;
        }
    }

    /**
     * Turns the old base block to air, stores a clone of the new location, and places blue wool
     * there when it has a world. Passing null only clears the old block.
     */
    public void setBlueFlagLocation(Location loc) {
        if (blueFlagLocation != null && blueFlagLocation.getBlock() != null) {
            blueFlagLocation.getBlock().setType(Material.AIR);
        }

        // Cloning keeps later changes to the caller's Location from moving the base.
        blueFlagLocation = loc != null ? loc.clone() : null;

        if (loc != null && loc.getBlock() != null && loc.getWorld() != null) {
            loc.getBlock().setType(Material.BLUE_WOOL);
            plugin.getLogger().info("Blue flag placed at: " + loc.getBlockX() + ", " +
                    loc.getBlockY() + ", " + loc.getBlockZ());
        }
    }

    /**
     * Mirrors setBlueFlagLocation for the red base with red wool.
     */
    public void setRedFlagLocation(Location loc) {
        if (redFlagLocation != null && redFlagLocation.getBlock() != null) {
            redFlagLocation.getBlock().setType(Material.AIR);
        }

        redFlagLocation = loc != null ? loc.clone() : null;

        if (loc != null && loc.getBlock() != null && loc.getWorld() != null) {
            loc.getBlock().setType(Material.RED_WOOL);
            plugin.getLogger().info("Red flag placed at: " + loc.getBlockX() + ", " +
                    loc.getBlockY() + ", " + loc.getBlockZ());
        }
    }


    /**
     * Delegates to the map manager, so it reflects any cycling done by endGame.
     */
    public CTFMap getCurrentMap() {
        return plugin.getMapManager().getCurrentMap();
    }
}
