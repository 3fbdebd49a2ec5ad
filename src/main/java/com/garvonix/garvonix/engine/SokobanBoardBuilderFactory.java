/*
 * Chooses a board builder by game type and configures it with the game.
 */
package com.garvonix.garvonix.engine;

public class SokobanBoardBuilderFactory {

	public static SokobanBoardBuilder getSokobanBoardBuilder(SokobanGame game) {
		SokobanBoardBuilder sokobanBoardBuilder = null;
		int gameType = game.getGameType();
		// Time race and sprint seed a generated board from the challenge's current seed, and
		// levels read from disk; any other type returns null before setGame.
		switch (gameType) {
		case SokobanGame.TYPE_TIME_RACE:
		case SokobanGame.TYPE_SPRINT:
			SokobanGameChallange gameChallange = (SokobanGameChallange) game;
			sokobanBoardBuilder = new AutoSokobanBoardBuilder(gameChallange.getCurrentSeed());
			break;
		case SokobanGame.TYPE_LEVELS:
			sokobanBoardBuilder = new DiskSokobanBoardBuilder();
			break;
		default:
			return null;
		}
		sokobanBoardBuilder.setGame(game);
		return sokobanBoardBuilder;
	}

}
