/*
 * Checks that starting the app records the day's statistics events, and that the alarm the app
 * schedules uploads them to a MockWebServer. After a failed post the events are kept; after a
 * successful one they are cleared. setUp points the event sender at the server through its
 * preferences and drops the alive timer's static instance, so the timer state is the prepared one:
 * last marked a day earlier, with five marks. Events are read through PremiumSupport.events, and
 * the alarm is fired by sending its pending intent.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.baidu.alivetimelib.AliveTimer;
import com.pelvorix.android.statistics.EventSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Statistics: the day's events, the alive timer's report, and their upload when the alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        server = new MockWebServer();
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // commit, not apply, writes the URL synchronously, before the app reads it.
        app.getSharedPreferences(EventSender.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(EventSender.KEY_SERVER_URL, server.url("/events").toString()).commit();
        // The alive timer last marked the app alive yesterday, five times.
        Field timer = AliveTimer.class.getDeclaredField("mInstance");
        timer.setAccessible(true);
        // Clears the static field, dropping any instance kept from an earlier test in the same
        // process.
        timer.set(null, null);
        // 25 hours back, 90,000,000 ms, puts the last update on the day before today whatever the
        // current hour.
        app.getSharedPreferences("AliveTimerStoragePreference", Context.MODE_PRIVATE).edit()
                .putLong("last_update_time", System.currentTimeMillis() - 25 * 3600000L)
                .putInt("alive_mark_key", 5).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Fires the app's next alarm, as the system does when it is due. */
    private static void fireAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Sends the pending intent of the next scheduled alarm at once, without waiting for its
        // time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        StartPath.idle();
    }

    @Test
    public void theAlarmSendsTheDaysEventsToTheStatisticsServerAndKeepsThemWhenItFails() throws Exception {
        StartPath.startToMain();
        // The start reports the premium state of the day and the alive time of the day before.
        PremiumSupport.waitFor(() -> PremiumSupport.events().contains("\"sta_premium\"")
                && PremiumSupport.events().contains("\"es_alive_time\""));
        // The five marks stored in setUp appear in the alive time event.
        assertTrue(PremiumSupport.events().contains("\"aliveMarkCount\":5"));

        server.enqueue(new MockResponse().setResponseCode(500));
        fireAlarm();
        // Waits up to 20 seconds for the upload; takeRequest returns null on timeout, which then
        // fails at getMethod.
        RecordedRequest failed = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("POST", failed.getMethod());
        // A fixed pause lets the app handle the 500 before the check that the events are still
        // stored.
        Thread.sleep(500);
        assertTrue(PremiumSupport.events().contains("\"es_alive_time\""));

        server.enqueue(new MockResponse());
        fireAlarm();
        String sent = server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8();
        // The body must be a JSON array carrying both events; the message argument prints the body
        // if the check fails.
        assertTrue(sent, sent.startsWith("[") && sent.contains("\"sta_premium\"") && sent.contains("\"es_alive_time\""));
        // A default MockResponse answers 200, after which the stored alive time event must be
        // removed.
        PremiumSupport.waitFor(() -> !PremiumSupport.events().contains("\"es_alive_time\""));
    }
}
