/*
 * Carries out the GameAnalytics calls by sending screen views, events and timings to one Google
 * Analytics tracker created in the constructor. All send methods first set the screen name on that
 * shared tracker, and the value then stays for later hits. The first hit of any kind sent through
 * an instance is marked as a new session, and the flag is then cleared. The shorter overloads pass
 * null into the longest form, where null fields are left out.
 */
package com.garvonix.services.analytics;

import android.content.Context;

import com.tordevia.braingames.GameAnalytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsController extends GameAnalytics {
    private Tracker mTracker;
    /**
     * Kept per instance, so a new controller marks its own first hit as a new session.
     */
    private boolean mIsNewSession = true;

    public AnalyticsController(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        mTracker = analytics.newTracker("UA-00000000-0");
    }

    @Override
    public void dispatchLocalHits(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.dispatchLocalHits();
    }

    @Override
    public void sendScreenView(String screenName) {
        mTracker.setScreenName(screenName);

        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        if(mIsNewSession) {
            builder.setNewSession();
            mIsNewSession = false;
        }
        mTracker.send(builder.build());
    }

    @Override
    public void sendEvent(String screenName, String category, String action) {
        // A label of null and a value of null are skipped by the five-argument method.
        sendEvent(screenName, category, action, null, null);
    }

    @Override
    public void sendEvent(String screenName, String category, String action, String label) {
        sendEvent(screenName, category, action, label, null);
    }

    @Override
    public void sendEvent(String screenName, String category, String action, Long value) {
        sendEvent(screenName, category, action, null, value);
    }

    @Override
    public void sendEvent(String screenName, String category, String action, String label, Long value) {
        mTracker.setScreenName(screenName);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
        // Label and value are added only when given, so an event may carry neither, one, or both.
        if(label != null)
            builder.setLabel(label);
        if( value != null )
            builder.setValue(value);
        if(mIsNewSession) {
            builder.setNewSession();
            mIsNewSession = false;
        }
        mTracker.send(builder.build());
    }

    @Override
    public void sendTiming(String screenName, String category, String variable, Long value) {
        sendTiming(screenName, category, variable, value, null);
    }

    @Override
    public void sendTiming(String screenName, String category, String variable, Long value, String label) {
        mTracker.setScreenName(screenName);
        // The constructor takes a primitive long, so a null value would fail when unboxed here,
        // and the caller must always supply one.
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder(category, variable, value);

        if(label != null)
            builder.setLabel(label);

        if(mIsNewSession) {
            builder.setNewSession();
            mIsNewSession = false;
        }

        mTracker.send(builder.build());
    }
}
