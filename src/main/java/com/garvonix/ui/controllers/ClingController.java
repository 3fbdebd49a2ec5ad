/*
 * A top-level overlay screen with no parent and nothing to refresh; dismiss detaches its view from
 * whatever holds it, if anything, then cleans up.
 */
package com.garvonix.ui.controllers;

import android.view.ViewGroup;

public abstract class ClingController extends ScreenController {

	@Override
	protected int getScreenIndex() {
		return SCREEN_INDEX_CLING;
	}

	@Override
	protected void refreshScreen() {
	}

	@Override
	public ScreenController getParentScreen() {
		return null;
	}

	public void dismiss() {
		if (mViewContainer != null && mViewContainer.getParent() != null) {
			((ViewGroup) mViewContainer.getParent()).removeView(mViewContainer);
		}
		clean();
	}
}
