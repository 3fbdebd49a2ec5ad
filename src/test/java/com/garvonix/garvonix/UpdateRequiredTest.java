/*
 * Drives the start-up version check through ParseGameServer's static minVersion. launch sets that
 * minimum before starting the app. answer takes MainActivity's request for an AlertBoxActivity,
 * builds that alert from the same intent, clicks one button and feeds the alert's result code back
 * to MainActivity. A minimum of 2 raises the alert: its positive answer opens the store page and
 * finishes MainActivity, while its negative answer finishes it with nothing started. A minimum of
 * 1 raises no alert and MainActivity keeps running.
 */
package com.garvonix.garvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvonix.server.ParseGameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The update-required alert at start, and what each of its answers does. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRequiredTest {

    private GameHost host;

    @After
    public void finish() {
        host.finish();
    }

    private void launch(int minVersion) {
        // The server settings are static and outlive a test, so they are reset before this
        // launch's minimum is set.
        ParseGameServer.reset();
        ParseGameServer.minVersion = minVersion;
        host = GameHost.launch();
    }

    /** Shows the alert MainActivity asked for, clicks one answer and hands its result back; returns MainActivity's shadow. */
    private ShadowActivity answer(int button) {
        ShadowActivity main = shadowOf(host.activity);
        // getNextStartedActivity removes the intent from the queue, so it is read once here and
        // reused both to build the alert and as the request in receiveResult.
        Intent request = main.getNextStartedActivity();
        assertEquals(AlertBoxActivity.class.getName(), request.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(AlertBoxActivity.class, request).setup().get();
        assertEquals("Update Required!", ((TextView) alert.findViewById(R.id.activity_alert_box_title_text)).getText().toString());
        alert.findViewById(button).performClick();
        assertTrue(alert.isFinishing());
        // No data intent is passed back, so only the alert's result code tells the two answers
        // apart.
        main.receiveResult(request, shadowOf(alert).getResultCode(), null);
        // host.idle runs before returning so the caller's checks see MainActivity after it has
        // handled the result.
        host.idle();
        return main;
    }

    @Test
    public void storeAnswerOpensStorePageAndLeaves() {
        launch(2);
        ShadowActivity main = answer(R.id.activity_alert_box_option_positive);
        // The alert request was already taken by answer, so the next started activity here is the
        // store intent.
        Intent store = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garvonix.garvonix", store.getDataString());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void exitAnswerLeavesWithoutStore() {
        launch(2);
        ShadowActivity main = answer(R.id.activity_alert_box_option_negative);
        assertNull(main.getNextStartedActivity());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void noAlertWhenMinimumIsOwnVersion() {
        launch(1);
        // With the minimum at 1 no alert intent is queued and MainActivity is not finishing.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertFalse(host.activity.isFinishing());
    }
}
