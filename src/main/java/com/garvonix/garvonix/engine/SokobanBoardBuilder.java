/*
 * Board source contract: configure with setGame, optionally setListener, then call generateBoard.
 */
package com.garvonix.garvonix.engine;

public interface SokobanBoardBuilder {

	void setGame(SokobanGame game);
	void setListener(SokobanBoardBuilderListener listener);
	SokobanBoard generateBoard();
}
