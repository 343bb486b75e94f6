package org.example.ctf.data;

import java.util.UUID;

import org.example.ctf.game.Kit;

/**
 * One player in a game: team, kit and the counters of the current game.
 */
public class CTFPlayer {

    private final UUID uuid;
    private Team team;
    private Kit kit;
    private int kills;
    private int deaths;
    private int captures;

    public CTFPlayer(UUID uuid, Team team, Kit kit) {
        this.uuid = uuid;
        this.team = team;
        this.kit = kit;
    }

    public UUID getUuid() { return uuid; }
    public Team getTeam() { return team; }
    public void setTeam(Team team) { this.team = team; }
    public Kit getKit() { return kit; }
    public void setKit(Kit kit) { this.kit = kit; }

    public int getKills() { return kills; }
    public int getDeaths() { return deaths; }
    public int getCaptures() { return captures; }

    public void addKill() { kills++; }
    public void addDeath() { deaths++; }
    public void addCapture() { captures++; }

    /**
     * Zeroes the counters at a game's start, so each game's stats are recorded on their own.
     */
    public void resetStats() {
        kills = 0;
        deaths = 0;
        captures = 0;
    }
}
