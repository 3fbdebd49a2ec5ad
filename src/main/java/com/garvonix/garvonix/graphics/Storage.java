/*
 * A storage tile: a plain bitmap object drawn from the configured storage resource.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;

import com.garvonix.garvonix.SokobanGameSettings;

public class Storage extends BitmapObject {
	public Storage(Context context, int row, int col) {
		super(context, row, col, SokobanGameSettings.UI_SETTINGS.storage);
	}
}
