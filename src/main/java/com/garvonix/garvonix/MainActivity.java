/*
 * Hosts the game screen and handles two side concerns: a forced-update prompt and two fade-in ad
 * views that appear only on throttled occasions. onCreate runs the version check, which may launch
 * an alert activity for a result, and onActivityResult then either opens the store listing or just
 * closes the game. Each ad is gated by the tutorial state, by whether it is already visible, and
 * by a countdown kept in shared preferences, so a view is shown only once every N eligible
 * requests. The two ad paths share the same logic and differ only in their keys and counts.
 */
package com.garvonix.garvonix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameApplication;
import com.tordevia.braingames.GameDirector;
import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.garvonix.server.GameData;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.ui.controllers.LayoutController;

public class MainActivity extends GameActivity {

    /**
     * Preference keys holding the remaining number of eligible requests before each ad may show
     * again.
     */
    private static final String FACEBOOK_AD_DELAY = "FACEBOOK_AD_DELAY";
    private static final String GOOGLE_AD_DELAY = "GOOGLE_AD_DELAY";

    /**
     * The FIRST values are the countdown used before any value is stored; the others are stored
     * after each showing. With 10, the first Facebook ad appears on the 11th eligible request, and
     * then on every 201st.
     */
    private static final int FACEBOOK_AD_DELAY_VALUE = 200;
    private static final int FACEBOOK_AD_DELAY_VALUE_FIRST = 10;

    private static final int GOOGLE_AD_DELAY_VALUE = 150;
    private static final int GOOGLE_AD_DELAY_VALUE_FIRST = 6;

    private static final int REQUEST_CODE_UPDATE_NEEDED = 2;

    // Update Alert control flow
    private boolean mShouldTestUpdate = true;

    private LoginButton mFacebookButton;
    private View mFacebookAd;
    private View mGoogleAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdateRequired();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_NEEDED) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvonix.garvonix")));
            }
            finish();
        }
    }

    protected void onCreate1(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tap hides the ad only when no fade is attached or the fade has ended, so a tap during
        // the fade-in is ignored.
        mGoogleAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = mGoogleAd.getAnimation();
                if (animation == null || animation.hasEnded()) {
                    mGoogleAd.setVisibility(View.GONE);
                }
            }
        });

        mFacebookAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = mFacebookAd.getAnimation();
                if (animation == null || animation.hasEnded()) {
                    mFacebookAd.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * When no Facebook access token exists, the login button is shown and, if there is a player, a
     * Facebook ad request is made. That request can still be suppressed by the checks inside
     * showFacebookAd.
     */
    private void updateViewImidiate(SokobanPlayer player) {
        boolean googleAdShowing = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            mFacebookButton.setVisibility(View.VISIBLE);

            if (player != null && !googleAdShowing) {
                showFacebookAd();
            }
        }
    }

    /**
     * Both versions must be positive and the current one below the minimum. For example, min 12
     * and current 10 launch the alert, while min 0 (unset) never does. The flag is cleared before
     * launching so a repeated call cannot stack alerts.
     */
    private void checkUpdateRequired() {
        GameData gameData = SharedObjects.getGameServer().getGameData();
        if (mShouldTestUpdate && gameData.minVersion > 0 && gameData.currentVersion > 0 && gameData.currentVersion < gameData.minVersion) {
            mShouldTestUpdate = false;
            Intent updateIntent = new Intent(this, AlertBoxActivity.class);
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_TITLE, "Update Required!");
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_CONTENT, "A new version is available via Google Play, please update!");
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_POSIVITE_TEXT, "Google Play Store");
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_NEGATIVE_TEXT, "Exit Game");
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_SHOW_POSIVITE, true);
            updateIntent.putExtra(AlertBoxActivity.EXTRA_ALERT_SHOW_NEGATIVE, true);
            startActivityForResult(updateIntent, REQUEST_CODE_UPDATE_NEEDED);
        }
    }

    @Override
    public void onBackPressed() {
        // Queued analytics hits are sent after the default back handling, which may already be
        // finishing the activity.
        super.onBackPressed();
        GameApplication.GameAnalytics.dispatchLocalHits(this);
    }

    /**
     * Returns whether a fade-in was started. The ad is blocked while the tutorial is enabled and
     * before its STEP_DONE step. It is also blocked while the view is already visible, and in that
     * case the countdown is not touched.
     */
    private boolean showGoogleAd() {
        boolean show = true;
        if (TutorialController.isEnabled() && TutorialController.getCurrentStep().ordinal() < TutorialController.Step.STEP_DONE.ordinal()) {
            show = false;
        }

        if (show) {
            if (mGoogleAd.getVisibility() != View.VISIBLE) {
                SharedPreferences sp = SharedObjects.getSharedPreference();
                // The countdown goes down by one on each eligible call that does not show.
                // Starting from the default 6, calls one through six store 5 down to 0, and the
                // seventh call sees 0, shows the ad and stores 150 again.
                int delay = sp.getInt(GOOGLE_AD_DELAY, GOOGLE_AD_DELAY_VALUE_FIRST);
                if (delay > 0) {
                    show = false;
                    delay--;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(GOOGLE_AD_DELAY, delay);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(GOOGLE_AD_DELAY, GOOGLE_AD_DELAY_VALUE);
                    editor.apply();
                }
            } else {
                show = false;
            }
        }

        if (show) {
            // The fade runs from transparent to opaque over 500 ms after a 500 ms offset. The view
            // is made VISIBLE in the start callback, not before startAnimation, because before
            // that it may be GONE.
            Animation a = new AlphaAnimation(0.0f, 1.0f);
            a.setDuration(500);
            a.setStartOffset(500);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mGoogleAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mGoogleAd.startAnimation(a);
        }
        return show;
    }

    /**
     * Follows the same gating and countdown as showGoogleAd, with the Facebook key and counts
     * (default 10, reset 200). No result is returned.
     */
    private void showFacebookAd() {
        boolean show = true;
        if (TutorialController.isEnabled() && TutorialController.getCurrentStep().ordinal() < TutorialController.Step.STEP_DONE.ordinal()) {
            show = false;
        }

        if (show) {
            if (mFacebookAd.getVisibility() != View.VISIBLE) {
                SharedPreferences sp = SharedObjects.getSharedPreference();
                int delay = sp.getInt(FACEBOOK_AD_DELAY, FACEBOOK_AD_DELAY_VALUE_FIRST);
                if (delay > 0) {
                    show = false;
                    delay--;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(FACEBOOK_AD_DELAY, delay);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(FACEBOOK_AD_DELAY, FACEBOOK_AD_DELAY_VALUE);
                    editor.apply();
                }
            } else {
                show = false;
            }
        }

        if (show) {
            Animation a = new AlphaAnimation(0.0f, 1.0f);
            a.setDuration(500);
            a.setStartOffset(500);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFacebookAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mFacebookAd.startAnimation(a);
        }
    }

    @Override
    protected GameDirector createNewGameDirector(GameActivity gameActivity, FrameLayout frameLayout) {
        return new LayoutController(gameActivity, frameLayout);
    }
}
