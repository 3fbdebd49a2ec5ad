/*
 * Root of the game text views. Each constructor calls initialize, which subclasses override to add
 * colour and shadow after calling up to this version, so every variant ends up drawn in the same
 * custom font.
 */
package com.garvonix.garvonix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GameTextViewBase extends TextView {
    /**
     * Static, so the font asset is read once per process and shared by every view.
     */
    private static Typeface mTypeface = null;

    public GameTextViewBase(Context context) {
        super(context);
        initialize(context);
    }

    public GameTextViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GameTextViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    
    public void initialize(Context context){
        // The first view to initialize loads the font from assets; every later view reuses that
        // same Typeface.
        if (mTypeface == null){
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KGNexttoMeSolid.ttf");
        }
        setTypeface(mTypeface);
    }

}
