/*
 * Gives a no-op version of every LifeCycleController callback, so a subclass overrides only the
 * events it cares about.
 */
package com.tordevia.braingames.android.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tordevia.braingames.GameActivity;

public class LifeCycleSimpleController implements LifeCycleController{

	@Override
	public void onCreate(GameActivity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(GameActivity activity) {
	}

	@Override
	public void onResume(GameActivity activity) {
	}

	@Override
	public void onPause(GameActivity activity) {
	}

	@Override
	public void onStop(GameActivity activity) {
	}

	@Override
	public void onSaveInstanceState(GameActivity activity, Bundle outState) {
	}

	@Override
	public void onDestroy(GameActivity activity) {
	}

	@Override
	public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
		// Reporting the result as unhandled lets LifeCycleManager keep offering it to the
		// controllers registered after this one.
		return false;
	}

}
