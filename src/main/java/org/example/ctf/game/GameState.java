/*
 * Phases a match can be in: active play or intermission.
 */
package org.example.ctf.game;

public enum GameState {
    ACTIVE,
    INTERMISSION
}
