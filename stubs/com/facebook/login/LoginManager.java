// Stand-in for the Facebook SDK's LoginManager: logIn signs the local user in and reports success on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {
	private static final LoginManager sInstance = new LoginManager();
	private FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logIn() {
		new Handler(Looper.getMainLooper()).post(() -> {
			AccessToken.setCurrentAccessToken(new AccessToken("1000"));
			if (mCallback != null)
				mCallback.onSuccess(new LoginResult());
		});
	}
}
