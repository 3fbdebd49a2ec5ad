/*
 * A configurable modal alert with an optional title, title icon, message and accept and cancel
 * buttons. Callers chain the setters, and refreshScreen then applies the stored values to the
 * views made in createWindow. Button clicks and the back key go to onAccept or onCancel. These run
 * the supplied runnable or, if none was given, close the window through the layout controller.
 * Each time it resumes it blurs the game board behind it.
 */
package com.garvonix.ui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

public class AlertWindow extends WindowController {

	private String mTitle = null;
	private String mMessage = null;

	private boolean mShowAccept = true;
	private Runnable mAcceptRunnable = null;

	private boolean mShowCancel = true;
	private Runnable mCacnelRunnable = null;

	private TextView mTitleView;
	private TextView mMessageView;
	private ImageView mTitleIconView;
	private View mAcceptButton;
	private View mCancelButton;
	private View mTitleViewContainer;
	/**
	 * Zero means no icon, because refreshScreen shows an icon only for positive resource ids.
	 */
	private int mTitleIcon = 0;

	public AlertWindow() {
	}

	public AlertWindow setTitleIcon(int titleIcon) {
		this.mTitleIcon = titleIcon;
		return this;
	}

	/**
	 * The resource is turned into a string at call time, using the shared context.
	 */
	public AlertWindow setTitle(int titleId) {
		return setTitle(SharedObjects.getContext().getString(titleId));
	}

	public AlertWindow setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	public AlertWindow setMessage(int messageId) {
		return setMessage(SharedObjects.getContext().getString(messageId));
	}

	public AlertWindow setMessage(String message) {
		this.mMessage = message;
		return this;
	}

	public AlertWindow setShowAccept(boolean showAccept) {
		this.mShowAccept = showAccept;
		return this;
	}

	public AlertWindow setAcceptRunnable(Runnable acceptRunnable) {
		this.mAcceptRunnable = acceptRunnable;
		return this;
	}

	public AlertWindow setShowCancel(boolean showCancel) {
		this.mShowCancel = showCancel;
		return this;
	}

	public AlertWindow setCancelRunnable(Runnable cacnelRunnable) {
		this.mCacnelRunnable = cacnelRunnable;
		return this;
	}

	private void onAccept(){
		// A supplied runnable replaces the default close, so if the window should close, the
		// runnable must close it itself.
		if(mAcceptRunnable != null){
			mAcceptRunnable.run();
		}
		else{
			closeWindow();
		}
	}

	private void onCancel(){
		if(mCacnelRunnable != null){
			mCacnelRunnable.run();
		}
		else{
			closeWindow();
		}
	}

	private void closeWindow() {
		SharedObjects.getLayoutController().closeWindow();
	}

	@Override
	protected View createWindow(FrameLayout parent, LayoutInflater inflater) {
		ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.alert_window, parent, false);
		mTitleViewContainer = inflate.findViewById(R.id.box_title);
		mTitleView = (TextView) inflate.findViewById(com.tordevia.braingames.R.id.title);
		mTitleIconView = (ImageView) inflate.findViewById(R.id.title_icon);
		mMessageView = (TextView) inflate.findViewById(R.id.message);

		mAcceptButton = inflate.findViewById(R.id.accept_button);
		AnimationUtils.setupOnClickAnimation(mAcceptButton, 1.2f);
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccept();
			}
		});

		mCancelButton = inflate.findViewById(R.id.close_button);
		AnimationUtils.setupOnClickAnimation(mCancelButton, 1.2f);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		return inflate;
	}

	@Override
	protected void refreshScreen() {
		// The title bar is shown when a title, an icon or both are set. With neither, it is
		// removed from the layout entirely.
		if(mTitle != null || mTitleIcon > 0){
			mTitleViewContainer.setVisibility(View.VISIBLE);
			if(mTitle != null) {
				mTitleView.setText(mTitle);
			}
			if(mTitleIcon > 0){
				mTitleIconView.setVisibility(View.VISIBLE);
				mTitleIconView.setImageResource(mTitleIcon);
			}
		}
		else {
			mTitleViewContainer.setVisibility(View.GONE);
		}

		// The message is set even when it is null, which clears any earlier text.
		mMessageView.setText(mMessage);

		mAcceptButton.setVisibility(mShowAccept ? View.VISIBLE : View.GONE);
		mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Blurs the board behind the alert each time the window resumes.
		SharedObjects.getLayoutController().getBoardController().blur();
	}

	@Override
	public boolean onBackPressed() {
		// Back acts like cancel and returns true, so the key press is consumed here.
		onCancel();
		return true;
	}

	@Override
	protected String getScreenName() {
		// The screen name uses the title if there is one, else the message, e.g. the title Quit
		// gives AlertWindow:Quit.
		String screenName = "AlertWindow:";

		if(mTitle != null){
			screenName += mTitle;
		}
		else if(mMessage != null){
			screenName += mMessage;
		}

		return screenName;
	}
}
