/*
 * End-to-end tests of the capture-the-flag plugin. Each test feeds a script of player, admin,
 * console and clock lines to Session.run. It then checks the printed output in order with has,
 * checks for absence with lacks, or counts occurrences with count. Most scripts start from
 * Session.MAP, which builds the arena 0..40 by 0..20 with the blue spawn and flag at the low X end
 * and the red ones at the high end, and from Session.PLAYERS, which puts Alice on Blue and Bob on
 * Red. Some tests also seed or read files in plugins/CTF, or ask Session.player for a player as
 * the last session left them.
 */
package org.example.ctf;

import static org.example.ctf.Session.MAP;
import static org.example.ctf.Session.PLAYERS;
import static org.example.ctf.Session.count;
import static org.example.ctf.Session.has;
import static org.example.ctf.Session.lacks;
import static org.example.ctf.Session.player;
import static org.example.ctf.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of shared/JOBS.md, started as players and admins start it.
 */
class JobsTest {

    /**
     * JUnit gives each test a new empty folder, so no test sees another's config, maps or stats
     * files; a test that runs two sessions in one folder does so to check what survives a restart.
     */
    @TempDir
    Path dir;

    /** Gives Alice five arrows and a gold block on her head before she joins. */
    private final Runnable equipAlice = () -> {
        // Runs at the #hook line, after Alice has logged in and before she joins, so these items
        // are in her inventory when the plugin takes it over.
        player("Alice").getInventory().addItem(new ItemStack(Material.ARROW, 5));
        player("Alice").getInventory().setHelmet(new ItemStack(Material.GOLD_BLOCK));
    };

    /**
     * Checks what joining took away: her login X of 7, the arrows in the first slot and the gold
     * block in the fourth armour slot, which in Bukkit's armour order is the helmet.
     */
    private static void assertBackAsBefore(Player alice) {
        assertEquals(7.0, alice.getLocation().getX());
        assertEquals(Material.ARROW, alice.getInventory().getContents()[0].getType());
        assertEquals(Material.GOLD_BLOCK, alice.getInventory().getArmorContents()[3].getType());
    }

    @Test
    void enableWritesFilesAndDisableGivesPlayersBackWhatTheyHad() throws Exception {
        // The long form of run passes equipAlice and an empty flag string, so neither Vault nor
        // BKMinigames is present, as the first two expected messages show.
        String out = run(dir, "", equipAlice, MAP, "login Alice 7 64 7", "#hook", "Alice /ctf join", "Alice click 2");

        has(out, "Vault not found! Economy rewards will be disabled.", "BKMinigames not found - running standalone",
                "CTF Plugin has been enabled!", "[Alice] You joined the Blue team", "CTF Plugin has been disabled!");
        // All three data files exist after a single session in which no game was started.
        for (String file : new String[] {"config.yml", "maps.yml", "stats.yml"}) {
            assertTrue(Files.exists(dir.resolve("plugins/CTF/" + file)), file);
        }
        // Alice never leaves; the session ends with the server stopping, so this checks that
        // disabling the plugin gave back her place and items.
        assertBackAsBefore(player("Alice"));
    }

    @Test
    void helpListsAdminCommandsOnlyToAdminsAndRefusesTheConsole() throws Exception {
        // bogus is no subcommand, and the expected output shows it answered with the help text,
        // admin section included.
        String out = run(dir, "login Alice", "login Admin", "op Admin", "Alice /ctf", "Admin /ctf bogus", "console /ctf");

        has(out, "[Alice] /ctf join - Join the CTF game", "[Admin] === Admin Commands ===",
                "[Admin] /ctf create <name> - Create a CTF map",
                "[console] This command can only be used by players!");
        // has proves only presence and order, so the admin header's absence for Alice needs its
        // own check.
        lacks(out, "[Alice] === Admin Commands ===");
    }

