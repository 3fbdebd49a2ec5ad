// Stand-in for Google Play services' ConnectionResult: a failed connection; the GoogleApiClient stand-in never fails.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public interface ConnectionResult {
	boolean hasResolution();

	void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException;
}
