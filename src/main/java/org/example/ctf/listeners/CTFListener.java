package org.example.ctf.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.ctf.CTFPlugin;
import org.example.ctf.data.CTFMap;
import org.example.ctf.data.CTFPlayer;
import org.example.ctf.data.Team;
import org.example.ctf.game.GameState;
import org.example.ctf.game.Kit;

/**
 * Primary CTF event listener - handles all game-related event interactions.
 * Manages player boundaries, death/respawn, block protection, and flag interactions.
 */
public class CTFListener implements Listener {

    private final CTFPlugin plugin;
    /**
     * Per-player flag so the leaving warning is sent once per trip outside. It is set back to
     * false on the next in-bounds move and removed on quit.
     */
    private final Map<UUID, Boolean> boundaryWarned = new HashMap<>();
    private final Map<UUID, Long> teleportImmunity = new HashMap<>();
    /**
     * Compared against the System.currentTimeMillis() stamp stored by grantTeleportImmunity.
     */
    private static final long TELEPORT_IMMUNITY_MS = 2000; // 2 seconds

    public CTFListener(CTFPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Grant teleport immunity to a player (prevents boundary checks when teleporting)
     */
    public void grantTeleportImmunity(UUID playerId) {
        teleportImmunity.put(playerId, System.currentTimeMillis());
    }

    // ==================== BOUNDARY AND MOVEMENT ====================

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        CTFPlayer ctfPlayer = plugin.getGameManager().getCTFPlayer(player.getUniqueId());

        if (ctfPlayer == null) return; // Not in game

        // Only enforce boundaries during active game
        if (plugin.getGameManager().getGameState() != GameState.ACTIVE) return;

        Location to = event.getTo();
        if (to == null) return;

        // Check teleport immunity
        UUID playerId = player.getUniqueId();
        // Entries are cleared only here, on the first move after the window has passed. Until then
        // every move within 2000 ms of the grant returns early, skipping bounds checks and flag
        // touches alike.
        if (teleportImmunity.containsKey(playerId)) {
            long immunityTime = teleportImmunity.get(playerId);
            if (System.currentTimeMillis() - immunityTime < TELEPORT_IMMUNITY_MS) {
                return; // Skip boundary enforcement during immunity period
            }
            teleportImmunity.remove(playerId);
        }

        CTFMap currentMap = plugin.getGameManager().getCurrentMap();
        if (currentMap == null) return;

        // Check if player is outside boundaries; a map without bounds has none to enforce
        if (currentMap.hasBounds() && !currentMap.isLocationInBounds(to)) {
            // Only warn once per boundary violation session
            if (!boundaryWarned.getOrDefault(player.getUniqueId(), false)) {
                player.sendMessage(ChatColor.RED + "You are leaving the grid!");
                boundaryWarned.put(player.getUniqueId(), true);
            }

            // Push player back in bounds
            Location pushed = pushToGrid(to, currentMap);
            // Replacing the destination with the clamped point keeps the player inside the map's
            // X/Z box. Y, yaw and pitch are kept, so only horizontal movement is stopped and
            // falling or jumping still works.
            event.setTo(pushed);
            return;
        }

        // Reset boundary warning if back in bounds
        boundaryWarned.put(player.getUniqueId(), false);

        // Rabbit passive: Speed II
        if (ctfPlayer.getKit() == Kit.RABBIT) {
            // 40 ticks is two seconds and amplifier 1 is Speed II. It is re-added on every
            // in-bounds move, so it lapses about two seconds after the last move. Particles and
            // icon flags are off.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1, false, false));
        }

        // Check flag interaction
        Location blueFlag = plugin.getGameManager().getBlueFlagLocation();
        Location redFlag = plugin.getGameManager().getRedFlagLocation();

        // Blue flag interaction
        if (blueFlag != null && to.distance(blueFlag) <= 1.5) {
            if (ctfPlayer.getTeam() == Team.RED && plugin.getGameManager().getBlueFlagCarrier() == null) {
                // Red player captures blue flag
                if (blueFlag.getBlock() != null) {
                    blueFlag.getBlock().setType(Material.AIR);
                }
                plugin.getGameManager().captureFlag(player, Team.BLUE);
            } else if (ctfPlayer.getTeam() == Team.BLUE && plugin.getGameManager().getRedFlagCarrier() != null) {
                // Blue player scores by reaching their own flag while carrying the red flag
                if (plugin.getGameManager().getRedFlagCarrier().equals(player.getUniqueId())) {
                    plugin.getGameManager().scoreFlag(player);
                }
            }
        }

        // Red flag interaction
        if (redFlag != null && to.distance(redFlag) <= 1.5) {
            if (ctfPlayer.getTeam() == Team.BLUE && plugin.getGameManager().getRedFlagCarrier() == null) {
                // Blue player captures red flag
                if (redFlag.getBlock() != null) {
                    redFlag.getBlock().setType(Material.AIR);
                }
                plugin.getGameManager().captureFlag(player, Team.RED);
            } else if (ctfPlayer.getTeam() == Team.RED && plugin.getGameManager().getBlueFlagCarrier() != null) {
                // Red player scores by reaching their own flag while carrying the blue flag
                if (plugin.getGameManager().getBlueFlagCarrier().equals(player.getUniqueId())) {
                    plugin.getGameManager().scoreFlag(player);
                }
            }
        }
    }

