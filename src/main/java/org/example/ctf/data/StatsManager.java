/*
 * Keeps per-player capture-the-flag totals in a YAML file, stats.yml, in the plugin's data folder,
 * with each player stored under players.<uuid>. The constructor loads the file once into an
 * in-memory configuration. recordGameStats adds one game's numbers to that copy and writes the
 * whole file back straight away, while getStats and getTopPlayers read only from memory.
 * getTopPlayers builds PlayerStats snapshots through getStats, sorts them from highest to lowest
 * in the chosen category and trims the list.
 */
package org.example.ctf.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.example.ctf.CTFPlugin;

public class StatsManager {

    private final CTFPlugin plugin;
    private final File statsFile;
    /**
     * In-memory copy of stats.yml that every read and write uses; loadStats assigns it only from
     * the constructor, so changes made to the file on disk afterwards are not seen.
     */
    private FileConfiguration statsConfig;

    public StatsManager(CTFPlugin plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        loadStats();
    }

    private void loadStats() {
        if (!statsFile.exists()) {
            try {
                // If creating the file fails, the error is logged and loading still goes ahead.
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create stats.yml!");
                e.printStackTrace();
            }
        }
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }

    private void saveStats() {
        try {
            // Writes the entire configuration, so every recorded game rewrites the whole file.
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save stats.yml!");
            e.printStackTrace();
        }
    }

    /**
     * Adds one game to the stored totals: kills, deaths and captures are added as given, games
     * goes up by one, and exactly one of wins or losses goes up by one. Nothing checks the sign,
     * so negative arguments lower the totals.
     */
    public void recordGameStats(UUID playerUUID, String playerName, int kills, int deaths, int captures, boolean won) {
        String path = "players." + playerUUID.toString();

        // Get existing stats or create new
        if (!statsConfig.contains(path)) {
            // Seeds all seven keys for a first-time player so the file holds a complete entry;
            // getInt already returns 0 for a missing key.
            statsConfig.set(path + ".name", playerName);
            statsConfig.set(path + ".kills", 0);
            statsConfig.set(path + ".deaths", 0);
            statsConfig.set(path + ".captures", 0);
            statsConfig.set(path + ".wins", 0);
            statsConfig.set(path + ".losses", 0);
            statsConfig.set(path + ".games", 0);
        }

        // Update stats
        statsConfig.set(path + ".name", playerName); // Update name in case it changed
        // Read-add-write on the memory copy: with 10 stored kills and kills = 3, the stored value
        // becomes 13.
        statsConfig.set(path + ".kills", statsConfig.getInt(path + ".kills") + kills);
        statsConfig.set(path + ".deaths", statsConfig.getInt(path + ".deaths") + deaths);
        statsConfig.set(path + ".captures", statsConfig.getInt(path + ".captures") + captures);
        statsConfig.set(path + ".games", statsConfig.getInt(path + ".games") + 1);

        if (won) {
            statsConfig.set(path + ".wins", statsConfig.getInt(path + ".wins") + 1);
        } else {
            statsConfig.set(path + ".losses", statsConfig.getInt(path + ".losses") + 1);
        }

        // Every call writes to disk.
        saveStats();
    }

    /**
     * Returns null only when the player's path is absent; if the path exists but lacks keys, the
     * counts come back as 0 and the name as null.
     */
    public PlayerStats getStats(UUID playerUUID) {
        String path = "players." + playerUUID.toString();

        if (!statsConfig.contains(path)) {
            return null;
        }

        String name = statsConfig.getString(path + ".name");
        int kills = statsConfig.getInt(path + ".kills");
        int deaths = statsConfig.getInt(path + ".deaths");
        int captures = statsConfig.getInt(path + ".captures");
        int wins = statsConfig.getInt(path + ".wins");
        int losses = statsConfig.getInt(path + ".losses");
        int games = statsConfig.getInt(path + ".games");

        return new PlayerStats(playerUUID, name, kills, deaths, captures, wins, losses, games);
    }

    /**
     * The category is lowercased, so "KDR" also works, and an unknown category falls back to
     * kills. List.sort is stable, so ties keep the file's key order. A limit of 0 returns an empty
     * list, and a negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<PlayerStats> getTopPlayers(String category, int limit) {
        List<PlayerStats> allStats = new ArrayList<>();

        // Without this guard, getConfigurationSection below would return null when no player has
        // been recorded yet.
        if (!statsConfig.contains("players")) {
            return allStats;
        }

        // Load all players
        for (String uuidStr : statsConfig.getConfigurationSection("players").getKeys(false)) {
            try {
                // Keys that do not parse as UUIDs throw here and are skipped silently.
                UUID uuid = UUID.fromString(uuidStr);
                PlayerStats stats = getStats(uuid);
                if (stats != null) {
                    allStats.add(stats);
                }
            } catch (IllegalArgumentException e) {
                // Invalid UUID, skip
            }
        }

        // Sort based on category
        switch (category.toLowerCase()) {
            case "kills":
                allStats.sort((a, b) -> Integer.compare(b.getKills(), a.getKills()));
                break;
            case "captures":
                allStats.sort((a, b) -> Integer.compare(b.getCaptures(), a.getCaptures()));
                break;
            case "kdr":
                // A player with 5 kills and 0 deaths has a KDR of 5.0 and ties with one who has 10
                // kills and 2 deaths.
                allStats.sort((a, b) -> Double.compare(b.getKDR(), a.getKDR()));
                break;
            case "wins":
                allStats.sort((a, b) -> Integer.compare(b.getWins(), a.getWins()));
                break;
            default:
                allStats.sort((a, b) -> Integer.compare(b.getKills(), a.getKills()));
        }

        // Limit results
        return allStats.stream().limit(limit).collect(Collectors.toList());
    }

    // Inner class to represent player statistics
    public static class PlayerStats {
        /**
         * Immutable snapshot of one player's totals when they were read; later recordGameStats
         * calls do not change it.
         */
        private final UUID uuid;
        private final String name;
        private final int kills;
        private final int deaths;
        private final int captures;
        private final int wins;
        private final int losses;
        private final int games;

        public PlayerStats(UUID uuid, String name, int kills, int deaths, int captures, int wins, int losses, int games) {
            this.uuid = uuid;
            this.name = name;
            this.kills = kills;
            this.deaths = deaths;
            this.captures = captures;
            this.wins = wins;
            this.losses = losses;
            this.games = games;
        }

        public UUID getUuid() { return uuid; }
        public String getName() { return name; }
        public int getKills() { return kills; }
        public int getDeaths() { return deaths; }
        public int getCaptures() { return captures; }
        public int getWins() { return wins; }
        public int getLosses() { return losses; }
        public int getGames() { return games; }

        /**
         * With zero deaths it returns the kill count instead of dividing by zero; 7 kills and 2
         * deaths give 3.5.
         */
        public double getKDR() {
            if (deaths == 0) return kills;
            return (double) kills / deaths;
        }

        /**
         * A percentage from 0 to 100: 3 wins in 4 games gives 75.0, and zero games gives 0.0.
         */
        public double getWinRate() {
            if (games == 0) return 0.0;
            return (double) wins / games * 100.0;
        }
    }
}
