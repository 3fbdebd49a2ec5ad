// Stand-in for the Facebook SDK's CallbackManager: no login activity result arrives here, LoginManager reports logins itself.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
