/*
 * Shows one tutorial message box with a Next and a Skip button, animates it in, and reports
 * navigation to analytics under the screen name passed in. TutorialController.startStep fills the
 * step id, screen name and Next label as intent extras. Next advances the tutorial through
 * TutorialController.nextStep and finishes with RESULT_OK. Skip opens a YesNoBoxActivity to
 * confirm; a confirmed skip disables the tutorial and finishes with RESULT_CANCELED. The content
 * container is hidden while the confirmation is up and shown again on decline or resume.
 */
package com.garvonix.garvonix;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.tordevia.braingames.GameAnalytics;
import com.tordevia.braingames.GameApplication;

public class TutorialBoxActivity extends MessageBoxActivity {
	/**
	 * Ties the confirmation result in onActivityResult to the Skip dialog; results with any other
	 * request code are ignored there.
	 */
	protected static final int REQUEST_CODE_SKIP_TUTORIAL = 100;

	public static final String EXTRA_NEXT_TEXT = "EXTRA_NEXT_TEXT";
	public static final String SCREEN_NAME = "SCREEN_NAME";
	public static final String EXTRA_STEP_ID = "EXTRA_STEP_ID";

	/**
	 * Taken from GameApplication in onCreate; every button handler and lifecycle callback here
	 * uses it, so it must be set before any of them run.
	 */
	GameAnalytics mAnalytics;

	private TextView mSkipButton;
	private TextView mNextButton;
	private View mContainer;
	/**
	 * Makes onResume send the screen view only on the first resume; later resumes, such as
	 * returning from the skip confirmation, log a separate event instead.
	 */
	private boolean mScreenViewSent = false;
	private String mNextText = null;
	private String mScreenName = null;
	/**
	 * Stays -1 unless the extra is present; passed to TutorialController.nextStep, which ignores
	 * ids that do not match the current step.
	 */
	private int mStepId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class setup runs with this layout
		// already in place.
		setContentView(R.layout.activity_tutorial_box);
		super.onCreate(savedInstanceState);

		mAnalytics = GameApplication.GameAnalytics;

		mContainer = findViewById(R.id.container);

