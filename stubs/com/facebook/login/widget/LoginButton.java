// Stand-in for the Facebook SDK's LoginButton: a click logs in through LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> LoginManager.getInstance().logIn());
	}

	public void setReadPermissions(String... permissions) {
	}
}
