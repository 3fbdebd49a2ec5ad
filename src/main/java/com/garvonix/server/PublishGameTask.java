/*
 * Publishes the current player's score for a challenge off the main thread; any exception becomes
 * RESULT_ERROR, and only RESULT_OK triggers the achievement check back on the main thread.
 */
package com.garvonix.server;

import android.os.AsyncTask;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanEventsHandler;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.model.SokobanPlayer;

public class PublishGameTask extends AsyncTask<SokobanGameChallange, Void, Integer> {

	@Override
	protected Integer doInBackground(SokobanGameChallange... params) {
		try {
			// Only the first challenge passed to execute is published.
			return SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference()).publishScore(params[0]);
		} catch (Exception e) {
			return SokobanPlayer.RESULT_ERROR;
		}
	}

	@Override
	protected void onPostExecute(Integer res) {
		if (res == SokobanPlayer.RESULT_OK) {
			SokobanEventsHandler.checkCompletedAchievement();
		}
	}
}
