/*
 * A wall tile: a plain bitmap object drawn from the configured wall resource.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;

import com.garvonix.garvonix.SokobanGameSettings;

public class Wall extends BitmapObject {

	public Wall(Context context, int row, int col) {
		super(context, row, col, SokobanGameSettings.UI_SETTINGS.wall);
	}
}