    /**
     * Push player back to nearest valid position in grid
     */
    private Location pushToGrid(Location loc, CTFMap map) {
        // X and Z are clamped independently, e.g. bounds X 0..100 with a target X of 103.4 gives
        // 100, while an in-range Z is left unchanged.
        double minX = map.getMinX();
        double maxX = map.getMaxX();
        double minZ = map.getMinZ();
        double maxZ = map.getMaxZ();

        // Clamp position to valid bounds
        double newX = Math.max(minX, Math.min(maxX, loc.getX()));
        double newZ = Math.max(minZ, Math.min(maxZ, loc.getZ()));

        return new Location(loc.getWorld(), newX, loc.getY(), newZ, loc.getYaw(), loc.getPitch());
    }

    // ==================== DEATH AND RESPAWN ====================

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        CTFPlayer ctfPlayer = plugin.getGameManager().getCTFPlayer(player.getUniqueId());

        if (ctfPlayer == null) return; // Not in game

        // Keep items - don't drop anything
        event.setKeepInventory(true);
        event.getDrops().clear();
        event.setKeepLevel(true);
        event.setDroppedExp(0);

        // Get killer for scoring
        Player killer = player.getKiller();
        // getKiller() is null for deaths not caused by a player, so handleDeath can receive null.
        plugin.getGameManager().handleDeath(player, killer);

        // Drop flags if carrying
        if (plugin.getGameManager().getBlueFlagCarrier() != null &&
                plugin.getGameManager().getBlueFlagCarrier().equals(player.getUniqueId())) {
            plugin.getGameManager().dropFlag(player, Team.BLUE);
        }
        if (plugin.getGameManager().getRedFlagCarrier() != null &&
                plugin.getGameManager().getRedFlagCarrier().equals(player.getUniqueId())) {
            plugin.getGameManager().dropFlag(player, Team.RED);
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        CTFPlayer ctfPlayer = plugin.getGameManager().getCTFPlayer(player.getUniqueId());

        if (ctfPlayer == null) return; // Not in game

        // Check if player can respawn yet
        if (!plugin.getGameManager().canRespawn(player.getUniqueId())) {
            // Calculate remaining time
            int timeLeft = plugin.getGameManager().getRespawnTimeLeft(player.getUniqueId());

            // Show countdown
            player.sendMessage(ChatColor.YELLOW + "Respawning in " + timeLeft + " seconds...");

            // Create countdown that checks every second
            new BukkitRunnable() {
                // The task first runs at once (delay 0), then every 20 ticks. With timeLeft 5 the
                // counter goes 5,4,3,2,1 with titles at 3, 2 and 1. The respawn happens on the
                // sixth run, about five seconds later.
                int countdown = timeLeft;
                // A game that ends or starts meanwhile has already placed the player.
                final GameState state = plugin.getGameManager().getGameState();

                @Override
                public void run() {
                    if (!plugin.getGameManager().isInGame(player.getUniqueId())
                            || plugin.getGameManager().getGameState() != state) {
                        // Left the game, or placed by a game end or start: no respawn here
                        this.cancel();
                    } else if (countdown <= 0) {
                        // Respawn
                        performRespawn(player, ctfPlayer);
                        this.cancel();
                    } else {
                        // Show countdown for last 3 seconds
                        if (countdown <= 3) {
                            // No fades and a 20-tick stay, matching the one-second repeat.
                            player.sendTitle(ChatColor.YELLOW + String.valueOf(countdown), "", 0, 20, 0);
                        }
                        countdown--;
                    }
                }
            }.runTaskTimer(plugin, 0L, 20L);

            return;
        }

        // Immediate respawn, a tick later: the server puts the player at the event's respawn
        // location after this handler, which would undo a teleport made here.
        plugin.getServer().getScheduler().runTask(plugin, () -> performRespawn(player, ctfPlayer));
    }

