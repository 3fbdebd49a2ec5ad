/*
 * The player is drawn as one of three sub-objects: a still bitmap, a walking sprite or a pushing
 * sprite, chosen by a state field. Moving or pushing sets the player's own cell and the idle
 * sub-objects straight to the target, plays the walking sound, and animates only the active sprite
 * toward it. Draw and update go to the active sub-object. Drawing first returns to standing once
 * that sprite has stopped moving. Direction goes to all three sub-objects, so each one applies its
 * own rotation.
 */
package com.garvonix.garvonix.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import com.tordevia.braingames.physics.Direction;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.utils.SoundManager;

public class Player extends GameObject {
	private BitmapObject mStanding;
	private SpriteObject mWalking;
	private SpriteObject mPushing;
	
	/**
	 * Holds one of the three STATE_ constants, which decides which sub-object draws, updates and
	 * reports movement.
	 */
	private int mState = STATE_STANDING;
	public static final int STATE_STANDING = 0;
	public static final int STATE_WALKING = 1;
	public static final int STATE_PUSHING = 2;
	
	public Player(Context context, int row, int col) {
		super(row, col);
		mStanding = new BitmapObject(context, row, col, SokobanGameSettings.UI_SETTINGS.player);
		mWalking = new SpriteObject(context, row, col, 
				SokobanGameSettings.UI_SETTINGS.player_walking, 
				SokobanGameSettings.UI_SETTINGS.player_walking_count_rows, 
				SokobanGameSettings.UI_SETTINGS.player_walking_count_Columns, 
				SokobanGameSettings.UI_SETTINGS.player_walking_seq_list);
		mPushing = new SpriteObject(context, row, col, 
				SokobanGameSettings.UI_SETTINGS.player_pushing, 
				SokobanGameSettings.UI_SETTINGS.player_pushing_count_rows, 
				SokobanGameSettings.UI_SETTINGS.player_pushing_count_Columns, 
				SokobanGameSettings.UI_SETTINGS.player_pushing_seq_list);
	}
	

	/**
	 * Draws only the active sub-object, which runs its own
	 * pre- and post-drawing.
	 */
	@SuppressLint("WrongCall")
	@Override
	public void draw(Canvas canvas) {
		onDraw(canvas);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Checked before drawing, so a finished walk or push is shown as the standing bitmap in
		// the same frame.
		updateState();
		switch(mState) {
		case STATE_STANDING:
			mStanding.draw(canvas);
			break;
		case STATE_WALKING:
			mWalking.draw(canvas);
			break;
		case STATE_PUSHING:
			mPushing.draw(canvas);
			break;
		}
	}
	@Override
	public boolean update() {
		boolean result = false;
		switch(mState) {
		case STATE_STANDING:
			// The standing bitmap is only ever placed with setLocation, so it never animates and
			// this returns false.
			result = mStanding.update();
			break;
		case STATE_WALKING:
			result = mWalking.update();
			break;
		case STATE_PUSHING:
			result = mPushing.update();
			break;
		}
		return result;
	}
	private void updateState() {
		switch(mState) {
		case STATE_WALKING:
			if(!mWalking.isMoving())
				setState(STATE_STANDING);
			break;
		case STATE_PUSHING:
			if(!mPushing.isMoving())
				setState(STATE_STANDING);
		}
	}
	private void setState(int state) {
		// Restarts the sprite at its first sequence frame and sets its animation length. Switching
		// to standing needs no setup.
		switch(state) {
		case STATE_WALKING:
			mWalking.restart();
			mWalking.setTargetFrame((int)(SokobanGameSettings.MOVE_FRAME_DURATION_BOOST*SokobanGameSettings.MOVE_FRAME_DURATION));
			break;
		case STATE_PUSHING:
			mPushing.restart();
			mPushing.setTargetFrame((int)(SokobanGameSettings.PUSH_FRAME_DURATION_BOOST*SokobanGameSettings.PUSH_FRAME_DURATION));
			break;
		}
		mState = state;
	}
	
	@Override
	public void setLocation(int row, int col) {
		super.setLocation(row, col);
		// The super constructor calls this override before the sub-object fields are assigned, so
		// they are still null at that point.
		if(mStanding != null)
			mStanding.setLocation(row, col);
		if(mWalking != null)
			mWalking.setLocation(row, col);
		if(mPushing != null)
			mPushing.setLocation(row, col);
	}

	
	@Override
	public void moveToLocation(int row, int col) {
		//keep the base location in sync with the target cell
		super.setLocation(row, col);
		int sfx = SokobanGameSettings.UI_SETTINGS.player_walking_sound;
		SoundManager.playSound(sfx, SokobanGameSettings.MOVE_FRAME_DURATION_BOOST);
		// State is set first so the walking sprite's target frame is in place before the move
		// begins.
		setState(STATE_WALKING);
		mWalking.moveToLocation(row, col);
		// Placing the idle sub-objects on the target cell means that switching back to standing
		// shows the player where it arrived.
		mPushing.setLocation(row, col);
		mStanding.setLocation(row, col);
	}
	
	public void pushToLocation(int row, int col) {
		//keep the base location in sync with the target cell
		super.setLocation(row, col);
		int sfx = SokobanGameSettings.UI_SETTINGS.player_walking_sound;
		SoundManager.playSound(sfx, SokobanGameSettings.PUSH_FRAME_DURATION_BOOST);
		setState(STATE_PUSHING);
		mPushing.moveToLocation(row, col);
		mWalking.setLocation(row, col);
		mStanding.setLocation(row, col);
	}

	
	@Override
	public void setDirection(Direction dir) {
		// The player's own direction stays UP; each sub-object rotates itself when drawn.
		mWalking.setDirection(dir);
		mPushing.setDirection(dir);
		mStanding.setDirection(dir);
	}
	
	@Override
	public boolean isMoving() {
		// Standing always reports false. The base cell check is not used, because the player's own
		// cell is set to the target at once.
		boolean result = false;
		switch(mState) {
		case STATE_WALKING:
			result = mWalking.isMoving();
			break;
		case STATE_PUSHING:
			result = mPushing.isMoving();
			break;
		}
		return result;
	}
	
	public boolean isPushing() {
		return (mState == STATE_PUSHING);
	}
}
