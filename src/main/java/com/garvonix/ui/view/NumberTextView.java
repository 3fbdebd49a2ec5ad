/*
 * A SolidShadowTextView preset for numbers: each constructor runs the superclass setup, then
 * applies the orange title colour, the cached SkranjiBold typeface and a black shadow.
 */
package com.garvonix.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garvonix.garvonix.R;
import com.garvonix.utils.AndroidUtils;
import com.garvonix.ui.fonts.FontManager;

public class NumberTextView extends SolidShadowTextView {

	public NumberTextView(Context context) {
		super(context);
		initialize(context);
	} // end : Constructor

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	} // end : Constructor

	public NumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	} // end : Constructor

	/**
	 * Public, so calling it again reapplies the same colour, typeface and shadow.
	 */
	public void initialize ( Context context ) {
		Resources res = context.getResources();
		setTextColor( res.getColor( R.color.text_title_orange ) );
		setTypeface( FontManager.getSkranjiBold( context ) );

		// The first argument is a pixel size from a dimension resource, while the 0.5 and 0.7
		// offsets go through AndroidUtils.convertDpToPixel with these resources.
		setShadowLayer( res.getDimensionPixelSize( R.dimen.text_title_number_text_black_size ),
		                AndroidUtils.convertDpToPixel(0.5f, res),
		                AndroidUtils.convertDpToPixel(0.7f, res),
		                Color.BLACK);
	} // end : initialize

} // end : NumberTextView
