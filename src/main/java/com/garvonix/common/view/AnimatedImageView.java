/*
 * Shows a bitmap in one full-size ImageView inside a RelativeLayout, either at once or by fading
 * its alpha from 0 to 1. The inner image starts fully transparent, so until setImage runs only the
 * layout's background shows, which setDefaultImage sets. setImage always calls clearCurrentImage
 * first, which cancels any running fade and sets alpha back to 0 before the new bitmap is
 * assigned.
 */
package com.garvonix.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AnimatedImageView extends RelativeLayout {

    private final ImageView mImage;
    /**
     * Fade length in milliseconds given to the animator; nothing in this class changes it.
     */
    private int mFadeInDuration = 300;
    /**
     * Holds the fade in progress so clearCurrentImage can cancel it; it is null when no fade is
     * running.
     */
    private ObjectAnimator mAnimator = null;

    public AnimatedImageView(Context context) {
        this(context, null);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // create image view
        mImage = new ImageView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // configure image
        mImage.setLayoutParams(params);
        mImage.setAlpha(0f);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A hardware layer lets the alpha animation redraw from a cached texture; setImage builds
        // the layer before starting the fade.
        mImage.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);

        // add to view
        addView(mImage);
    }

    public void setDefaultImage(int resid){
        this.setBackgroundResource(resid);
    }

    public void clearCurrentImage() {
        // if we're animating, stop
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }

        // clear the image
        mImage.setAlpha(0f);
        mImage.setImageDrawable(null);
    }

    public void setImage(final Bitmap image, boolean animate) {
        // clear the image
        clearCurrentImage();

        // set new image
        mImage.setImageBitmap(image);

        if (animate) {
            try {
                mImage.buildLayer();
                ObjectAnimator anim = ObjectAnimator.ofFloat(mImage, "alpha", 0, 1);
                anim.setDuration(mFadeInDuration);
                mAnimator = anim;
                anim.start();
            } catch (Exception e) {
                mImage.setAlpha(1f);
            }
        } else
            mImage.setAlpha(1f);
    }
}
