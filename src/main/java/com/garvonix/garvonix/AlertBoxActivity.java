/*
 * Shows a small dialog-style screen whose title, body and two buttons are set by intent extras,
 * then reports which button was tapped as the activity result. Each extra is applied only when its
 * key is present, so any missing key leaves what the layout already shows. The positive button
 * finishes with RESULT_OK and the negative one with RESULT_CANCELED, which a caller that started
 * this screen for a result can read back. Each time the screen becomes visible, its container
 * plays a scale-in animation.
 */
package com.garvonix.garvonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class AlertBoxActivity extends Activity {

    /**
     * Title, body and button texts are read as strings and the two show flags as booleans. The
     * body key's string differs from its constant name, so callers must use the constant rather
     * than a literal.
     */
    public static final String EXTRA_ALERT_TITLE = "com.garvonix.garvonix.EXTRA_ALERT_TITLE";
    public static final String EXTRA_ALERT_CONTENT = "com.garvonix.garvonix.EXTRA_ALERT_BODY";
    public static final String EXTRA_ALERT_SHOW_POSIVITE = "com.garvonix.garvonix.EXTRA_ALERT_SHOW_POSIVITE";
    public static final String EXTRA_ALERT_SHOW_NEGATIVE = "com.garvonix.garvonix.EXTRA_ALERT_SHOW_NEGATIVE";
    public static final String EXTRA_ALERT_POSIVITE_TEXT = "com.garvonix.garvonix.EXTRA_ALERT_POSIVITE_TEXT";
    public static final String EXTRA_ALERT_NEGATIVE_TEXT = "com.garvonix.garvonix.EXTRA_ALERT_NEGATIVE_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setting the content:
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_box);

        // Apply the params:
        Intent intent = getIntent();
        // With no intent or no extras, all of the setup below is skipped and the layout defaults
        // are kept.
        if( intent != null )
        {
            Bundle bundle = intent.getExtras();
            if( bundle != null )
            {
                // Apply the title:
                if(bundle.containsKey(EXTRA_ALERT_TITLE)) {
                    TextView textView = (TextView) findViewById(R.id.activity_alert_box_title_text);
                    textView.setText(bundle.getString(EXTRA_ALERT_TITLE));
                }

                // Apply the content:
                if(bundle.containsKey(EXTRA_ALERT_CONTENT)) {
                    TextView textView = (TextView) findViewById(R.id.activity_alert_box_content_text);
                    textView.setText(bundle.getString(EXTRA_ALERT_CONTENT));
                }

                // Show\hide the buttons:
                if(bundle.containsKey(EXTRA_ALERT_SHOW_POSIVITE)) {
                    TextView posivitieButton = (TextView) findViewById(R.id.activity_alert_box_option_positive);
                    // GONE rather than INVISIBLE, so a hidden button also gives up its space in
                    // the layout.
                    posivitieButton.setVisibility(bundle.getBoolean(EXTRA_ALERT_SHOW_POSIVITE) ? View.VISIBLE : View.GONE);
                }


                if(bundle.containsKey(EXTRA_ALERT_SHOW_NEGATIVE)) {
                    TextView negativeButton = (TextView) findViewById(R.id.activity_alert_box_option_negative);
                    negativeButton.setVisibility(bundle.getBoolean(EXTRA_ALERT_SHOW_NEGATIVE) ? View.VISIBLE : View.GONE);
                }

                // Apply the buttons text (if any):
                if(bundle.containsKey(EXTRA_ALERT_POSIVITE_TEXT)) {
                    TextView posivitieButton = (TextView) findViewById(R.id.activity_alert_box_option_positive);
                    posivitieButton.setText(bundle.getString(EXTRA_ALERT_POSIVITE_TEXT));
                }

                if(bundle.containsKey(EXTRA_ALERT_NEGATIVE_TEXT)) {
                    TextView negativeButton = (TextView) findViewById(R.id.activity_alert_box_option_negative);
                    negativeButton.setText(bundle.getString(EXTRA_ALERT_NEGATIVE_TEXT));
                }
            }
        }

        // Apply callbacks:
        TextView posivitieButton = (TextView) findViewById(R.id.activity_alert_box_option_positive);
        posivitieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so it is the one delivered to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView negativeButton = (TextView) findViewById(R.id.activity_alert_box_option_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart also runs when the activity comes back from the background, so the animation
        // replays then, not only on first launch.
        super.onStart();

        // Load the animation to the container:
        View container = findViewById(R.id.activity_alert_box_container);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.small_scale_in);
        container.startAnimation(animation);
    }
}
