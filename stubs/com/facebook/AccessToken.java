// Stand-in for the Facebook SDK's AccessToken: the current token of the local user, set by LoginManager.
package com.facebook;

public class AccessToken {
	private static AccessToken sCurrent;
	final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}
}
