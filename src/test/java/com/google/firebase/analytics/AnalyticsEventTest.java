/*
 * Checks, under Robolectric, what the analytics object writes to the log tag "FA" when events are
 * logged. An accepted event shows as one "Logging event" line with its parameters, and a rejected
 * name shows as an "Event not logged" line with an error number. Each test reads back only those
 * two kinds of lines and compares them as one joined string.
 */
package com.google.firebase.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.MeasurementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Events logged through the app's analytics object (FirebaseAnalytics) and its name checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsEventTest {

    /**
     * Reached through the measurement service's instance for the test application rather than
     * built here.
     */
    private final FirebaseAnalytics analytics = MeasurementService.getInstance(RuntimeEnvironment.getApplication()).firebaseAnalytics;

    /**
     * Keeps the FA lines in the order they were logged and drops any other messages under that
     * tag, so the asserts compare only event outcomes.
     */
    private static List<String> eventLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("Logging event") || item.msg.startsWith("Event not logged")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void eventReachesTheLogWithItsParameters() {
        Bundle params = new Bundle();
        params.putString("content_type", "equalizer");
        analytics.logEvent("select_content", params);
        assertEquals("[Logging event (app): select_content, content_type=equalizer]", eventLines().toString());
    }

    @Test
    public void rejectedNamesAreReportedInsteadOfLogged() {
        analytics.logEvent("first_open", new Bundle());
        analytics.logEvent("view search", new Bundle());
        analytics.logEvent("an_event_name_that_is_longer_than_forty_chars", new Bundle());
        // The third name is 45 characters long; its report shows the first 40 followed by "..."
        // and then the full length.
        assertEquals("[Event not logged, error 13: _ev=first_open (length 10), "
                + "Event not logged, error 2: _ev=view search (length 11), "
                + "Event not logged, error 2: _ev=an_event_name_that_is_longer_than_forty_... (length 45)]",
                eventLines().toString());
    }

    @Test
    public void purchaseEventSkipsTheNameChecks() {
        // Logged although the name starts with an underscore, with no error line before it.
        analytics.logEvent("_iap", new Bundle());
        assertEquals("[Logging event (app): _iap]", eventLines().toString());
    }
}
