/*
 * Turns a Facebook user id into a Graph API picture URL and passes it to the inherited URL loader.
 * The width and height in that URL come from fixed sizes when they are known. Fixed sizes are
 * either concrete layout_width and layout_height values read in the constructor, or values set
 * later through the setters. Otherwise they come from the view's current laid-out size.
 */
package com.garvonix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class FacebookProfileImageView extends WebImageView {
    private Integer mImageWidth = null;
    private Integer mImageHeight = null;

    public FacebookProfileImageView(Context context) {
        this(context, null);
    }

    public FacebookProfileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FacebookProfileImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Obtain facebook image view width and height.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.layout_width,
                android.R.attr.layout_height
        });

        // getLayoutDimension returns -1 for MATCH_PARENT or a missing attribute and -2 for
        // WRAP_CONTENT, so only positive pixel sizes become fixed sizes; for example, layout_width
        // of 96px stores 96, while match_parent leaves the width null.
        int width = array.getLayoutDimension(0, -1);
        int height = array.getLayoutDimension(1, -1);
        array.recycle();

        if (width > 0) {
            mImageWidth = width;
        }

        if (height > 0) {
            mImageHeight = height;
        }
    }

    public void setImageByUserId(String facebookUserId) {
        if (facebookUserId == null) {
            // A null id clears the image through setImageUrl, which cancels any fade and empties
            // the view.
            setImageUrl(null);
        } else {
            // Example: id 42 with fixed sizes of 100 by 100 gives a URL ending in
            // /42/picture?width=100&height=100.
            String faceBookUrl = "https://graph.facebook.com/" + facebookUserId + "/picture?width=" + getIconWidth() + "&height=" + getIconHeight();
            setImageUrl(faceBookUrl);
        }
    }

    /**
     * With no fixed height this falls back to getHeight(), which is 0 before the view is laid out,
     * so the URL would then carry height=0.
     */
    private String getIconHeight() {
        // If a specific height was set, return it directly.
        if (mImageHeight != null) {
            return String.valueOf(mImageHeight);
        }

        // Otherwise we return the current view height.
        return String.valueOf(this.getHeight());
    }

    /**
     * Overrides any height taken from the layout attributes, and only URLs built after this call
     * use it.
     */
    public void setIconHeight(int height) {
        mImageHeight = height;
    }

    private String getIconWidth() {
       // If a specific width was set, return it directly.
        if (mImageWidth != null) {
            return String.valueOf(mImageWidth);
        }

        // Otherwise we return the current view width.
        return String.valueOf(this.getWidth());
    }

    /**
     * Overrides any width taken from the layout attributes, and only URLs built after this call
     * use it.
     */
    public void setIconWidth(int width) {
        mImageWidth = width;
    }
}
