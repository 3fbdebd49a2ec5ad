/*
 * Runs the screen where a new player types a name, then creates and names that player without
 * blocking the UI thread. The user submits with the keyboard or the confirm button, and both paths
 * go through submitName. It trims the text and rejects an empty name on the spot. Otherwise it
 * starts SetPlayerNameTask, which builds the player from shared preferences in the background and
 * then finishes with RESULT_OK, or re-enables the form on failure. Back press reports
 * RESULT_CANCELED, and analytics events mark creation, each submit and the outcome.
 */
package com.garvonix.garvonix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevia.braingames.GameAnalytics;
import com.tordevia.braingames.GameApplication;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanPlayerFactory;

public class RegisterNewUserActivity extends MessageBoxActivity {

	private EditText mNameInput;
	private TextView mButton;
	private TextView mError;

	private static final String EVENT_NAME = "Register New Player";
	private static final String SCREEN_NAME = "RegisterNewUserActivity";

	GameAnalytics mAnalytics;
	private boolean mScreenViewSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the inherited onCreate runs, so these views already exist while
		// it executes.
		this.setContentView(R.layout.activity_welcome_box);
		super.onCreate(savedInstanceState);
		mAnalytics = GameApplication.GameAnalytics;

        /////////////////////////////////////////////////////////
        ////////////// Name ////////////////////////////////////
        ///////////////////////////////////////////////////////

        String playername = SokobanPlayer.getSavedName();
        // A name saved earlier is pre-filled, so returning to this screen keeps what was typed.
        this.mNameInput = (EditText) findViewById(R.id.activity_welcome_name_input);
        if(playername != null)
            mNameInput.setText(playername);

        // With no target location there is no spot to anchor the input to, so the text is centred
        // instead.
        if (mTargetLocation == null){
            this.mNameInput.setGravity(Gravity.CENTER);
        }

