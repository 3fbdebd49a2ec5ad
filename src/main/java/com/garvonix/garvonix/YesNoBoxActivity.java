/*
 * Shows a message box with optional Yes and No buttons and returns the choice as an activity
 * result: RESULT_OK for Yes, RESULT_CANCELED for No or back. Each button is shown only when its
 * text extra is given.
 */
package com.garvonix.garvonix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class YesNoBoxActivity extends MessageBoxActivity {
	public static final String EXTRA_YES_TEXT = "EXTRA_YES_TEXT";
	public static final String EXTRA_NO_TEXT = "EXTRA_NO_TEXT";

	private TextView mYesButton;
	private TextView mNoButton;
	private boolean mScreenViewSent = false;
	private String mYesText = null;
	private String mNoText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order TutorialBoxActivity uses.
		setContentView(R.layout.activity_yes_no_box);

		super.onCreate(savedInstanceState);
		
		// Find the button texts
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey(EXTRA_YES_TEXT))
					mYesText = extras.getString(EXTRA_YES_TEXT);
				if (extras.containsKey(EXTRA_NO_TEXT))
					mNoText = extras.getString(EXTRA_NO_TEXT);
			}
		}

		// Show the proper buttons
		if (mYesText != null) {
			// Without EXTRA_YES_TEXT this block is skipped, so the Yes button is neither shown nor
			// given a listener here.
			mYesButton = (TextView)findViewById(R.id.yes_button);
			mYesButton.setVisibility(View.VISIBLE);
			mYesButton.setText(mYesText);
			mYesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		if (mNoText != null) {
			mNoButton = (TextView)findViewById(R.id.no_button);
			mNoButton.setVisibility(View.VISIBLE);
			mNoButton.setText(mNoText);
			mNoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        if (!mScreenViewSent)
        {
            mScreenViewSent = true;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Back counts as No, so callers only need to test for RESULT_OK.
    	setResult(RESULT_CANCELED);
    	super.onBackPressed();
    }
}
