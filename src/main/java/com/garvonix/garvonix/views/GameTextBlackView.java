/*
 * Game-font text view with plain black text and no shadow. Its initialize runs the base step,
 * which sets the shared typeface, then takes the text colour from the platform's black resource
 * rather than from an app colour.
 */
package com.garvonix.garvonix.views;

import android.content.Context;
import android.util.AttributeSet;

public class GameTextBlackView extends GameTextViewBase {

    public GameTextBlackView(Context context) {
        super(context);
        initialize(context);
    }

    public GameTextBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GameTextBlackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setTextColor(context.getResources().getColor(android.R.color.black));
    }

}
