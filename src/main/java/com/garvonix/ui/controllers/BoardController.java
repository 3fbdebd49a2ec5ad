/*
 * Hosts the game board view and feeds it levels from the campaign manager. Attaching loads the
 * next level straight away. loadNextGame asks the campaign for its next level, builds that level's
 * board with the builder chosen for it, and passes the game to the base class. blur, unblur and
 * onHeroChange pass through to the board view.
 */
package com.garvonix.ui.controllers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordevia.braingames.GameViewController;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanBoardView;
import com.garvonix.garvonix.engine.SokobanBoardBuilder;
import com.garvonix.garvonix.engine.SokobanBoardBuilderFactory;
import com.garvonix.garvonix.engine.SokobanGame;

public class BoardController  extends GameViewController<SokobanBoardView,SokobanGame> {

	private SokobanGame mCurrentGame;

	public BoardController() {
		super();
	}

	@Override
	public void attach(FrameLayout parent) {
		super.attach(parent);
		loadNextGame();
	}

	@Override
	protected SokobanBoardView createGameView(Context context, ViewGroup parentView) {
		return new SokobanBoardView(context, null);
	}

	public void loadNextGame() {
		mCurrentGame = SharedObjects.getCampaignManager().getNextLevel();
		SokobanBoardBuilder builder = SokobanBoardBuilderFactory.getSokobanBoardBuilder(mCurrentGame);
		// The board is set on the game before setGame, so the game that gets passed on already has
		// its board.
		mCurrentGame.setBoard(builder.generateBoard());
		setGame(mCurrentGame);
	}

	public void blur() {
		mGameView.blur();
	}

	public void unblur() {
		mGameView.unblur();
	}

	public void onHeroChange() {
		// Skipped while no game view exists.
		if(mGameView != null) {
			mGameView.refreshAssets();
		}
	}
}