    @Test
    void tabCompletesSubcommandsMapsTeamsAndCategories() throws Exception {
        // Each tab line asks for completions of the last word; the quoted empty word asks for all
        // of them at that position.
        String out = run(dir, MAP, "login Alice", "Alice tab /ctf \"\"", "Admin tab /ctf s", "Admin tab /ctf info a",
                "Admin tab /ctf setflag arena \"\"", "Alice tab /ctf top k", "Alice tab /ctf info \"\"");

        // Alice, not an op, gets only the player subcommands and nothing after info. Admin's
        // prefix s is filtered to the subcommands starting with s, player and admin ones together.
        has(out, "[Alice] tab: join, leave, kit, changeteam, stats, leaderboard, top\n",
                "[Admin] tab: stats, setmap, setspawn, setflag, setintermission, showborder\n",
                "[Admin] tab: arena\n", "[Admin] tab: blue, red\n", "[Alice] tab: kills, kdr\n", "[Alice] tab: \n");
    }

    @Test
    void mapSetupIsKeptInMapsYmlAcrossARestart() throws Exception {
        // The short form of run includes BKMinigames, which the wand corners of MAP need to give
        // the map its bounds.
        has(run(dir, (Object) MAP), "[Admin] Bounds set from wand selection!", "[Admin] ✔ Map is now fully configured!");

        // This is a new server on the same folder, so the bounds, the ready state and the current
        // mark can come only from maps.yml.
        String out = run(dir, "login Admin", "op Admin", "Admin /ctf info arena", "Admin /ctf list");

        has(out, "Configured: Yes", "Bounds: X: 0.0 to 40.0, Z: 0.0 to 20.0", "arena - ✔ Ready [CURRENT]");
    }

    @Test
    void mapAdminListsSetsRotatesAndDeletes() throws Exception {
        // spare is created but never given spawns or flags, so setmap and addrotation both refuse
        // it. removerotation and remove find Arena and Spare whatever their case.
        String out = run(dir, MAP, "Admin /ctf create spare", "Admin /ctf setmap spare", "Admin /ctf addrotation spare",
                "Admin /ctf list", "Admin /ctf removerotation Arena", "Admin /ctf remove Spare", "Admin /ctf list");

        // The last list still marks arena as current with an empty rotation, so taking a map out
        // of the rotation does not unset it.
        has(out, "That map is not fully configured yet!", "Map is not fully configured!", "spare - ✘ Not Configured",
                "Rotation: arena", "Removed Arena from rotation!", "Deleted CTF map: Spare",
                "[Admin] • arena - ✔ Ready [CURRENT]\n[Admin] \n[Admin] Rotation: \n");
        // Reading the saved file checks that the deletion and the emptied rotation were written
        // out, not only held in memory.
        String maps = Files.readString(dir.resolve("plugins/CTF/maps.yml"));
        assertTrue(!maps.contains("spare") && maps.contains("rotation: []"), maps);
    }

    @Test
    void showBorderLaysGoldAlongTheBoundsAndPrintsThem() throws Exception {
        // border is accepted for showborder. The checked blocks are two opposite corners, a point
        // on the X 0 edge at Z 13 and one on the Z 20 edge at X 27, all expected gold, while the
        // centre 20,10 stays air, so only the outline is drawn.
        String out = run(dir, MAP, "Admin /ctf border", "block 0 64 0", "block 40 64 20", "block 0 64 13",
                "block 27 64 20", "block 20 64 10");

        has(out, "Showing border for: arena", "X: 0.0 to 40.0", "Z: 0.0 to 20.0", "[block] 0 64 0: GOLD_BLOCK",
                "[block] 40 64 20: GOLD_BLOCK", "[block] 0 64 13: GOLD_BLOCK", "[block] 27 64 20: GOLD_BLOCK",
                "[block] 20 64 10: AIR");
    }

