/*
 * Declares the lifecycle callbacks a GameActivity forwards to pluggable handlers, each receiving
 * the activity it concerns.
 */
package com.tordevia.braingames.android.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tordevia.braingames.GameActivity;

public interface LifeCycleController {
	public void onCreate(GameActivity activity, Bundle savedInstanceState);
	/**
	 * Return true only when this controller consumed the result, because LifeCycleManager then
	 * stops asking later controllers.
	 */
	public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data); 
	public void onResume(GameActivity activity);
	public void onStart(GameActivity activity);
	public void onStop(GameActivity activity);
	public void onPause(GameActivity activity);
	public void onSaveInstanceState(GameActivity activity, Bundle outState);
	public void onDestroy(GameActivity activity);
}
