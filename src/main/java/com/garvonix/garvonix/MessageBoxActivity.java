/*
 * Shows a message box positioned at the top, center or bottom of the screen. It can also show an
 * arrow that bounces above a target rectangle whose screen position and size are passed as int
 * arrays. onCreate reads the extras, places the box and starts arrow setup. The arrow's looping
 * AnimatorSet is created once, restarted from its own end callback, and stopped by pause through
 * the mIsPaused flag. Subclasses can hide or re-show the arrow through the protected helpers.
 */
package com.garvonix.garvonix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageBoxActivity extends Activity {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_BOX_LOCATION = "EXTRA_BOX_LOCATION";
    public static final String EXTRA_TARGET_LOCATION = "EXTRA_TARGET_LOCATION";
    public static final String EXTRA_TARGET_SIZE = "EXTRA_TARGET_SIZE";
    /**
     * Values for EXTRA_BOX_LOCATION. TOP is the default and adds no layout rule, so the box keeps
     * its layout-defined position.
     */
    public static final int LOCATION_TOP = 0;
    public static final int LOCATION_CENTER = 1;
    public static final int LOCATION_BOTTOM = 2;

    /**
     * Read by the arrow set's end listener to decide whether to loop. It must be set before the
     * set is cancelled.
     */
    private boolean mIsPaused = false;
    /**
     * Expected as {x, y} and {width, height}. Both must be present for the arrow to appear at all.
     */
    protected int[] mTargetLocation = null;
    protected int[] mTargetSize = null;

    private View mBox;
    private TextView mMessageView;
    private String mMessage;

    private ImageView mArrowView;
    private AnimatorSet mArrowAnimatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int location = LOCATION_TOP;

        Intent startIntent = getIntent();
        if (startIntent != null) {
            Bundle extra = startIntent.getExtras();
            if (extra != null) {
                if (extra.containsKey(EXTRA_BOX_LOCATION)) {
                    location = extra.getInt(EXTRA_BOX_LOCATION);
                }
                if (extra.containsKey(EXTRA_MESSAGE)) {
                    mMessage = extra.getString(EXTRA_MESSAGE);
                }
                if (extra.containsKey(EXTRA_TARGET_LOCATION)) {
                    mTargetLocation = extra.getIntArray(EXTRA_TARGET_LOCATION);
                }
                if (extra.containsKey(EXTRA_TARGET_SIZE)) {
                    mTargetSize = extra.getIntArray(EXTRA_TARGET_SIZE);
                }
            }
        }

        mBox = findViewById(R.id.activity_alert_box_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBox.getLayoutParams();
        // Rules are added to the existing layout params, so any value other than BOTTOM or CENTER
        // leaves the layout as inflated.
        if (location == LOCATION_BOTTOM) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if (location == LOCATION_CENTER) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }

        mMessageView = (TextView) findViewById(R.id.message_box_message);
        mMessageView.setText(mMessage);

        mArrowView = (ImageView) findViewById(R.id.message_box_arrow);
        configureArrow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // The set is usually still null on the first resume, because the arrow is not yet
        // measured. In that case configureArrow starts the animation itself once it has been
        // measured.
        if(mArrowAnimatorSet!=null){
            mArrowAnimatorSet.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is raised before cancel(), because cancelling an AnimatorSet also fires
        // onAnimationEnd, and the listener would otherwise restart the loop while paused.
        mIsPaused = true;
        if(mArrowAnimatorSet!=null){
            mArrowAnimatorSet.cancel();
        }
    }

    /**
     * Runs at most once successfully: the null check on mArrowAnimatorSet stops a second build.
     * Until the arrow has a nonzero size, it reposts itself every 100 ms.
     */
    private void configureArrow(){
        if(mTargetLocation!=null && mTargetSize!=null && mArrowAnimatorSet==null) {
            int arrowHeight = mArrowView.getHeight();
            int arrowWidth = mArrowView.getWidth();
            if (arrowHeight > 0 && arrowWidth > 0) {
                ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) mArrowView.getLayoutParams();
                // Centers the arrow over the target and sets its bottom edge on the target's top.
                // For a target at {200, 600} sized {80, 40} and a 40x60 arrow, the margins come to
                // left 200+40-20 = 220 and top 600-60 = 540.
                arrowParams.leftMargin = mTargetLocation[0] + (mTargetSize[0] / 2) - (arrowWidth / 2);
                arrowParams.topMargin = mTargetLocation[1] - arrowHeight;
                mArrowView.setLayoutParams(arrowParams);

                mArrowAnimatorSet = new AnimatorSet();

                Resources r = getResources();

                DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
                AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

                // The rise of 50 dp is converted to pixels, so the bounce height is the same on
                // every screen density.
                float translateY = -50f;
                translateY = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                translateY, r.getDisplayMetrics());
                long translateUpDelay = 1500;
                long translateUpDuration = 250;

                float scaleFactorX = 0.4f;
                float velocityFactorY = 1.2f;
                long scaleDownDuration = 100;
                long translateBackDelay = 20;

                long scaleUpDelay = 0;
                long scaleUpDuration = 150;

                // up
                ObjectAnimator translateAnimUp = ObjectAnimator.ofFloat(mArrowView, "translationY", translateY);
                translateAnimUp.setDuration(translateUpDuration);
                translateAnimUp.setStartDelay(translateUpDelay);
                translateAnimUp.setInterpolator(decelerateInterpolator);

                // down
                ObjectAnimator translateAnimDown = ObjectAnimator.ofFloat(mArrowView, "translationY", 0);
                translateAnimDown.setDuration(200);
                translateAnimDown.setStartDelay(translateBackDelay);
                translateAnimDown.setInterpolator(accelerateInterpolator);

                ObjectAnimator animScaleDownX = ObjectAnimator.ofFloat(mArrowView, "scaleX", 1 + scaleFactorX);
                animScaleDownX.setDuration(scaleDownDuration);
                animScaleDownX.setInterpolator(decelerateInterpolator);

                // The arrow squashes on landing: width grows to 1.4 and height shrinks to 1 -
                // 1.2*0.4 = 0.52 over 100 ms.
                ObjectAnimator animScaleDownY = ObjectAnimator.ofFloat(mArrowView, "scaleY", 1 - velocityFactorY * scaleFactorX);
                animScaleDownY.setDuration(scaleDownDuration);
                animScaleDownY.setInterpolator(decelerateInterpolator);

                // The pivot is the bottom center, so the squash keeps the arrow's tip fixed on the
                // target edge.
                mArrowView.setPivotX(arrowWidth/2);
                mArrowView.setPivotY(arrowHeight);

                ObjectAnimator animScaleUpX = ObjectAnimator.ofFloat(mArrowView, "scaleX", 1);
                animScaleUpX.setDuration(scaleUpDuration);
                animScaleUpX.setStartDelay(scaleUpDelay);
                animScaleUpX.setInterpolator(decelerateInterpolator);

                ObjectAnimator animScaleUpY = ObjectAnimator.ofFloat(mArrowView, "scaleY", 1);
                animScaleUpY.setDuration(scaleUpDuration);
                animScaleUpY.setStartDelay(scaleUpDelay);
                animScaleUpY.setInterpolator(decelerateInterpolator);

                // The from and to values are equal, so these hold the pivot at the bottom center
                // during the scale-up rather than moving it.
                ObjectAnimator animPivotX = ObjectAnimator.ofFloat(mArrowView, "pivotX", arrowWidth/2, arrowWidth/2);
                animPivotX.setDuration(scaleUpDuration);
                animPivotX.setStartDelay(scaleUpDelay);
                animPivotX.setInterpolator(decelerateInterpolator);

                ObjectAnimator animPivotY = ObjectAnimator.ofFloat(mArrowView, "pivotY", arrowHeight, arrowHeight);
                animPivotY.setDuration(scaleUpDuration);
                animPivotY.setStartDelay(scaleUpDelay);
                animPivotY.setInterpolator(decelerateInterpolator);

                // One cycle runs as: a 1500 ms wait, a 250 ms rise, a 20 ms pause, a 200 ms fall,
                // a 100 ms squash, then a 150 ms return to scale 1.
                mArrowAnimatorSet.play(translateAnimUp);
                mArrowAnimatorSet.play(translateAnimDown).after(translateAnimUp);
                mArrowAnimatorSet.play(animScaleDownX).after(translateAnimDown);
                mArrowAnimatorSet.play(animScaleDownY).after(translateAnimDown);
                mArrowAnimatorSet.play(animScaleUpX).after(animScaleDownX);
                mArrowAnimatorSet.play(animScaleUpY).after(animScaleDownX);
                mArrowAnimatorSet.play(animPivotX).after(animScaleDownX);
                mArrowAnimatorSet.play(animPivotY).after(animScaleDownX);
                mArrowAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The set restarts on end to loop the bounce, unless the activity is
                        // paused.
                        if(!mIsPaused){
                            mArrowAnimatorSet.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mArrowAnimatorSet.start();
                // The arrow is made visible only after its position and animation are set, so it
                // never appears at an unplaced spot.
                mArrowView.setVisibility(View.VISIBLE);
            }else{
                // View not measured yet, retry shortly
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configureArrow();
                    }
                }, 100);
            }
        }
    }

    protected void hideArrow(){
        mArrowView.setVisibility(View.INVISIBLE);
        if(mArrowAnimatorSet!=null){
            mArrowAnimatorSet.cancel();
        }
    }

    /**
     * Translation and scale are reset to their rest values before the set restarts, so a bounce
     * cut off midway does not leave the arrow shifted or squashed.
     */
    protected void showArrow(){
        mArrowView.setVisibility(View.VISIBLE);
        mArrowView.setTranslationX(0);
        mArrowView.setTranslationY(0);
        mArrowView.setScaleX(1);
        mArrowView.setScaleY(1);
        if(mArrowAnimatorSet!=null){
            mArrowAnimatorSet.cancel();
            mArrowAnimatorSet.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition makes the box disappear without the default exit animation.
        overridePendingTransition(0,0);
    }
}