    @Test
    void joinPicksAKitAndTheSmallerTeam() throws Exception {
        // Alice's show runs before the game starts, so she stands at the intermission spawn
        // 20,64,10. Cy joins after wait 60 has started the game, so he goes straight to the blue
        // spawn at 5,64,10.
        String out = run(dir, MAP, PLAYERS, "Alice show", "wait 60", "login Cy", "Cy /ctf join", "Cy click 4", "Cy show");

        // Slot 2 gives SWORD, slot 4 BOW and Bob's slot 6 RABBIT. The team messages show 0 to 0
        // and 1 to 1 going to Blue, and 1 to 0 going to Red.
        has(out, "[Alice] menu \"Choose Your Kit\": 2=DIAMOND_SWORD \"Warrior Kit\", 4=BOW \"Archer Kit\"",
                "[Alice] You joined the Blue team with SWORD kit!", "[Bob] You joined the Red team with RABBIT kit!",
                "[show Alice] at 20.0 64.0 10.0", "[show Alice] armour: LEATHER_HELMET \"Blue Team\"",
                "[show Alice] sidebar: CAPTURE THE FLAG", "Team: Blue | Kit: SWORD",
                "[Cy] You joined the Blue team with BOW kit!", "[show Cy] at 5.0 64.0 10.0",
                "[show Cy] inventory: COOKED_BEEF x16, BOW {infinity=1, power=1}, ARROW");
    }

    @Test
    void kitChangeInARunningGameSendsBackToTheTeamSpawn() throws Exception {
        // Alice carries the red flag: it drops where she stands, and she cannot score with it.
        String out = run(dir, MAP, PLAYERS, "wait 60", "sleep 2.1", "Alice move 37 64 10", "Alice /ctf kit",
                "sleep 0.6", "Alice click 4", "Alice show", "block 37 64 10", "Alice move 3 64 10");

        // Standing at 37,64,10 puts Alice beside the red flag at 38. After the kit change she is
        // back at the blue spawn 5,64,10. The inventory check matches only the start of the
        // printed list.
        has(out, "[Alice] menu \"Change Your Kit\"", "[broadcast] Alice dropped the Red flag!",
                "[Alice] Kit changed to BOW! You have been respawned.", "[show Alice] at 5.0 64.0 10.0",
                "[show Alice] inventory: COOKED_BEEF x16, BOW", "[block] 37 64 10: RED_WOOL");
        lacks(out, "scored for");
    }

    @Test
    void teamChangeSwitchesUnlessTeamsWouldBeTooUneven() throws Exception {
        // The switcher counts like a player joining anew: 0 blue to 2 red is allowed, 0 to 3 is not.
        String out = run(dir, MAP, PLAYERS, "Alice /ctf changeteam", "Alice show", "login Cy", "Cy /ctf join",
                "Cy click 2", "Cy /ctf change");

        // Alice switches before the game has started, and her helmet and sidebar follow the new
        // team at once.
        has(out, "[Alice] You switched to Red team!", "[show Alice] armour: LEATHER_HELMET \"Red Team\"",
                "Team: Red", "[Cy] You joined the Blue team",
                "[Cy] Cannot switch teams - that team has too many players!");
    }

    @Test
    void leaveGivesBackInventoryArmourAndPlaceAndClearsTheSidebar() throws Exception {
        // Here BKMinigames is present and the game is running when Alice leaves, so the leave
        // command, not the shutdown, has to restore her.
        String out = run(dir, "--minigames", equipAlice, MAP, "login Alice 7 64 7", "#hook", "Alice /ctf join",
                "Alice click 2", "wait 60", "Alice /ctf leave", "Alice show");

        // The empty sidebar line shows the CTF board was taken off her.
        has(out, "[Alice] You left the CTF game!", "[show Alice] sidebar: \n");
        assertBackAsBefore(player("Alice"));
    }

    @Test
    void gameStartsAfterIntermissionAndEndsAfterFifteenMinutes() throws Exception {
        // A list after wait 59 must print before CTF GAME STARTED, which pins the start to the
        // sixtieth second. The following 899 and 1 put the end at exactly 900 seconds of play.
        String out = run(dir, MAP, PLAYERS, "wait 59", "Admin /ctf list", "wait 1", "wait 899", "Admin /ctf list",
                "wait 1", "Alice show");

        has(out, "Rotation: arena", "CTF GAME STARTED!", "Map: arena", "Rotation: arena", "GAME OVER!",
                "Blue Team: 0 points", "Red Team: 0 points", "It's a tie!", "Next map: arena",
                "[Alice] Next game starts in 1 minute!", "[show Alice] at 20.0 64.0 10.0", "[show Alice] inventory: \n");
        // Alice and Bob each get an entry with games 1, so the text occurs twice.
        assertEquals(2, count(Files.readString(dir.resolve("plugins/CTF/stats.yml")), "games: 1"));
    }

