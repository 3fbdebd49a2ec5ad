/*
 * Runs a board builder off the UI thread and reports back on it. doInBackground registers the task
 * as the builder's progress listener. Builder calls to onProgress pass through publishProgress
 * into onProgressUpdate. The finished board, null included, reaches onBoardReady in onPostExecute,
 * and AsyncTask's own isCancelled satisfies the listener interface.
 */
package com.garvonix.garvonix.engine;

import android.os.AsyncTask;

public class GenerateBoardTask extends AsyncTask<SokobanBoardBuilder, Integer, SokobanBoard> implements
		SokobanBoardBuilderListener {

	public interface GenerateBoardTaskListener {
		public void onBoardReady(SokobanBoard board);
		public void onProgerssUpdate(int progress, int size);
	}

	private GenerateBoardTaskListener mListener;

	public GenerateBoardTask(GenerateBoardTaskListener listener) {
		mListener = listener;
	}


	@Override
	protected SokobanBoard doInBackground(SokobanBoardBuilder... builders) {
		// Only the first builder passed to execute is used.
		SokobanBoardBuilder builder = builders[0];
		builder.setListener(this);
		SokobanBoard board = builder.generateBoard();
		System.gc();
		return board;
	}

	@Override
	protected void onPostExecute(SokobanBoard board) {
		if (mListener != null) {
			mListener.onBoardReady(board);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener != null) {
			int progress = values[0];
			int size = values[1];
			mListener.onProgerssUpdate(progress, size);
		}
	}

	@Override
	public void onProgress(int progress, int size) {
		publishProgress(progress, size);
	}

}
