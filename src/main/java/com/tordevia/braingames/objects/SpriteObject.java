/*
 * An animated sprite that cuts frames from a sheet of equal cells arranged in rows and columns. It
 * steps through a list of 1-based cell numbers in time with GameObject's movement frames, and
 * draws only the current cell into the destination rectangle.
 */
package com.tordevia.braingames.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class SpriteObject extends BitmapObject {
	private int[] mSeqList;

	private int mCountRows;
	private int mCountColumns;
	private int mFrameWidth = 0;
	private int mFrameHeight = 0;

	private int mFrameCurrent = 0;

	private Rect mClipRect;

	private float mSpeedBoost = 1.0f;

	public SpriteObject(Context context, int tileSize, int dim, int x, int y, int resId, int countRows,
			int countColumns, int[] seqList) {
		super(context, tileSize, dim, x, y, resId);

		mSeqList = seqList;
		mCountRows = countRows;
		mCountColumns = countColumns;

		// Figure out the width and height of each frame from the sprite sheet
		mFrameHeight = mBitmap.getHeight() / mCountRows;
		mFrameWidth = mBitmap.getWidth() / mCountColumns;

		mClipRect = new Rect();

		restart();
	}

	@Override
	public boolean update() {
		setFrame();

		return super.update();
	}

	private void setFrame() {
		// Spreads the sequence over the move. For example, with 4 entries and target frame 8,
		// frames 0-1 show entry 0 and frames 2-3 show entry 1; the modulo wraps the index.
		int frame = (int) (((float) getFrame() * ((float) mSeqList.length / (float) getTargetFrame()))) % mSeqList.length;

		setFrame(frame);
	}
	
	public void restart() {
		setFrame(0);
	}

	private void setFrame(int frame) {
		// Figure out the current column
		int currentFrameCol = (mSeqList[frame] - 1) % mCountColumns;
		currentFrameCol *= mFrameWidth;

		int currentFrameRow = (mSeqList[frame] - 1) / mCountColumns;
		currentFrameRow *= mFrameHeight;

		mClipRect.set(currentFrameCol, currentFrameRow, currentFrameCol + mFrameWidth, currentFrameRow + mFrameHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, mClipRect, mDstRect, mBitmapPaint);
	}
}
