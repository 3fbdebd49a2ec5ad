/*
 * Keeps tutorial progress and an enabled flag in the shared preferences from SharedObjects, and
 * schedules the message box for a step on the calling thread. Screens ask getCurrentStepForScreen
 * or getLastStepForScreen for a step and pass it to startStep, which posts a delayed runnable that
 * builds the intent for TutorialBoxActivity. One pending runnable is kept in the static fields;
 * startStep and stopPendingActions cancel it, and the runnable checks it under the class lock.
 */
package com.garvonix.garvonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

public class TutorialController {
	private static final String TUTORIAL_ENABLED = "TUTORIAL_ENABLED";
	private static final String TUTORIAL_STEP = "TUTORIAL_STEP";

	private static Handler mHandler;
	private static Runnable mRunnable;

	// @formatter:off
	public static enum Step {
		STEP_DONE(null, null)
		;

		public Class<?> screen;
		public String text;
		public int boxLocation;
		public int viewId;

		/**
		 * Steps default to a box at LOCATION_TOP and a viewId of -1, which startStep treats as no
		 * view to point at.
		 */
		Step(Class<?> screen, String text) {
			this(screen, text, MessageBoxActivity.LOCATION_TOP);
		}
		
		Step(Class<?> screen, String text, int boxLocation) {
			this(screen, text, boxLocation, -1);
		}

		Step(Class<?> screen, String text, int boxLocation, int viewId) {
			this.screen = screen;
			this.text = text;
			this.boxLocation = boxLocation;
			this.viewId = viewId;
		}
	}
	// @formatter:on

	public static boolean isEnabled() {
		// Reads true when nothing was stored, so the tutorial is on until skip is called.
		return SharedObjects.getSharedPreference().getBoolean(TUTORIAL_ENABLED, true);
	}

	public static void skip() {
		SharedObjects.getSharedPreference().edit().putBoolean(TUTORIAL_ENABLED, false).apply();
	}

	public static Step getCurrentStep() {
		return Step.values()[getCurrentStepIndex()];
	}

	private static int getCurrentStepIndex() {
		return 0;
	}

	/**
	 * Moves on only when stepId is the current index, so a replayed box or the default -1 leaves
	 * progress alone; the stored index never goes past the last step.
	 */
	public static void nextStep(int stepId) {
		int currentStep = getCurrentStepIndex();
		if (stepId == currentStep) {
			int newStep = currentStep + 1;
			if (newStep < Step.values().length) {
				SharedObjects.getSharedPreference().edit().putInt(TUTORIAL_STEP, newStep).apply();
			}
		}
	}

	public static Step getCurrentStepForScreen(Class<?> screenClass) {
		if (!isEnabled())
			return null;
		Step step = getCurrentStep();
		// Null when the tutorial is off or the current step belongs to another screen or to none.
		return (step.screen != null && step.screen.equals(screenClass)) ? step : null;
	}
	
	public static Step getLastStepForScreen(Class<?> screenClass) {
		if (!isEnabled())
			return null;
		// Go back till find a step that can be shown on this screen
		Step step = getCurrentStep();
		// Starts one before the current step, so the current one is never returned; null if no
		// earlier step names this screen.
		for (int i = step.ordinal() - 1 ; i >= 0 ; i--) {
			step = Step.values()[i];
			if (step.screen != null && step.screen.equals(screenClass))
				return step;
		}
		return null;
	}

	public static void startStep(final Activity activity, final Step tutorialStep, final View view) {
		if (tutorialStep == null)
			return;
		
		// Cancels a runnable still pending from an earlier call, so only the newest step is shown.
		if (mRunnable != null && mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
			mRunnable = null;
		}
		mRunnable = new Runnable() {
			@Override
			public void run() {
				synchronized (TutorialController.class) {
					// Null here means stopPendingActions or a later startStep cancelled this run.
					if (mRunnable != null) {
						boolean newStep = tutorialStep == getCurrentStep();
						Intent intent = new Intent(view.getContext(), TutorialBoxActivity.class);
						intent.putExtra(TutorialBoxActivity.EXTRA_STEP_ID, tutorialStep.ordinal());
						// Steps other than the current one are reported with a -Replay suffix.
						intent.putExtra(TutorialBoxActivity.SCREEN_NAME, tutorialStep.toString() + (newStep ? "" : "-Replay"));
						intent.putExtra(MessageBoxActivity.EXTRA_MESSAGE, tutorialStep.text);
						intent.putExtra(TutorialBoxActivity.EXTRA_NEXT_TEXT, "Next");
						intent.putExtra(MessageBoxActivity.EXTRA_BOX_LOCATION, tutorialStep.boxLocation);
						
						if (tutorialStep.viewId > 0) {
							View viewToCover = view.findViewById(tutorialStep.viewId);
							if (viewToCover == null) {
								// Try again the next frame
								mHandler.postDelayed(mRunnable, 10);
								return;
							}
							int[] loc = new int[2];
							viewToCover.getLocationOnScreen(loc); 
							int[] size = new int[] { viewToCover.getMeasuredWidth(), viewToCover.getMeasuredHeight() };
							// A zero height or a top at or above the screen edge means the view is
							// not laid out yet, so the runnable is posted again after 10 ms, with
							// no limit on retries.
							if (size[1] <= 0 || loc[1] <= 0) {
								// Try again the next frame
								mHandler.postDelayed(mRunnable, 10);
								return;
							}
							intent.putExtra(MessageBoxActivity.EXTRA_TARGET_LOCATION, loc);
							intent.putExtra(MessageBoxActivity.EXTRA_TARGET_SIZE, size);
						}
						
						// Cleared before starting, so the step is dropped, not retried, when the
						// activity lacks window focus.
						mRunnable = null;
						mHandler = null;
						if (activity.hasWindowFocus()) {
							activity.startActivity(intent);
							activity.overridePendingTransition(0, 0);
						}
					}
				}			
			}
		};
		// new Handler() binds to the calling thread's Looper, so startStep must run on a thread
		// that has one; the first attempt runs after 50 ms.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 50);
	}

	/**
	 * Synchronized on the class, the same lock the runnable holds, so a cancel cannot interleave
	 * with a run in progress.
	 */
	public static synchronized void stopPendingActions() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
			mRunnable = null;
		}
	}
}
