package com.tordevia.braingames.android.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tordevia.braingames.GameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each lifecycle call to the registered controllers in list order. The list is not
 * synchronized. Registering or unregistering from inside a callback can throw
 * ConcurrentModificationException, except in onDestroy, which walks a copy.
 */
public class LifeCycleManager {
	private List<LifeCycleController> mControllers = new ArrayList<LifeCycleController>();

	// register a controller before all others, so it is called first
	public void registerHighPriority(LifeCycleController controller) {
		// Each new high-priority controller goes ahead of earlier ones, so the most recent one
		// runs first.
		mControllers.add(0, controller);
	}

	// register a controller after all others, so it is called last
	public void registerLowPriority(LifeCycleController controller) {
		mControllers.add(controller);
	}

	// unregisters controller.
	public void unregister(LifeCycleController controller) {
		// Removes only the first matching entry, so a controller registered twice stays registered
		// once.
		mControllers.remove(controller);
	}

	public void onCreate(GameActivity activity, Bundle savedInstanceState) {
		for (LifeCycleController controller : mControllers) {
			controller.onCreate(activity, savedInstanceState);
		}
	}

	/**
	 * Only the first controller that returns true handles the result, so registration order
	 * decides who owns it.
	 */
	public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
		for (LifeCycleController controller : mControllers) {
			if (controller.onActivityResult(activity, requestCode, resultCode, data))
				return true;// stop on the first one who treated this request
		}

		return false;
	}

	public void onResume(GameActivity activity) {
		for (LifeCycleController controller : mControllers) {
			controller.onResume(activity);
		}
	}

	public void onStart(GameActivity activity) {
		for (LifeCycleController controller : mControllers) {
			controller.onStart(activity);
		}
	}

	public void onPause(GameActivity activity) {
		for (LifeCycleController controller : mControllers) {
			controller.onPause(activity);
		}
	}

	public void onStop(GameActivity activity) {
		for (LifeCycleController controller : mControllers) {
			controller.onStop(activity);
		}
	}

	public void onSaveInstanceState(GameActivity activity, Bundle outState) {
		for (LifeCycleController controller : mControllers) {
			controller.onSaveInstanceState(activity, outState);
		}
	}

	public void onDestroy(GameActivity activity) {
		for (LifeCycleController controller : new ArrayList<LifeCycleController>(mControllers)) {
			controller.onDestroy(activity);
		}
	}
}