    /**
     * Perform the actual respawn
     */
    private void performRespawn(Player player, CTFPlayer ctfPlayer) {
        // Teleport to the team spawn of the current map, where /ctf setspawn stores it
        CTFMap currentMap = plugin.getGameManager().getCurrentMap();
        Location spawn = currentMap == null ? null : ctfPlayer.getTeam() == Team.BLUE
                ? currentMap.getBlueSpawn()
                : currentMap.getRedSpawn();

        if (spawn != null) {
            // Immunity is granted right after the teleport so the first moves at the spawn are not
            // clamped or taken as flag touches.
            player.teleport(spawn);
            grantTeleportImmunity(player.getUniqueId());
        } else {
            player.sendMessage(ChatColor.RED + "Error: Team spawn not configured! Contact an admin.");
        }

        // Give fresh kit
        plugin.getGameManager().giveKit(player, ctfPlayer.getKit());

        // Clear the respawn timer
        plugin.getGameManager().clearRespawnTimer(player.getUniqueId());

        player.sendMessage(ChatColor.GREEN + "You have respawned!");
    }

    // ==================== BLOCK BREAK/PLACE PROTECTION ====================

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            // Protection applies whenever the player is in the game, in any game state, not only
            // ACTIVE.
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot break blocks in CTF!");
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot place blocks in CTF!");
        }
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot drop items in CTF!");
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            // Pickups are cancelled silently.
            event.setCancelled(true);
        }
    }

    // ==================== PLAYER QUIT ====================

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Carried flags are dropped while the player is still registered, before removePlayer.
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            // Drop flags if carrying
            if (plugin.getGameManager().getBlueFlagCarrier() != null &&
                    plugin.getGameManager().getBlueFlagCarrier().equals(player.getUniqueId())) {
                plugin.getGameManager().dropFlag(player, Team.BLUE);
            }
            if (plugin.getGameManager().getRedFlagCarrier() != null &&
                    plugin.getGameManager().getRedFlagCarrier().equals(player.getUniqueId())) {
                plugin.getGameManager().dropFlag(player, Team.RED);
            }

            plugin.getGameManager().removePlayer(player);
        }

        // Runs for every quitting player, in the game or not.
        boundaryWarned.remove(player.getUniqueId());
    }

    // ==================== PLAYER JOIN ====================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Check if joining in a location that's inside the grid
        Location loc = player.getLocation();
        // This checks the ConfigManager grid (X/Z only, any height, same world), not the current
        // map bounds used on move. It applies to every joining player, admins included.
        if (plugin.getConfigManager().isInCTFGrid(loc)) {
            // Teleport them out
            Location spawn = player.getWorld().getSpawnLocation();
            if (spawn != null) {
                player.teleport(spawn);
            } else {
                player.sendMessage(ChatColor.RED + "Warning: Could not find a safe spawn location!");
            }
            player.sendMessage(ChatColor.YELLOW + "You were moved out of the CTF arena.");
        }
    }

    // ==================== PLAYER INTERACTION ====================

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Prevent non-players from walking into the grid
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            // Holders of ctf.admin are exempt from being pushed out.
            if (player.hasPermission("ctf.admin")) {
                // Admins can be in the grid
                return;
            }

            Location loc = player.getLocation();
            if (plugin.getConfigManager().isInCTFGrid(loc)) {
                player.sendMessage(ChatColor.RED + "You cannot enter the CTF arena without joining!");
                // Push them out
                Location spawn = player.getWorld().getSpawnLocation();
                if (spawn != null) {
                    player.teleport(spawn);
                }
                return;
            }
        }
    }
}
