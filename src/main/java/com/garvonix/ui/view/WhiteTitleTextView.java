/*
 * Styles a text view as a title. Every constructor calls initialize, which makes the text white,
 * sets the typeface from FontManager.getCarterOne and adds a black shadow.
 */
package com.garvonix.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garvonix.garvonix.R;
import com.garvonix.utils.AndroidUtils;
import com.garvonix.ui.fonts.FontManager;

public class WhiteTitleTextView extends SolidShadowTextView {

    public WhiteTitleTextView(Context context) {
        super(context);
        initialize(context);
    }

    public WhiteTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WhiteTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize(Context context) {
        Resources res = context.getResources();
        this.setTextColor(Color.WHITE);
        this.setTypeface(FontManager.getCarterOne(context));
        // The shadow radius comes from a dimension resource, and the shadow sits 0.5 dp right and
        // 0.7 dp down. On a density-2 screen those offsets are 1 and 1.4 pixels.
        this.setShadowLayer(
                res.getDimensionPixelSize(R.dimen.text_white_black_size),
                AndroidUtils.convertDpToPixel(0.5f, res),
                AndroidUtils.convertDpToPixel(0.7f, res),
                Color.BLACK
        );
    }
}
