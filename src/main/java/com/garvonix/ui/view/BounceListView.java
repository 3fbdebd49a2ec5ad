/*
 * List view that always allows overscroll and caps vertical overscroll at 50 dp, converted to
 * pixels once at construction.
 */
package com.garvonix.ui.view;

import android.content.Context;
import android.widget.ListView;

public class BounceListView extends ListView {
    private final int mMaxOverscroll;

    public BounceListView(Context context) {
        super(context);
        // At density 2.0 this gives 100 px.
        mMaxOverscroll = (int) (50 * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal one passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscroll, isTouchEvent);
    }
}
