/*
 * A box tile that switches between a normal and a good bitmap. When pushed it plays a push sound
 * and starts an animated move. It then either drops the good look at once or holds a pending good
 * state that draw applies only after the move has finished.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.utils.SoundManager;

import java.util.Random;

public class Box extends BitmapObject {
	private boolean mIsGood = false;
	private boolean mIsGoodPostAnimation = false;
	private Random mRandom = new Random();

	/**
	 * Field initializers run after the super constructor, so this already holds the decoded normal
	 * box bitmap.
	 */
	protected Bitmap mBoxBitmap = mBitmap;
	protected Bitmap mGoodBoxBitmap ;
	
	public Box(Context context, int row, int col) {
		super(context, row, col, SokobanGameSettings.UI_SETTINGS.box);
		mGoodBoxBitmap = getBitmap(context, SokobanGameSettings.UI_SETTINGS.box_good);
	}

	@Override
	public void draw(Canvas canvas) {
		// Applies the pending good state only once the move animation has ended, so the box
		// changes look on arrival rather than at the start of the push.
		if(!isMoving() && mIsGood != mIsGoodPostAnimation) {
			setGood(mIsGoodPostAnimation);
		}
		super.draw(canvas);
	}
	
	public void setGood(boolean good) {
		mIsGoodPostAnimation = good;
		mIsGood = good;
		setActiveBitmap();
	}
	
	private void setActiveBitmap() {
		if(mIsGood) {
			mBitmap = mGoodBoxBitmap;
		}
		else {
			mBitmap = mBoxBitmap;
		}
	}
	
	public void moveToLocation(int row, int col, boolean nextMoveIsGood) {
		// nextInt(3) picks sound index 0, 1 or 2 at random.
		SoundManager.playSound(mRandom.nextInt(3), SokobanGameSettings.PUSH_FRAME_DURATION_BOOST);
		if(nextMoveIsGood)
			mIsGoodPostAnimation = nextMoveIsGood;
		else
			setGood(false);
		// For example, a duration of 8 frames with a boost of 1.5 gives 12 frames, and the cast
		// drops any fraction.
		setTargetFrame((int) (SokobanGameSettings.PUSH_FRAME_DURATION * SokobanGameSettings.PUSH_FRAME_DURATION_BOOST));
		super.moveToLocation(row, col);
	}
}
