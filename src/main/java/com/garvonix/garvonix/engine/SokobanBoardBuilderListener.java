/*
 * Lets a builder report progress and check whether it should stop.
 */
package com.garvonix.garvonix.engine;

public interface SokobanBoardBuilderListener {

	boolean isCancelled();
	void onProgress(int progress, int size);

}
