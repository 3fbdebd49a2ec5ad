// Stand-in for Google Play services' GoogleApiClient: connect() always succeeds, reporting onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks mCallbacks;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		/**
		 * The listener is dropped, so onConnectionFailed is never called, unlike Google Play
		 * services, where a failed connect reports its ConnectionResult through this listener.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks);
		}
	}

	private final ConnectionCallbacks mCallbacks;
	private volatile boolean mConnecting, mConnected;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void connect() {
		if (mConnecting || mConnected)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			mConnecting = false;
			mConnected = true;
			mCallbacks.onConnected(null);
		});
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
