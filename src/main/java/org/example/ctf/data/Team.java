/*
 * The two sides a player can be placed on.
 */
package org.example.ctf.data;

public enum Team {
    BLUE,
    RED
}
