/*
 * Empty base for game state handed to GameViewController and GameView.
 */
package com.tordevia.braingames;

public class GameModel {
    public GameModel() {
    }
}
