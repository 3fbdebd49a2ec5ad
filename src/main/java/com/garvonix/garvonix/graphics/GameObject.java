/*
 * Base for everything drawn on the grid. It holds a current and a target cell and turns them into
 * a screen-space destination rectangle, using the size, zoom and offsets from the game settings.
 * moveToLocation sets a target and resets the frame counter. Each update call then interpolates
 * the rectangle between the two cells until the counter reaches the target frame, when the object
 * snaps onto the target. draw runs preDraw, the subclass onDraw and postDraw in that order:
 * preDraw rotates the canvas for directions other than UP, and postDraw restores it.
 */
package com.garvonix.garvonix.graphics;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.tordevia.braingames.physics.Direction;
import com.garvonix.garvonix.SokobanGameSettings;

public abstract class GameObject {
	private int mRow;
	private int mCol;
	private int mTargetRow;
	private int mTargetCol;
	
	/**
	 * Zoom and offsets used at the last layout, compared against the settings to detect when a
	 * relayout is needed.
	 */
	private float mZoom;
	private int mXOffset;
	private int mYOffset;
	
	private int mFrame;
	private int mTargetFrame;
	
	/**
	 * Canvas save count while a rotation is active; null means there is nothing to restore.
	 */
	private Integer mRestoreToCount = null;
	
	private Direction mDirection = Direction.UP;
	private Direction mTargetDirection;
	
	private RectF mSrcRect = new RectF();
	protected RectF mDstRect = new RectF();
	
	private Matrix mMatrix = new Matrix();

	public GameObject(int row, int col) {
		mZoom = 1;
		mXOffset = 0;
		mYOffset = 0;
		setLocation(row, col);
	}
	
	public int getRow() {
		return mRow;
	}
	
	public int getColumn() {
		return mCol;
	}
	
	public int getTargetRow() {
		return mTargetRow;
	}
	
	public int getTargetColumn() {
		return mTargetCol;
	}
	
	public RectF getDstRect() {
		return mDstRect;
	}
	
	public boolean isMoving() {
		// Moving means the target cell differs from the current one; setLocation makes them equal
		// again.
		return (mRow != mTargetRow || mCol != mTargetCol);
	}
	
	protected int getFrame() {
		return mFrame;
	}
	
	@SuppressLint("WrongCall")
	public void draw(Canvas canvas) {
		preDraw(canvas);
		onDraw(canvas);
		postDraw(canvas);
	}
	
	protected void preDraw(Canvas canvas) {
		if(needLocationUpdate()) {
			locationUpdate();
		}
		
		if(mDirection != Direction.UP) {
			mRestoreToCount = canvas.save();
			// Rotates about the cell's centre, which lies half the scaled cell size from its
			// top-left corner.
			float centerx = SokobanGameSettings.SIZE * SokobanGameSettings.getZoom() / 2;
			float centery = centerx;
			canvas.rotate(mDirection.getDegree(), mDstRect.left + centerx, mDstRect.top + centery);
		}
	}
	
	abstract public void onDraw(Canvas canvas);
	
	public boolean update() {
		boolean moved = false;
		if(isMoving()) {
			// Once the counter reaches the target frame, the object snaps to the target cell and
			// this call returns false; only interpolated steps return true.
			if(mFrame >= mTargetFrame) {
				setLocation(mTargetRow, mTargetCol);
			}
			else {
				float[] src = getLocation(mRow, mCol);
				float[] target = getLocation(mTargetRow, mTargetCol);
				// For example, frame 5 of 10 places the rectangle halfway between the two cells.
				float factor = (float)mFrame / (float)mTargetFrame;
				float diffx = target[0] - src[0];
				float diffy = target[1] - src[1];
				float currentx = src[0] + factor * diffx;
				float currenty = src[1] + factor * diffy;
				setLocation(currentx, currenty);
				mFrame += 1;
				moved = true;
			}
		}
		return moved;
	}
	
	protected void setTargetFrame(int targetFrame) {
		mTargetFrame = targetFrame;
	}
	
	protected int getTargetFrame() {
		return mTargetFrame;
	}
	
	protected void postDraw(Canvas canvas) {
		if(mRestoreToCount != null) {
			canvas.restoreToCount(mRestoreToCount);
			mRestoreToCount = null;
		}
	}
	
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	public void setSrcRect(float left, float top, float right, float bottom) {
		mSrcRect.set(left, top, right, bottom);
		resetMatrix();
	}
	
	public void setDstRect(float left, float top, float right, float bottom) {
		mDstRect.set(left, top, right, bottom);
		resetMatrix();
	}
	
	private void resetMatrix() {
		// CENTER keeps the aspect ratio and centres the scaled source inside the destination.
		mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
	}
	
	public static float[] getLocation(int row, int col) {
		// For example, column 3 with a cell size of 64, zoom 1.5 and x offset 10 gives 3*96+10 =
		// 298.
		float x = (col * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom() + SokobanGameSettings.X_OFFSET);
		float y = (row * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom() + SokobanGameSettings.Y_OFFSET);
		return new float[] {x, y};
	}
	
	public void setLocation(int row, int col) {
		mRow = row;
		mTargetRow = row;
		mCol = col;
		mTargetCol = col;
		locationUpdate();
	}
	
	public void moveToLocation(int row, int col) {
		mTargetRow = row;
		mTargetCol = col;
		// The target frame is not changed here, so callers set it through setTargetFrame.
		mFrame = 0;
	}
	
	public void setDirection(Direction dir) {
		mDirection = dir;
		directionUpdate();
	}

	private void setLocation(float[] location) {
		setLocation(location[0], location[1]);
	}
	
	private void setLocation(float x, float y) {
		float size = SokobanGameSettings.SIZE * SokobanGameSettings.getZoom();
		setDstRect(x, y, x + size, y + size);
	}

	protected boolean needLocationUpdate() {
		return SokobanGameSettings.getZoom() != mZoom ||
			SokobanGameSettings.X_OFFSET != mXOffset ||
			SokobanGameSettings.Y_OFFSET != mYOffset;
	}
	
	protected void locationUpdate() {
		mZoom = SokobanGameSettings.getZoom();
		mXOffset = SokobanGameSettings.X_OFFSET;
		mYOffset = SokobanGameSettings.Y_OFFSET;
		// Uses the current cell, not the interpolated position, so a relayout during a move shows
		// the start cell until the next update.
		setLocation(getLocation(mRow, mCol));
	}
	
	protected void directionUpdate() {}
}
