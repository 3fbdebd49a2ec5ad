// Stand-in for the Facebook SDK's AppInviteDialog: hands the invite's app link to the Facebook app, which is not installed here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static void show(Activity activity, AppInviteContent content) {
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana").setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl()));
	}
}
