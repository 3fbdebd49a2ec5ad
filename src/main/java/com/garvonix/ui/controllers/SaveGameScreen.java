/*
 * Uploads the saved game to the game server and shows the returned code, or a tap-to-retry error
 * on failure. createWindow finds the result views and calls saveGame, which starts a SaveGameTask
 * only when none is held in mSaveTask. The task serializes the shared preferences to Base64 in the
 * background. onPostExecute then either reveals the code views or clears mSaveTask and shows the
 * error, whose click calls saveGame again.
 */
package com.garvonix.ui.controllers;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvonix.savegame.SharedPreferencesSaveGame;
import com.garvonix.server.GameServer;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.utils.Log;

public class SaveGameScreen extends WindowController {
	
	private static final String TAG = Log.makeTag(SaveGameScreen.class);
	
	private static final String SCREEN_NAME = "Save Game Window";
	
	private TextView mError;
	private View mSaveHeader;
	private View mSaveCodeTitle;
	private View mSaveProgress;
	private View mSaveCodeValue;
	private View mSaveFooter;
	
	/**
	 * Non-null while a save runs or after one succeeded, so repeated saveGame calls start nothing;
	 * cleared only on failure so that a retry can run.
	 */
	private SaveGameTask mSaveTask;
	
	@Override
	protected View createWindow(FrameLayout parent, LayoutInflater inflater) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.screen_save_game, parent, false);
		
		mSaveHeader = view.findViewById(R.id.save_header);
		mSaveCodeTitle = view.findViewById(R.id.save_code_title);
		mSaveProgress = view.findViewById(R.id.save_progress);
		mSaveCodeValue = view.findViewById(R.id.save_code_value);
		mSaveFooter = view.findViewById(R.id.save_footer);
		
		mError = (TextView) view.findViewById(R.id.activity_welcome_error);
		
		saveGame();
		
		return view;
	}
	
	public void saveGame() {
		Log.v(TAG, "saveGame()");
		if (mSaveTask == null) {
			mSaveTask = new SaveGameTask();
			mSaveTask.execute();
		}
	}

	@Override
	protected void refreshScreen() {

	}


	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}
	
	private class SaveGameTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Hides an error left by an earlier failed attempt before the retry runs.
			mError.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Base64.DEFAULT wraps long output with line breaks, and these are part of the string
			// sent to the server.
			final String dataEncoded = Base64.encodeToString(SharedPreferencesSaveGame.serializeSavedGame(SharedObjects.getSharedPreference()), Base64.DEFAULT);
			
			final GameServer gameServer = SharedObjects.getGameServer();
			// Returns the save code, or null, which onPostExecute treats as failure.
			final String id = gameServer.saveGame(dataEncoded);
		
			return id;
		}
		
		@Override
		protected void onPostExecute(String id) {
			if (id != null) {
				mSaveHeader.setVisibility(View.VISIBLE);
				mSaveCodeTitle.setVisibility(View.VISIBLE);
				
				mSaveProgress.setVisibility(View.GONE);
				
				mSaveCodeValue.setVisibility(View.VISIBLE);
				((TextView)mSaveCodeValue).setText(id);
				mSaveFooter.setVisibility(View.VISIBLE);
			} else {
				mSaveTask = null;
				
				// INVISIBLE keeps the progress view's space in the layout, unlike the GONE used on
				// success.
				mSaveProgress.setVisibility(View.INVISIBLE);
				
				mError.setVisibility(View.VISIBLE);
				mError.setText("Unable to save game!\nPlease make sure you have internet connection.\n\nClick to try again");
				mError.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveGame();
					}
				});
			}
		}
	}

	
}
