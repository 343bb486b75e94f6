package org.example.ctf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.Main;

/**
 * Runs the stand-in server from stubs/ in a test's folder on the lines a person would type, and
 * returns what it printed. A "#hook" line runs the given code at that point of the session.
 */
final class Session {

    /** An admin sets up "arena": wand bounds 0..40 x 0..20, spawns, flags, intermission, rotation. */
    static final String[] MAP = {
        "login Admin 20 64 10", "op Admin", "Admin pos1 0 64 0", "Admin pos2 40 64 20", "Admin /ctf create arena",
        "Admin move 5 64 10", "Admin /ctf setspawn arena blue", "Admin move 35 64 10", "Admin /ctf setspawn arena red",
        "Admin move 2 64 10", "Admin /ctf setflag arena blue", "Admin move 38 64 10", "Admin /ctf setflag arena red",
        "Admin move 20 64 10", "Admin /ctf setintermission arena", "Admin /ctf setmap arena",
        "Admin /ctf addrotation arena",
    };

    /** Alice joins with the Warrior kit (blue), then Bob with the Scout kit (red). */
    static final String[] PLAYERS = {
        "login Alice", "login Bob", "Alice /ctf join", "Alice click 2", "Bob /ctf join", "Bob click 6",
    };

    private Session() {
    }

    /** With BKMinigames, so that the wand gives the map its bounds. */
    static String run(Path dir, Object... lines) throws Exception {
        return run(dir, "--minigames", null, lines);
    }

    /** Lines are strings or arrays of them. */
    static String run(Path dir, String flags, Runnable hook, Object... lines) throws Exception {
        List<String> all = new ArrayList<>();
        for (Object part : lines) {
            all.addAll(part instanceof String[] many ? List.of(many) : List.of((String) part));
        }
        BufferedReader in = new BufferedReader(new StringReader(String.join("\n", all))) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if ("#hook".equals(line)) hook.run();
                return line;
            }
        };
        List<String> args = new ArrayList<>(List.of("--dir", dir.toString()));
        if (!flags.isEmpty()) args.addAll(List.of(flags.split(" ")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Main.run(args.toArray(String[]::new), in, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String out = bytes.toString(StandardCharsets.UTF_8);
        // The server reports a plugin's exceptions this way.
        lacks(out, "SEVERE");
        return out;
    }

    /** A player of the last session, as the server left them. */
    static Player player(String name) {
        return Bukkit.getServer().getPlayer(name);
    }

    /** Each text is printed, after the one before it. */
    static void has(String out, String... texts) {
        int from = 0;
        for (String text : texts) {
            int at = out.indexOf(text, from);
            assertTrue(at >= 0, "missing, or out of order: " + text + "\n" + out);
            from = at + text.length();
        }
    }

    static void lacks(String out, String text) {
        assertTrue(!out.contains(text), "unexpected: " + text + "\n" + out);
    }

    static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }
}
