/*
 * Lets the player restore saved progress by typing a save code. The accept button rejects a blank
 * code and otherwise starts a single LoadGameTask. The task fetches the save from the game server
 * in the background and decodes it from Base64. Back on the UI thread, it writes the save into
 * shared preferences only when it holds more campaign stars than the current progress. After a
 * successful load the shared objects are re-initialised and the game activity reloads. Each error
 * path shows a message and clears the task, so another code can be tried.
 */
package com.garvonix.ui.controllers;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.savegame.SharedPreferencesSaveGame;
import com.garvonix.server.GameServer;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.utils.Log;

import java.util.Map;

public class LoadGameScreen extends WindowController {
	
	private static final String TAG = Log.makeTag(LoadGameScreen.class);

	private static final String SCREEN_NAME = "Load Game Window"; 
	
	private View mAcceptButton;
	private EditText mCodeInput;
	private TextView mError;
	private View mCloseButton;
	private LoadGameTask mLoadGame;
	private boolean mPaused;
	
	@Override
	protected View createWindow(FrameLayout layoutContainer, LayoutInflater layoutInflater) {
		ViewGroup view = (ViewGroup)layoutInflater.inflate(R.layout.screen_load_game, layoutContainer, false);
		mCodeInput = (EditText)view.findViewById(R.id.activity_welcome_name_input);
		mCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			    // Any edit hides the previous error, so a stale message never sits beside a
			    // changed code.
			    mError.setVisibility(View.GONE);
			}
		});
		mAcceptButton = view.findViewById(R.id.accept_button);
		AnimationUtils.setupOnClickAnimation(mAcceptButton, 1.2f);
		mAcceptButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = mCodeInput.getText().toString();
				// Blank or whitespace-only codes are stopped here and never reach the server.
				if (code == null || code.trim().isEmpty()) {
					mError.setText("Please insert the Save Code in the input box!");
					mError.setVisibility(View.VISIBLE);
				} else {
					loadGame(code);
				}
			}
		});
		
		mCloseButton = view.findViewById(R.id.close_button);
		AnimationUtils.setupOnClickAnimation(mCloseButton, 1.2f);
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutController layoutController = SharedObjects.getLayoutController();
				layoutController.onBackPressed();
			}
		});
		mError = (TextView)view.findViewById(R.id.activity_welcome_error);
		
		mCodeInput.setEnabled(true);
		mAcceptButton.setEnabled(true);
		
		return view;		
	}
	
	/**
	 * A task already in progress blocks a second one. mLoadGame is cleared only on failure, so
	 * after a successful load further taps start nothing.
	 */
	private void loadGame(String code) {
		if(mLoadGame == null) {
			mLoadGame = new LoadGameTask(code);
			mLoadGame.execute();
		}
	}
	
	@Override
	protected void refreshScreen() {
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}
	
    @Override
    public void onResume() {
		super.onResume();
		mPaused = false;
	}
	
	/**
	 * Runs the server fetch off the UI thread. The resulting bytes are null when the server
	 * returned no data.
	 */
	private class LoadGameTask extends AsyncTask<String, Void, byte[]> {


		private final String mCode;

		public LoadGameTask(String code) {
			mCode = code;
		}

		@Override
		protected void onPreExecute() {
			mError.setVisibility(View.GONE);
			// Shows the loading UI before the background work. Every branch of onPostExecute hides
			// it again.
			SharedPreferencesSaveGame.showLoadGameUI(getActivity());
		}
		
		@Override
		protected byte[] doInBackground(String... params) {
			GameServer gameServer = SharedObjects.getGameServer();
			String data = gameServer.loadGame(mCode);
			byte[] bytes = null;
			if (data != null) {
				// The server reply is Base64 text of the save data, decoded here to raw bytes.
				bytes = Base64.decode(data, Base64.DEFAULT);
				
			}
			return bytes;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			// A null or empty byte array counts as an invalid code.
			if (result != null && result.length > 0) {
				try
				{
					Map<String, Object> dataMap = SharedPreferencesSaveGame.getDataMap(result);
					SharedPreferences sharedPref = SharedObjects.getSharedPreference();
					int campaignTotalStarNow = sharedPref.getInt("CAMPAIGN_TOTAL_STAR", 0);
					// A missing star count (a null unboxed) or a non-Integer value throws here and
					// lands in the catch below as bad data.
					int campaignTotalStarAfter = ((Integer)dataMap.get("CAMPAIGN_TOTAL_STAR")).intValue();
					// Only load a save that has more campaign stars than the current progress
					if (campaignTotalStarAfter <= campaignTotalStarNow) {
						// Equal counts are refused too: with 12 stars now and 12 in the save,
						// nothing is written.
						mError.setText("Seems like current game progress is much better than saved one! Can't load.");
						mError.setVisibility(View.VISIBLE);
						mLoadGame = null;
						SharedPreferencesSaveGame.hideLoadGameUI();
						return;
					}
					Editor edit = sharedPref.edit();
					SharedPreferencesSaveGame.updateSharedPreferences(dataMap,edit);
					// commit writes synchronously, so the values are stored before initStaticClass
					// runs on the next line.
					edit.commit();

					SharedObjects.initStaticClass(SharedObjects.getContext());
				} catch (Exception e) {
					Log.e(TAG, "Error while trying to load the game: " + e);
					e.printStackTrace();
					mError.setText("Oh damn! The Game data is not good :(");
					mError.setVisibility(View.VISIBLE);
					mLoadGame = null;
					SharedPreferencesSaveGame.hideLoadGameUI();
					return;
				}
				SharedPreferencesSaveGame.hideLoadGameUI();
				GameActivity gameActivity = GameContextProvider.GameActivity;
				// Reloading is skipped when no game activity is registered with the provider.
				if (gameActivity != null) {
					gameActivity.reload();
				}
			} else {
				mError.setText("Code is not valid, please try a different one.");
				mError.setVisibility(View.VISIBLE);
				mLoadGame = null;
				SharedPreferencesSaveGame.hideLoadGameUI();
			}
	}
	
	}
}
