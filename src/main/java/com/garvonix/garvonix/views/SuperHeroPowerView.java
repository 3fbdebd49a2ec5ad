/*
 * Small vertical tile for one power: name text, icon and status text, each sized to its content.
 */
package com.garvonix.garvonix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SuperHeroPowerView extends LinearLayout {
    private GameTextView mPowerName;
    private ImageView mPowerIcon;
    private GameTextView mPowerStatus;
    
    public SuperHeroPowerView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Stacks the name, the icon and the status text, centred horizontally.
     */
    private void init(Context context){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        mPowerName = new GameTextView(context);
        mPowerName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Overrides the size of 50 set by GameTextView during construction, now in
        // density-independent pixels.
        mPowerName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5f);
        addView(mPowerName);

        mPowerIcon = new ImageView(context);
        mPowerIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPowerIcon.setAdjustViewBounds(true);
        addView(mPowerIcon);
        
        mPowerStatus = new GameTextView(context);
        mPowerStatus.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPowerStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5f);
        addView(mPowerStatus);

    }

    public void setPowerIcon (int resId) {
        mPowerIcon.setImageResource(resId);
    }
    
    public void setPowerDisabled (boolean isDisabled) {
        // The icon is dimmed to 40 percent opacity when disabled and restored to full opacity
        // otherwise. The text is unchanged.
        mPowerIcon.setAlpha(isDisabled ? 0.4f : 1.0f);
    }
    
    public void setPowerName (String text) {
        mPowerName.setText(text);
    }    

    public void setPowerStatus (String text, Drawable drawable) {
        mPowerStatus.setText(text);
        // The drawable goes to the left of the text. setCompoundDrawables uses the drawable's
        // existing bounds, so callers set them first. A null drawable removes the icon.
        mPowerStatus.setCompoundDrawables(drawable, null, null, null);  
    }

}
