/*
 * An animated sprite cut from a sheet laid out as a grid of equal frames. A sequence list names
 * which cells to show, numbered from 1 and row by row. While the sprite moves, each update picks
 * the sequence entry in proportion to the move's progress, and the draw copies that cell into the
 * destination rectangle.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class SpriteObject extends BitmapObject {
	private Rect mClipRect;
	
	private int mFrameCurrent = 0;
	private int mFrameHeight = 0;
	private int mFrameWidth = 0;
	private int mCountRows;
	private int mCountColumns;
	private int[] mSeqList;
	private float mSpeedBoost = 1;
	
	//c'tor
	public SpriteObject(Context context, int row, int col, 
			int resId, 
			int countRows, int countColumns, int[] seqList) {
		super(context, row, col, resId);
		mSeqList = seqList;
		mCountRows = countRows;
		mCountColumns = countColumns;
		// Integer division, so leftover pixels at the right or bottom edge of the sheet are never
		// shown.
		mFrameHeight = mBitmap.getHeight()/mCountRows;
        mFrameWidth = mBitmap.getWidth()/mCountColumns;
		mClipRect = new Rect();
		restart();
	}
	
	@Override
	public boolean update() {
		// The frame is chosen before the base update advances the counter, so it reflects the
		// previous step's count.
		setFrame();
		return super.update();
	}
	
	private void setFrame() {
		float factor = (float)mSeqList.length/getTargetFrame();
		// For example, 4 entries over 12 target frames at frame 7 gives 7*4/12 = 2.33, so entry 2;
		// the modulo keeps the index in range.
		int frame = (int)(getFrame() * factor) % mSeqList.length;
		setFrame(frame);
	}
	
	public void restart() {
		setFrame(0);
	}
	
	private void setFrame(int frame) {
		// For example, with 4 columns entry 6 becomes cell 5, which is column 1, row 1.
		int frameX=((mSeqList[frame] - 1) % mCountColumns) * mFrameWidth;
        int frameY=((mSeqList[frame] - 1) / mCountColumns) * mFrameHeight;
        mClipRect.set(frameX, frameY, frameX + mFrameWidth, frameY + mFrameHeight);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, mClipRect, mDstRect, mBitmapPaint);
	}
}
