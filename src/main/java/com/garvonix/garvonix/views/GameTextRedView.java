/*
 * Game-font text view drawn in the app's red text colour with a black glow. Its initialize first
 * applies the shared typeface through the base class. The shadow has radius 2 and zero offset, so
 * it rings the glyphs instead of casting to one side.
 */
package com.garvonix.garvonix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garvonix.garvonix.R;

public class GameTextRedView extends GameTextViewBase {

    public GameTextRedView(Context context) {
        super(context);
        initialize(context);
    }

    public GameTextRedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GameTextRedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setTextColor(context.getResources().getColor(R.color.game_text_red));
        setShadowLayer(2, 0, 0, context.getResources().getColor(R.color.black));
    }

}