    @Test
    void gameWaitsWhileNoMapIsSetOrTheMapIsNotConfigured() throws Exception {
        // The same four lines serve both sessions; with no map set, the broadcast comes twice over
        // the 120 seconds of waiting.
        String[] join = {"login Alice", "Alice /ctf join", "Alice click 2", "wait 120"};
        String out = run(dir, (Object) join);
        assertEquals(2, count(out, "[broadcast] No CTF map is currently set! Use /ctf setmap <name>"));

        // A map entry with no locations, listed only in the rotation, is seeded before the second
        // start. The broadcast shows it is taken as the current map.
        Files.writeString(dir.resolve("plugins/CTF/maps.yml"), "maps:\n  half: {}\nrotation:\n- half\n");
        out = run(dir, (Object) join);
        assertEquals(2, count(out, "[broadcast] Current map is not fully configured!"));
        lacks(out, "CTF GAME STARTED!");
    }

    @Test
    void anEnemyAtTheFlagTakesItAndScoresAtTheirOwn() throws Exception {
        // Bob, on Red, reaches 3,64,10 beside the blue flag at 2 and takes it. At 37,64,10, beside
        // his own flag, he scores, and the blue wool goes back onto its stand.
        String out = run(dir, MAP, PLAYERS, "wait 60", "sleep 2.1", "Bob move 3 64 10", "block 2 64 10", "Bob show",
                "Bob move 37 64 10", "block 2 64 10", "wait 1", "Bob show");

        // While carrying he holds blue wool and glows on top of the Scout's speed. After scoring,
        // the wool and the glow are gone, and his sidebar shows one point and one capture.
        has(out, "[broadcast] Bob captured the Blue flag!", "[Alice] title: FLAG TAKEN! / Bob has your flag!",
                "[block] 2 64 10: AIR", "[show Bob] inventory: COOKED_BEEF x16, BLUE_WOOL",
                "[show Bob] effects: speed 1 (40 ticks) glowing 0", "Bob scored for Red team! 1 points",
                "[block] 2 64 10: BLUE_WOOL", "[show Bob] inventory: COOKED_BEEF x16\n",
                "[show Bob] effects: speed 1 (40 ticks)\n", "Red: 1", "Captures: 1");
    }

    @Test
    void aDroppedFlagCanBeRetakenAndReturnsAfterThirtySeconds() throws Exception {
        // Bob carries the flag to 10,64,12 and is killed there, so it drops as wool. After his
        // countdown he takes it from the ground, carries it to 15,64,15 and logs out, which drops
        // it again.
        String out = run(dir, MAP, PLAYERS, "wait 60", "sleep 2.1", "Bob move 3 64 10", "Bob move 10 64 12",
                "Alice kill Bob", "block 10 64 12", "Bob respawn", "wait 6", "sleep 2.1", "Bob move 10 64 12",
                "block 10 64 12", "Bob move 15 64 15", "Bob logout", "block 15 64 15", "wait 29", "block 2 64 10",
                "wait 1", "block 2 64 10", "block 15 64 15");

        // The return timer runs from the second drop. By wait 29 the stand is still empty and both
        // the 20 and 10 second warnings have come. The extra second makes 30, when the flag
        // returns and the dropped wool is cleared.
        has(out, "[broadcast] Bob dropped the Blue flag!", "[block] 10 64 12: BLUE_WOOL",
                "[broadcast] Bob captured the Blue flag!", "[block] 10 64 12: AIR",
                "[broadcast] Bob dropped the Blue flag!", "[block] 15 64 15: BLUE_WOOL",
                "[broadcast] Blue flag returns in 20 seconds!", "[broadcast] Blue flag returns in 10 seconds!",
                "[block] 2 64 10: AIR", "[broadcast] Blue flag has been returned!", "[block] 2 64 10: BLUE_WOOL",
                "[block] 15 64 15: AIR");
    }

