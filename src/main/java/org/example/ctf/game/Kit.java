/*
 * The three loadouts; KitSelectorGUI maps sword, bow and rabbit-foot icons to them.
 */
package org.example.ctf.game;

public enum Kit {
    SWORD,
    BOW,
    RABBIT
}
