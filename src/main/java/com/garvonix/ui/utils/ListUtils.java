/*
 * Builds a preconfigured BounceListView whose divider, selector, overscroll and fading edges show
 * nothing, and converts int arrays to and from separator-joined strings.
 */
package com.garvonix.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.garvonix.ui.view.BounceListView;

public class ListUtils {

    public static ListView getBouncListView( Context context, int itemPadding ) {
        ListView list = new BounceListView( context );
        // setDivider(null) zeroes the divider height, so the height is set afterwards to leave an
        // empty gap of itemPadding pixels between items.
        list.setDivider(null);
        list.setDividerHeight(itemPadding);
        Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        list.setOverscrollHeader(transparentDrawable);
        list.setOverscrollFooter(transparentDrawable);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setSelector(transparentDrawable);
        list.setFriction(ViewConfiguration.getScrollFriction());
        list.setVelocityScale(1.0f);
        list.setVerticalFadingEdgeEnabled(false);
        list.setFadingEdgeLength(0);
        list.setVerticalScrollBarEnabled(false);
        return list;
    }

    public static String toString(int[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes only between values, so an empty array yields an empty string.
            if (i > 0) builder.append(separator);
            builder.append(values[i]);
        }
        return builder.toString();
    }

    public static int[] toIntArray(String string, String separator) {
        // Quoting makes the separator literal, so "1|2|3" split on "|" gives 1, 2, 3. An empty
        // input string splits to one empty part and parseInt throws NumberFormatException.
        String[] parts = string.split(java.util.regex.Pattern.quote(separator));
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