    @Test
    void deathKeepsTheInventoryAndAnEarlyRespawnWaitsForTheCountdown() throws Exception {
        // Bob asks to respawn at once, before his 5-second countdown ends.
        String out = run(dir, MAP, PLAYERS, "wait 60", "Alice kill Bob", "Bob respawn", "Bob show", "wait 6",
                "Bob show", "wait 1", "Alice show");

        // He first appears at 0.5,64,0.5, not at his team spawn, with his items kept and titles
        // counting down. Only after wait 6 does he stand at the red spawn 35,64,10 with his team
        // helmet. Kills 1 Deaths 0 is Alice's sidebar.
        has(out, "[server] Bob was killed by Alice, 0 items dropped", "[Bob] Respawning in 5 seconds...",
                "[show Bob] at 0.5 64.0 0.5", "[show Bob] inventory: COOKED_BEEF x16", "[Bob] title: 3 / ",
                "[Bob] title: 1 / ", "[Bob] You have respawned!", "[show Bob] at 35.0 64.0 10.0",
                "[show Bob] armour: LEATHER_HELMET \"Red Team\"", "Kills: 1 Deaths: 0");
    }

    @Test
    void aStepOutsideTheBoundsIsPushedBackWithOneWarningAndTheScoutGetsSpeed() throws Exception {
        // Both moves leave the bounds 0..40 by 0..20. The second, to 60,64,30, ends at 40,64,20,
        // so each axis is clamped on its own.
        String out = run(dir, MAP, PLAYERS, "wait 60", "sleep 2.1", "Alice move 50 64 10", "Alice move 60 64 30",
                "Alice show", "Bob move 30 64 10", "Bob show");

        assertEquals(1, count(out, "[Alice] You are leaving the grid!"));
        // Bob's move stays inside the bounds and shows the Scout's speed for 40 ticks, two seconds
        // at 20 ticks a second. Alice, on the Warrior kit, has no effects.
        has(out, "[show Alice] at 40.0 64.0 20.0", "[show Alice] effects: \n", "[show Bob] effects: speed 1 (40 ticks)");
    }

    @Test
    void playersInTheGameCannotBreakPlaceDropOrPickUp() throws Exception {
        // Alice has joined but the game has not started, and she is still refused; Cy, who never
        // joined, places normally.
        String out = run(dir, MAP, PLAYERS, "login Cy", "Alice break 1 1 1", "Alice place 1 1 1", "Alice drop",
                "Alice pickup", "Cy place 1 1 1");

        has(out, "[Alice] You cannot break blocks in CTF!", "[server] Alice break: cancelled",
                "[Alice] You cannot place blocks in CTF!", "[server] Alice place: cancelled",
                "[Alice] You cannot drop items in CTF!", "[server] Alice drop: cancelled",
                "[server] Alice pickup: cancelled", "[server] Cy place: done");
    }

    @Test
    void theArenaGridMovesOutWhoLogsInThereAndPushesOutIntruders() throws Exception {
        // The grid of 100..120 on X and Z is seeded in config.yml before the first start and is
        // apart from any map.
        Files.createDirectories(dir.resolve("plugins/CTF"));
        Files.writeString(dir.resolve("plugins/CTF/config.yml"), "grid:\n"
                + "  point1: {world: world, x: 100.0, y: 64.0, z: 100.0}\n"
                + "  point2: {world: world, x: 120.0, y: 64.0, z: 120.0}\n");
        // Cy logs in inside the grid, Dee walks into it, and Admin, made an op, walks to Z 120,
        // which lies on the inclusive edge.
        String out = run(dir, "login Cy 110 64 110", "login Dee", "Dee move 105 64 105", "Dee interact",
                "login Admin", "op Admin", "Admin move 110 64 120", "Admin interact");

        has(out, "[Cy] You were moved out of the CTF arena.", "[Dee] You cannot enter the CTF arena without joining!");
        // Cy and Dee both end at X 0.5, while Admin keeps X 110 where he walked.
        assertEquals(0.5, player("Cy").getLocation().getX());
        assertEquals(0.5, player("Dee").getLocation().getX());
        assertEquals(110.0, player("Admin").getLocation().getX());
    }

