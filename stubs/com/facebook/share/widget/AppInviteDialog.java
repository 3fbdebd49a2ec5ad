// Stand-in for the Facebook SDK's AppInviteDialog: there is no invite service, so nothing is shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static void show(Activity activity, AppInviteContent content) {
	}
}
