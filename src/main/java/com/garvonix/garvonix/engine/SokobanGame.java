/*
 * Abstract base for a game mode: holds the current SokobanBoard and the configured box count.
 * Lifecycle, saving, result text and the mode type are left to subclasses. The result getters read
 * live counts from the board, so they need setBoard to have received a board first. The type codes
 * are what getGameType returns, and what the builder factory and the challenge parcel code switch
 * on.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.tordevia.braingames.GameModel;
import com.garvonix.garvonix.GameIntent;
import com.garvonix.garvonix.R;
import com.garvonix.ui.controllers.LoadScreen;

public abstract class SokobanGame extends GameModel {

	public static final int TYPE_TIME_RACE = 1;
	public static final int TYPE_SPRINT = 2;
	public static final int TYPE_TROPHIES = 3;
	public static final int TYPE_LEVELS = 4;
	public static final int TYPE_GEMS = 5;


	private SokobanBoard mSokobanBoard;
	/**
	 * Configured count, used for example to choose the level asset file; getGameTotalBoxCount asks
	 * the board instead.
	 */
	protected int mBoxCount = 0;

	public void setBoard(SokobanBoard sokobanBoard){
		mSokobanBoard = sokobanBoard;
	}

	public SokobanBoard getBoard() {
		return mSokobanBoard;
	}

	public int getBoxCount() {
		return mBoxCount;
	}

	public void setBoxCount(int boxCount) {
		mBoxCount = boxCount;
	}

	/**
	 * A level is over once the board reports a win.
	 */
	public boolean isLevelOver() {
		return mSokobanBoard.isWin();
	}

	public int getGameTotalBoxCount() {
		return mSokobanBoard.getBoxCount();
	}

	public int getGameMoveCount() {
		return mSokobanBoard.getMoveCount();
	}

	public int getGameGoodBoxCount() {
		return mSokobanBoard.getGoodBoxCount();
	}

	public int getGameBackToMenuString() {
		return R.string.game_result_back_to_menu;
	}


	public abstract String getResultContentNote(Resources resources);
	public abstract String getGameTypeForPublish();

	public abstract void startGame();
	public abstract void endGame();
	public abstract void finalizeLevel();

	public abstract boolean isUndoFree();

	public abstract void saveGame(SharedPreferences sp);

	public abstract int getGameType();

	public abstract int getResultTitle();
	public abstract String getSubTitle1(Resources resources);
	public abstract String getSubTitle2(Resources resources);
	public abstract String getSubTitle3(Resources resources);
	public abstract String getExitAlertTitle(Resources resources);
	public abstract String getExitAlertContent(Resources resources);


	public GameIntent<LoadScreen> createLoadLevelIntent() {
		// The load screen intent carries this game object.
		GameIntent<LoadScreen> gameIntent = new GameIntent<LoadScreen>(LoadScreen.class, this);
		return gameIntent;
	}

}