		// Read the step id, screen name and next text
		Intent intent = getIntent();
		// Each extra is read only if present, so a missing one keeps its default: -1 for the step
		// id and null for the texts.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey(EXTRA_STEP_ID))
					mStepId = extras.getInt(EXTRA_STEP_ID);
				if (extras.containsKey(SCREEN_NAME))
					mScreenName = extras.getString(SCREEN_NAME);
				if (extras.containsKey(EXTRA_NEXT_TEXT))
					mNextText = extras.getString(EXTRA_NEXT_TEXT);
			}
		}

		// Show the next button
		if (mNextText != null) {
			// Without a Next text the Next button is never made visible or wired up, which leaves
			// only Skip.
			mNextButton = (TextView) findViewById(R.id.next_button);
			mNextButton.setVisibility(View.VISIBLE);
			mNextButton.setText(mNextText);
			mNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The step is advanced before finishing, and RESULT_OK tells the caller the
					// user went on rather than skipping.
					TutorialController.nextStep(mStepId);
					setResult(RESULT_OK);
					mAnalytics.sendEvent(mScreenName, "NAVIGATION", "NEXT");
					finish();
				}
			});
		}

		// Show the skip button
		mSkipButton = (TextView) findViewById(R.id.skip_button);
		mSkipButton.setVisibility(View.VISIBLE);
		mSkipButton.setText("Skip");
		mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnalytics.sendEvent(mScreenName, "NAVIGATION", "SKIP - QUESTION");
				Intent intent = new Intent(TutorialBoxActivity.this, YesNoBoxActivity.class);
				intent.putExtra(EXTRA_MESSAGE,
						"Are you sure you want to skip the tutorial?\n\nThis can't be undone!");
				intent.putExtra(YesNoBoxActivity.EXTRA_YES_TEXT, "Yes,\nI know how\nto play!");
				intent.putExtra(YesNoBoxActivity.EXTRA_NO_TEXT, "No");
				// The answer comes back in onActivityResult under REQUEST_CODE_SKIP_TUTORIAL;
				// until then this box's content is hidden.
				startActivityForResult(intent, REQUEST_CODE_SKIP_TUTORIAL);
				mContainer.setVisibility(View.INVISIBLE);
			}
		});

		// Animate
		final AccelerateInterpolator accInterpolator = new AccelerateInterpolator();
		final DecelerateInterpolator decInterpolator = new DecelerateInterpolator();
		// Base time in ms: with 600 the bubble fades and slides over 150 ms, the hero slides over
		// 400 ms and fades over 300 ms, and the message fades over 300 ms while sliding and
		// scaling over 100 ms.
		final long commonDuration = 600;

		// Animate background bubble fade-in
		View backgroundView = findViewById(R.id.message_box_content_bubble_container);
		ValueAnimator boxAlphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[] { 0.0f, 1.0f });
		boxAlphaAnimator.setDuration(commonDuration / 4);
		boxAlphaAnimator.setInterpolator(accInterpolator);
		ValueAnimator boxTranslateAnimator = ObjectAnimator.ofFloat(backgroundView, "translationX", new float[] { 150, 0 });
		boxTranslateAnimator.setDuration(commonDuration / 4);
		boxTranslateAnimator.setInterpolator(accInterpolator);

		// Animate hero image fade-in
		View heroView = findViewById(R.id.hero_image);
		ValueAnimator heroTranslateIntoAnimator = ObjectAnimator.ofFloat(heroView, "translationX", new float[] { -150.0f, 0.0f });
		heroTranslateIntoAnimator.setDuration(2 * commonDuration / 3);
		heroTranslateIntoAnimator.setInterpolator(decInterpolator);
		ValueAnimator heroFadeAnimator = ObjectAnimator.ofFloat(heroView, "alpha", new float[] { 0.0f, 1.0f });
		heroFadeAnimator.setDuration(commonDuration / 2);
		heroFadeAnimator.setInterpolator(decInterpolator);

		// Animate message box fade-in
		View messageView = findViewById(R.id.message_box_message);
		ValueAnimator messageFadeAnimator = ObjectAnimator.ofFloat(messageView, "alpha", new float[] { 0.0f, 1.0f });
		messageFadeAnimator.setDuration(commonDuration / 2);
		messageFadeAnimator.setInterpolator(accInterpolator);
		ValueAnimator messageTranslateAnimator = ObjectAnimator.ofFloat(messageView, "translationX", new float[] { -150.0f,
				0.0f });
		messageTranslateAnimator.setDuration(commonDuration / 6);
		messageTranslateAnimator.setInterpolator(accInterpolator);
		ValueAnimator messageScaleXAnimator = ObjectAnimator.ofFloat(messageView, "scaleX", new float[] { 0.5f, 1.0f });
		messageScaleXAnimator.setDuration(commonDuration / 6);
		messageScaleXAnimator.setInterpolator(accInterpolator);
		ValueAnimator messageScaleYAnimator = ObjectAnimator.ofFloat(messageView, "scaleY", new float[] { 0.5f, 1.0f });
		messageScaleYAnimator.setDuration(commonDuration / 6);
		messageScaleYAnimator.setInterpolator(accInterpolator);

		AnimatorSet animatorSet = new AnimatorSet();
		// The bubble and hero animators start together; the four message animators wait for the
		// bubble fade to end.
		animatorSet.playTogether(boxAlphaAnimator, boxTranslateAnimator, heroTranslateIntoAnimator, heroFadeAnimator);
		animatorSet.play(messageFadeAnimator).after(boxAlphaAnimator);
		animatorSet.play(messageTranslateAnimator).after(boxAlphaAnimator);
		animatorSet.play(messageScaleXAnimator).after(boxAlphaAnimator);
		animatorSet.play(messageScaleYAnimator).after(boxAlphaAnimator);
		// The set starts 100 ms after start(), so the message animators begin at 100 + 150 = 250
		// ms.
		animatorSet.setStartDelay(commonDuration / 6);
		animatorSet.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SKIP_TUTORIAL) {
			// True if the user wish to give up, otherwise just continue with the current level
			if (resultCode == RESULT_OK) {
				// A confirmed skip stores the tutorial as disabled, then RESULT_CANCELED tells the
				// caller to leave the tutorial flow.
				TutorialController.skip();
				mAnalytics.sendEvent(mScreenName, "NAVIGATION", "SKIP - YES");
				// Force return, the tutorial is over
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// Any result other than RESULT_OK counts as no, including the dialog's back key,
				// which also returns RESULT_CANCELED.
				mAnalytics.sendEvent(mScreenName, "NAVIGATION", "SKIP - NO");
				// Continue the level as usual
				mContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores on every resume the content hidden when the Skip dialog opened.
		mContainer.setVisibility(View.VISIBLE);

		if (!mScreenViewSent) {
			mScreenViewSent = true;
			mAnalytics.sendScreenView(mScreenName);
		} else {
			mAnalytics.sendEvent(mScreenName, "NAVIGATION", "onResume - Again");
		}
	}

	/**
	 * Does not call super, so the back key only logs an event and leaves the box open; the user
	 * must press Next or Skip.
	 */
	@Override
	public void onBackPressed() {
		mAnalytics.sendEvent(mScreenName, "NAVIGATION", "BackPressed");
	}
}