    @Test
    void addPointChangesATeamsScore() throws Exception {
        // The sidebar shows the added points after one more second.
        String out = run(dir, MAP, PLAYERS, "wait 60", "Admin /ctf addpoint blue 3", "wait 1", "Alice show");

        has(out, "[Admin] Added 3 points to Blue team!", "Blue: 3");
    }

    @Test
    void statsShowTotalsFromStatsYmlAfterARestart() throws Exception {
        // The first session plays a full game in which Alice kills Bob and nobody scores. The
        // second starts on the same folder, so the totals come only from stats.yml.
        run(dir, MAP, PLAYERS, "wait 60", "Alice kill Bob", "wait 900");

        String out = run(dir, "login Bob", "login Alice", "Bob /ctf stats Alice", "Bob /ctf stats", "login Cy",
                "Cy /ctf stats", "Cy /ctf stats Nobody");

        // The tied game shows as a loss for Alice, with a 0.0% win rate. Her K/D of 1.00 comes
        // from 1 kill and 0 deaths, and Bob's 0.00 from no kills and 1 death. Cy never played, and
        // Nobody never logged in.
        has(out, "[Bob] Alice's CTF Stats", "Games Played: 1", "Wins: 0 | Losses: 1", "Win Rate: 0.0%", "Kills: 1",
                "Deaths: 0", "K/D Ratio: 1.00", "[Bob] Bob's CTF Stats", "Deaths: 1", "K/D Ratio: 0.00",
                "[Cy] Cy has no CTF stats yet!", "[Cy] Player not found!");
    }

    @Test
    void leaderboardShowsTheTopTenAndRefusesAWrongCategory() throws Exception {
        // Twelve entries, P1 to P12, each with as many kills as its number. i plus 10 runs from 11
        // to 22, always two digits, which keeps the last UUID group at twelve characters.
        StringBuilder stats = new StringBuilder("players:\n");
        for (int i = 1; i <= 12; i++) {
            stats.append("  00000000-0000-0000-0000-0000000000").append(i + 10).append(":\n    name: P").append(i)
                    .append("\n    kills: ").append(i).append("\n    games: 1\n");
        }
        Files.createDirectories(dir.resolve("plugins/CTF"));
        Files.writeString(dir.resolve("plugins/CTF/stats.yml"), stats);

        // top without a category ranks by kills, and deaths is not one of the accepted categories.
        String out = run(dir, "login Bob", "Bob /ctf top", "Bob /ctf leaderboard deaths");

        has(out, "CTF Leaderboard - Kills", "#1 P12 - 12", "#2 P11 - 11", "#10 P3 - 3",
                "[Bob] Invalid category! Use: kills, captures, kdr, or wins");
        // Only ten ranks are shown, so P2 and P1 fall off the list.
        lacks(out, "#11");
    }

    @Test
    void winnersArePaidWithAVaultEconomy() throws Exception {
        // One red point before the 900-second game ends makes Red the winner, so only Bob is paid.
        String out = run(dir, "--vault --minigames", null, MAP, PLAYERS, "wait 60", "Admin /ctf addpoint red 1",
                "wait 900");

        // The deposit is Bob's first, so his balance equals the 250 paid.
        has(out, "[CTF] Vault economy hooked successfully!", "Red Team Wins!",
                "[Vault] Deposit of 250.0 to Bob, balance 250.0", "[Bob] You earned $250 for winning!");
        lacks(out, "to Alice");
    }

    @Test
    void theGameRegistersWithTheHubAndUnregistersOnStop() throws Exception {
        // A session with no input lines still starts and stops the server, which is all the
        // register and unregister messages need.
        String out = run(dir);

        has(out, "[BKMinigames] registerMinigame ctf, Capture The Flag, Team-based flag capture game, 4-20 players",
                "[CTF] Successfully registered with BKMinigames hub!", "[BKMinigames] unregisterMinigame ctf",
                "[CTF] Unregistered from BKMinigames hub");
    }
}
