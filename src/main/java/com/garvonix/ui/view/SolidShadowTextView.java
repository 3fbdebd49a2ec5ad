/*
 * Text view that draws a hard-edged shadow: setShadowLayer stores the values instead of passing
 * them on, and onDraw paints the text layout once in the shadow color, thickened by a stroke as
 * wide as the radius and shifted by the offset, before the normal text is drawn over it.
 */
package com.garvonix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SolidShadowTextView extends TextView {
    private float mShadowSize;
    private float mShadowDx;
    private float mShadowDy;
    private int mShadowColor;

    public SolidShadowTextView(Context context) {
        super(context);
    }

    public SolidShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolidShadowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mShadowSize = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A shadow color of 0 turns the shadow off.
        if (mShadowColor != 0) {
            TextPaint paint = getPaint();
            paint.setColor(mShadowColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(mShadowSize);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + mShadowDx, getTotalPaddingTop() + mShadowDy);
            getLayout().draw(canvas);
            canvas.restore();
            // Style and stroke go back to plain fill so super.onDraw draws the text unthickened;
            // TextView sets the paint color itself there.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        super.onDraw(canvas);
    }
}
