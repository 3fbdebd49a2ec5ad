/*
 * Game-font text view with a tight black outline. Its initialize lets the base apply the shared
 * typeface first, then adds a shadow of radius 0.5 with no offset, so the dark edge sits evenly
 * around each glyph rather than falling to one side.
 */
package com.garvonix.garvonix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garvonix.garvonix.R;

public class GameTextBlackShadowView extends GameTextViewBase {

    public GameTextBlackShadowView(Context context) {
        super(context);
        initialize(context);
    }

    public GameTextBlackShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GameTextBlackShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    @Override
    public void initialize(Context context) {
        super.initialize(context);

        // The zero dx and dy keep the shadow centred, so it reads as an outline.
        setShadowLayer(0.5f, 0, 0, context.getResources().getColor(R.color.black));
    }

}
