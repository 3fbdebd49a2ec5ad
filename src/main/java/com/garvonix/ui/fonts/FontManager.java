/*
 * Loads two bundled typefaces from the app's assets on first request and keeps each in a static
 * field, so later calls return the same Typeface instead of reading the asset again.
 */
package com.garvonix.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private static Typeface sCarterOne = null;
    private static Typeface sSkranjiBold = null;

    public static Typeface getCarterOne ( Context context ) {
        // Only the first call reads the asset, so the context matters only then.
        if ( sCarterOne == null ) {
            sCarterOne = Typeface.createFromAsset( context.getAssets(), "fonts/CarterOne.ttf" );
        }
        return sCarterOne;
    } // end : getCarterOne

    public static Typeface getSkranjiBold ( Context context ) {
        if ( sSkranjiBold == null ) {
            sSkranjiBold = Typeface.createFromAsset( context.getAssets(), "fonts/SkranjiBold.ttf" );
        }
        return sSkranjiBold;
    } // end : getSkranjiBold

} // end : FontManager
