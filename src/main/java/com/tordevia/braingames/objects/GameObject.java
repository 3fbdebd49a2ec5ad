/*
 * A base class for tile-placed drawables. It holds a grid cell, converts it to pixels with
 * GameSettings zoom and offsets, and maps its source rectangle onto that spot with a matrix.
 * moveToLocation sets a target cell, and each update call moves the destination rectangle part of
 * the way toward it. draw wraps onDraw with preDraw, which refreshes the layout after zoom or
 * offset changes and rotates the canvas for any direction other than UP, and postDraw, which
 * undoes that rotation.
 */
package com.tordevia.braingames.objects;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.tordevia.braingames.GameSettings;
import com.tordevia.braingames.physics.Direction;

public abstract class GameObject {
	/**
	 * Holds the save count from preDraw; it is non-null only between preDraw and postDraw, and
	 * only when a rotation was applied.
	 */
	private Integer mRestoreToCount = null;
	private final int mTileSize;
	private int mObjectSize;
	private int mX, mY;
	private int mTargetX, mTargetY;
	private Direction mDirection = Direction.UP;
	private Direction mTargetDirection;

	private int mFrame;
	private int mTargetFrame;

	private float mZoom = 1.0f;
	private int mXOffset = 0, mYOffset = 0;

	private RectF mSrcRect;
	protected RectF mDstRect;
	private Matrix mMatrix;

	public GameObject(int tileSize, int dim, int x, int y) {
		mTileSize = tileSize;
		mObjectSize = dim;

		mSrcRect = new RectF();
		mDstRect = new RectF();

		mMatrix = new Matrix();

		setLocation(x, y);
	}

	public int getY() {
		return mY;
	}

	public int getX() {
		return mX;
	}

	public int getTargetY() {
		return mTargetY;
	}

	public int getTargetX() {
		return mTargetX;
	}
	
	public RectF getDstRect() {
		return mDstRect;
	}

	public boolean isMoving() {
		return mY != mTargetY || mX != mTargetX;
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

	public abstract void onDraw(Canvas canvas);

	protected void preDraw(Canvas canvas) {
		if (needLocationUpdate())
			locationUpdate();

		if (mDirection != Direction.UP) {
			mRestoreToCount = canvas.save();

			float halfTile = mTileSize * GameSettings.getZoom() / 2.0f;
			canvas.rotate(mDirection.getDegree(), mDstRect.left + halfTile, mDstRect.top + halfTile);
		}
	}

	/**
	 * Returns true while it interpolates a step, and false once the target frame is reached and
	 * the object snaps into place. Example: with tile 32, zoom 1, offset 0 and target frame 4, a
	 * move from cell (0,0) to (1,0) gives x values 0, 8, 16 and 24, then snaps to 32 and returns
	 * false.
	 */
	public boolean update() {
		boolean ret = false;
		if (isMoving()) {
			if (mFrame >= mTargetFrame) {
				setLocation(mTargetX, mTargetY);
			} else {
				float[] curr = getLocation(mX, mY);
				float[] target = getLocation(mTargetX, mTargetY);

				float alpha = (float) mFrame / (float) mTargetFrame;
				float xa = curr[0] + (target[0] - curr[0]) * alpha;
				float ya = curr[1] + (target[1] - curr[1]) * alpha;

				setLocation(xa, ya);

				mFrame++;

				ret = true;
			}
		}

		return ret;
	}

	public void setTargetFrame(int targetFrame) {
		mTargetFrame = targetFrame;
	}

	protected int getTargetFrame() {
		return mTargetFrame;
	}

	protected void postDraw(Canvas canvas) {
		if (mRestoreToCount != null) {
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
		mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
	}

	/**
	 * For example, with tile 32, zoom 1.5, cell x 2 and X_OFFSET 10, the result is 32*2*1.5+10 =
	 * 106.
	 */
	public float[] getLocation(int x, int y) {
		float[] location = new float[2];

		location[0] = mTileSize * x * GameSettings.getZoom() + GameSettings.X_OFFSET;
		location[1] = mTileSize * y * GameSettings.getZoom() + GameSettings.Y_OFFSET;

		return location;
	}

	/**
	 * Jumps at once: the current and target cells both become (x, y), so isMoving becomes false.
	 */
	public void setLocation(int x, int y) {
		mTargetX = mX = x;
		mTargetY = mY = y;

		locationUpdate();
	}
	
	/**
	 * Only sets the target and resets the frame counter; the movement happens over later update
	 * calls.
	 */
	public void moveToLocation(int x, int y) {
		mTargetX = x;
		mTargetY = y;
		
		mFrame = 0;
	}

	public void setDirection(Direction direction) {
		mDirection = direction;

		directionUpdate();
	}

	private void setLocation(float[] location) {
		setLocation(location[0], location[1]);
	}

	/**
	 * Moves only the drawn square, whose side is mObjectSize times zoom; the grid cell fields stay
	 * the same until the move completes.
	 */
	private void setLocation(float x, float y) {
		float dim = mObjectSize * GameSettings.getZoom();
		setDstRect(x, y, x + dim, y + dim);
	}

	protected boolean needLocationUpdate() {
		return GameSettings.getZoom() != mZoom || GameSettings.X_OFFSET != mXOffset
				|| GameSettings.Y_OFFSET != mYOffset;
	}

	protected void locationUpdate() {
		mZoom = GameSettings.getZoom();
		mXOffset = GameSettings.X_OFFSET;
		mYOffset = GameSettings.Y_OFFSET;

		float[] loc = getLocation(mX, mY);
		setLocation(loc);
	}

	protected void directionUpdate() {
		// virtual
	}
}
