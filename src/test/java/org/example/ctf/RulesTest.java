/*
 * End-to-end tests of narrower rules, run through Session like the job tests. They cover map
 * rotation across two games, respawn without a recent death, scoring only by the flag carrier,
 * seeded stats merged with a new game and ranked by kills per death or wins, and the refusals for
 * commands given wrongly or without rights.
 */
package org.example.ctf;

import static org.example.ctf.Session.MAP;
import static org.example.ctf.Session.PLAYERS;
import static org.example.ctf.Session.count;
import static org.example.ctf.Session.has;
import static org.example.ctf.Session.lacks;
import static org.example.ctf.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules, branches and refusals that the jobs rest on.
 */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void eachGameEndMovesToTheNextMapOfTheRotationAndWrapsAround() throws Exception {
        // The second map gets every location at Admin's last position, 20,64,10, where MAP leaves
        // him, and that is enough for it to count as configured.
        String out = run(dir, MAP, "Admin /ctf create second", "Admin /ctf setspawn second blue",
                "Admin /ctf setspawn second red", "Admin /ctf setflag second blue", "Admin /ctf setflag second red",
                "Admin /ctf setintermission second", "Admin /ctf addrotation second", PLAYERS, "wait 960", "wait 960");

        // Each wait of 960 seconds is a 60-second intermission plus a 900-second game. So the two
        // games run on arena then second, and the next map after second wraps round to arena.
        has(out, "Map: arena", "Next map: second", "Map: second", "Next map: arena");
    }

    @Test
    void aRespawnWithoutARecentDeathIsImmediate() throws Exception {
        // Bob has not died, so respawning puts him at the red spawn 35,64,10 within a twentieth of
        // a second, with no countdown.
        String out = run(dir, MAP, PLAYERS, "wait 60", "Bob respawn", "wait 0.05", "Bob show");

        has(out, "[Bob] You have respawned!", "[show Bob] at 35.0 64.0 10.0");
        lacks(out, "Respawning in");
    }

    @Test
    void onlyTheFlagCarrierScoresAtTheirOwnFlagEvenOnAMapWithoutBounds() throws Exception {
        // Without BKMinigames the wand lines fail, and the map has no bounds.
        String out = run(dir, "", null, MAP, PLAYERS, "login Cy", "Cy /ctf join", "Cy click 2", "login Dee", "Dee /ctf join",
                "Dee click 2", "wait 60", "sleep 2.1", "Dee move 37 64 10", "Bob move 3 64 10", "Alice move 3 64 10",
                "Dee move 37 64 11", "wait 1", "Dee show", "Bob move 37 64 10");

        // Cy joins at 1 to 1 and goes to Blue, so Dee joins at 2 to 1 and goes to Red. Dee stands
        // at his own flag before and after Bob takes the blue one, and Alice reaches her empty
        // stand. The sidebar still reads Red 0, and only Bob's arrival at the red flag scores.
        has(out, "[Dee] You joined the Red team", "Bob captured the Blue flag!", "[show Dee] sidebar",
                "Red: 0", "Bob scored for Red team! 1 points");
        assertEquals(1, count(out, "scored for"));
    }

    /**
     * Builds one stats.yml entry keyed by the name-based UUID of "OfflinePlayer:" plus the name,
     * with games set to wins plus losses. The merged totals below show the entry attaching to the
     * player who logs in under that name.
     */
    private static String statsOf(String name, int kills, int deaths, int wins, int losses) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return "  " + id + ":\n    name: " + name + "\n    kills: " + kills + "\n    deaths: " + deaths
                + "\n    captures: 0\n    wins: " + wins + "\n    losses: " + losses + "\n    games: " + (wins + losses)
                + "\n";
    }

    @Test
    void statsAddUpAcrossGamesAndRankByKillsPerDeath() throws Exception {
        Files.createDirectories(dir.resolve("plugins/CTF"));
        Files.writeString(dir.resolve("plugins/CTF/stats.yml"), "players:\n" + statsOf("Alice", 5, 0, 3, 1)
                + statsOf("Bob", 6, 4, 0, 2) + statsOf("Cy", 3, 1, 1, 0));

        // Alice's seeded 5 kills, 3 wins and 1 loss, plus this game's kill and win, give 6 kills,
        // 4 wins in 5 games and 80.0%. With no deaths, her ratio is shown as her kills, 6.00.
        String out = run(dir, MAP, PLAYERS, "wait 60", "Alice kill Bob", "Admin /ctf addpoint blue 1", "wait 900",
                "Alice /ctf stats", "Alice /ctf top kdr", "Alice /ctf top wins");

        // Bob's ratio is 6 kills over 4 seeded deaths plus this one, 1.20. Cy did not play and
        // keeps 3 over 1. By wins the order is Alice 4, Cy 1, Bob 0.
        has(out, "Blue Team Wins!", "Games Played: 5", "Wins: 4 | Losses: 1", "Win Rate: 80.0%", "Kills: 6",
                "Deaths: 0", "K/D Ratio: 6.00", "CTF Leaderboard - Kdr", "#1 Alice - 6.00", "#2 Cy - 3.00",
                "#3 Bob - 1.20", "CTF Leaderboard - Wins", "#1 Alice - 4", "#2 Cy - 1", "#3 Bob - 0");
    }

    @Test
    void commandsRefuseHarmlessMistakes() throws Exception {
        // Zed has made no wand selection, so his map has no bounds.
        String out = run(dir, MAP, "login Zed", "op Zed", "Zed /ctf create nobounds", "login Alice", "Alice /ctf leave", "Alice /ctf kit",
                "Alice /ctf changeteam", "Alice /ctf create x", "Alice /ctf removerotation arena", "Alice /ctf join",
                "Alice click 2", "Alice /ctf join", "Admin /ctf create arena", "Admin /ctf delete",
                "Admin /ctf info nope", "Admin /ctf setmap", "Admin /ctf setspawn arena green",
                "Admin /ctf setflag nope red", "Admin /ctf setintermission", "Admin /ctf showborder nope",
                "Admin /ctf showborder nobounds", "Admin /ctf addrotation nope", "Admin /ctf addpoint red x");

        // The expected messages follow the order of the commands, so each refusal is tied to its
        // own command even where several share one text.
        has(out, "[Alice] You're not in a CTF game!", "[Alice] You must be in a CTF game to change kits!",
                "[Alice] You're not in a CTF game!", "[Alice] You don't have permission!",
                "[Alice] You don't have permission!", "[Alice] You're already in the game!",
                "[Admin] A map with that name already exists!", "[Admin] Usage: /ctf delete <name>",
                "[Admin] Map not found: nope", "[Admin] Usage: /ctf setmap <name>",
                "[Admin] Team must be 'blue' or 'red'!", "[Admin] Map not found: nope",
                "[Admin] Usage: /ctf setintermission <map>", "[Admin] Map not found: nope",
                "[Admin] Map has no bounds set!", "[Admin] Map not found: nope", "[Admin] Invalid number!");
    }
}
