// Stand-in for a server's scoreboard: the one objective the plugin makes, with its entries.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

class StandinScoreboard implements Scoreboard, Objective {
    private String title;
    private DisplaySlot slot;
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        title = displayName;
        return this;
    }

    @Override
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }

    @Override
    public Score getScore(String entry) {
        return score -> scores.put(entry, score);
    }

    /** The sidebar as one line, highest score first; empty when nothing is shown there. */
    String sidebar() {
        if (slot != DisplaySlot.SIDEBAR) return "";
        return title + ": " + scores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).collect(Collectors.joining(" | "));
    }
}