        this.mNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The arrow appears only when there is a target to point at and the field is
				// empty, for example after the user deletes every character.
				if (mTargetLocation != null && s.toString().isEmpty()) {
					RegisterNewUserActivity.this.showArrow();
				} else {
					RegisterNewUserActivity.this.hideArrow();
				}
				// Hide error on change
				RegisterNewUserActivity.this.mError.setVisibility(View.INVISIBLE);
			}
		});

        this.mNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, Done, or a hardware Enter key-down all count as submit, and event is
                // null for the IME actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
							&& event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				) {
                    // don't submit shift + enter
                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        RegisterNewUserActivity.this.submitName();
                        handled = true;
                    }
                }
                // Returning true consumes the action so the keyboard does not also apply its
                // default behaviour.
                return handled;
            }
        });

		this.mButton = (TextView) findViewById(R.id.activity_welcome_confirm);
		this.mButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RegisterNewUserActivity.this.submitName();
			}});

		this.mError = (TextView) findViewById(R.id.activity_welcome_error);

		// Create event
		mAnalytics.sendEvent(RegisterNewUserActivity.SCREEN_NAME, RegisterNewUserActivity.EVENT_NAME, "Create");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Position the name input once the window has focus
		if (hasFocus) {
			// Positioning waits for window focus and the input is made visible only afterwards, so
			// it never shows at the wrong place.
			Resources resources = this.getResources();

			if (this.mTargetLocation != null) {
				// Set position on top of the target on the avatar box
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mNameInput.getLayoutParams();
				// The target's x coordinate plus 14dp converted to pixels: at density 2.0 a target
				// x of 100 gives a leftMargin of 128.
				layoutParams.leftMargin = (int) (this.mTargetLocation[0] + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics()));
				// The same conversion applies vertically with a 4dp offset: at density 2.0 a
				// target y of 50 gives a topMargin of 58.
				layoutParams.topMargin = (int) (this.mTargetLocation[1] + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics()));
			}
			else{
				// Without a target, the input sits below the message box container and is centred
				// horizontally.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mNameInput.getLayoutParams();
				layoutParams.addRule(RelativeLayout.BELOW,R.id.activity_alert_box_container);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			}

			this.mNameInput.setVisibility(View.VISIBLE);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Send screen open event on first resume only
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is per instance, so a recreated activity sends the screen view again, but
		// repeated resumes of one instance do not.
		if (!this.mScreenViewSent) {
			mScreenViewSent = true;
			mAnalytics.sendScreenView(SCREEN_NAME);
		}
	}

	/**
	 * Cancel registration when pressing back button
	 */
	@Override
	public void onBackPressed() {
		// Abandon player
		this.setResult(RESULT_CANCELED);
		// The result is set before delegating, so whoever started this screen sees the
		// cancellation.
		super.onBackPressed();
	}

	private void submitName(){

		String name = mNameInput.getText().toString();

		// Trimming turns whitespace-only input such as "   " into "", which the empty check then
		// rejects.
		name = trimSpaces(name);
		// The trimmed text is written back so the field shows exactly what will be submitted.
		mNameInput.setText(name);


        if (name == null || name.isEmpty()) {
			// The error view is reused for status text, and the input's change listener hides it
			// again as soon as the user edits.
			mError.setText("A hero must have a name!");
			mError.setVisibility(View.VISIBLE);
			mAnalytics.sendEvent(RegisterNewUserActivity.SCREEN_NAME, "Confirm Button", "Empty Name");
		} else {
			mAnalytics.sendEvent(RegisterNewUserActivity.SCREEN_NAME, "Confirm Button", "Good Input", name);
			// Generate new player
			new SetPlayerNameTask().execute(name);
		}
    }

	/**
	 * Trim blank spaces in start and end of string
	 * @param name
	 * @return Trimmed String
	 */
	private String trimSpaces(String name)
	{
		// Null passes through unchanged, so callers must still handle a null result.
		if(name != null)
			return name.trim();
		else
			return name;
	}

	/**
	 * Takes the name as its single argument and yields true only when a player was created and
	 * setName reported success.
	 */
	private class SetPlayerNameTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Disabling the input and button while the task runs keeps a second submit from
			// starting another task.
			RegisterNewUserActivity.this.mNameInput.setEnabled(false);
			RegisterNewUserActivity.this.mButton.setEnabled(false);
			RegisterNewUserActivity.this.mError.setText("Please wait...");
			RegisterNewUserActivity.this.mError.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... args) {
            String name = args[0];
			boolean result = false;
			try {
				// The factory and preferences come from the SharedObjects registry, which must
				// have been initialised when the application started.
				SokobanPlayerFactory sokobanPlayerFactory = SharedObjects.getSokobanPlayerFactory();
				SharedPreferences sharedPreferences = SharedObjects.getSharedPreference();

				SokobanPlayer sokobanPlayer = sokobanPlayerFactory.createNewSokobanPlayer(sharedPreferences);
				// A null player leaves result false, and any exception below is also turned into
				// false, so the UI thread always gets a verdict.
				if(sokobanPlayer != null)
					result = sokobanPlayer.setName(name);
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				mAnalytics.sendEvent(SCREEN_NAME, RegisterNewUserActivity.EVENT_NAME, "Done");
				RegisterNewUserActivity.this.mError.setVisibility(View.INVISIBLE);
				RegisterNewUserActivity.this.setResult(RESULT_OK);
				// Finishing on success hands RESULT_OK back to the caller.
				RegisterNewUserActivity.this.finish();
			}
			 else {
				 mAnalytics.sendEvent(SCREEN_NAME, RegisterNewUserActivity.EVENT_NAME, "Error");
				 // Every false result shows this same message, whether the cause was a null
				 // player, setName returning false or an exception.
				 RegisterNewUserActivity.this.mError.setText("Oops, no internet access!");
				 RegisterNewUserActivity.this.mError.setVisibility(View.VISIBLE);
				 // Let the user try to register again
				 RegisterNewUserActivity.this.mNameInput.setEnabled(true);
				 // Re-enabling the controls is the only way back to a usable form after a failure.
				 RegisterNewUserActivity.this.mButton.setEnabled(true);
			 }
		}
	}
}
