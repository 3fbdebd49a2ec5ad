package com.garvonix.server;

import android.os.AsyncTask;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanEventsHandler;
import com.garvonix.garvonix.engine.SokobanGameChallange;

public class PublishGameTask extends AsyncTask<SokobanGameChallange, Void, Integer> {

	@Override
	protected Integer doInBackground(SokobanGameChallange... params) {
		try {
			return SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference()).publishScore(params[0]);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer res) {
		if (res == 1) {
			SokobanEventsHandler.checkCompletedAchievement();
		}
	}
}
