/*
 * Shows a rate-us prompt with three buttons, each of which closes the window through the layout
 * controller's back handling. Rate now opens the store listing and, like Never, turns the prompt
 * off through SokobanSettings, while Later only closes it and leaves the setting as it was.
 */
package com.garvonix.ui.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanSettings;

public class RateUsWindow extends WindowController {


    private static final String SCREEN_NAME = "Rate Us Window";

    @Override
    protected View createWindow(FrameLayout parent, LayoutInflater inflater) {

        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_rate_us_box, parent, false);

        View buttonNow = view.findViewById(R.id.activity_rate_us_now);
        // Each of the three buttons gets the same press animation with a factor of 1.1 before its
        // click listener is attached.
        AnimationUtils.setupOnClickAnimation(buttonNow, 1.1f);
        buttonNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The store listing is opened before the prompt is marked as never to be shown
                // again; without an app for the link, the prompt is still marked.
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvonix.garvonix")));
                } catch (ActivityNotFoundException e) {
                }
                SokobanSettings.setShowRateUsNever(true);
                SharedObjects.getLayoutController().onBackPressed();
            }

        });

        View buttonLater = view.findViewById(R.id.activity_rate_us_later);
        AnimationUtils.setupOnClickAnimation(buttonLater, 1.1f);
        buttonLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without touching the rate-us setting, unlike the other two buttons.
                SharedObjects.getLayoutController().onBackPressed();
            }

        });

        View buttonNever = view.findViewById(R.id.activity_rate_us_never);
        AnimationUtils.setupOnClickAnimation(buttonNever, 1.1f);
        buttonNever.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same effect as rate now, minus opening the store listing.
                SokobanSettings.setShowRateUsNever(true);
                SharedObjects.getLayoutController().onBackPressed();
            }

        });

        return view;
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

}
