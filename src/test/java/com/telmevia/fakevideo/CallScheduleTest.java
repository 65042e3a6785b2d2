/*
 * Tests scheduling a call from the schedule screen and check what the alarm manager holds. A
 * shadow of the alarm service is read after each tap, and assertAlarmAfter bounds the trigger time
 * between a timestamp taken just before "Start" and the current time plus the expected delay.
 * Firing an alarm and idling the main looper shows which activity the alarm starts.
 */
package com.telmevia.fakevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Jobs 5 and 6: scheduling the call, and the alarm firing. */
@RunWith(RobolectricTestRunner.class)
public class CallScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm service, read after each tap to see what the schedule screen
     * registered.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void chooseCelebrity() {
        Prefs.putInt(Constants.PREF_CELEBRITY_ID, 2);
        Screens.registerRingtone();
    }

    @Test
    public void presetTabSchedulesTheCallAndTheAlarmOpensIt() throws Exception {
        Activity schedule = Screens.scheduleScreen();
        Screens.tap(schedule, "10 sec");
        // Taken just before "Start" so that any trigger time the screen computes lies in the
        // window checked by assertAlarmAfter.
        long before = System.currentTimeMillis();
        Screens.tap(schedule, "Start");
        assertAlarmAfter(before, 10_000);
        assertTrue(schedule.isFinishing());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper delivers the fired alarm's work, after which the started activity
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        // The alarm starts the screen from outside an activity, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void typedDelayCountsInTheCheckedUnit() throws Exception {
        Activity schedule = Screens.scheduleScreen();
        type(schedule, "7");
        long before = System.currentTimeMillis();
        Screens.tap(schedule, "Start");
        assertAlarmAfter(before, 7_000);

        // A second screen checks the unit switch: "2" in minutes gives 2 × 60,000 = 120,000 ms.
        schedule = Screens.scheduleScreen();
        type(schedule, "2");
        Screens.tap(schedule, "min");
        before = System.currentTimeMillis();
        Screens.tap(schedule, "Start");
        assertAlarmAfter(before, 120_000);
    }

    @Test
    public void typingClearsTabsAndEmptyingCallsNow() throws Exception {
        Activity schedule = Screens.scheduleScreen();
        Screens.tap(schedule, "5 min");
        type(schedule, "3");
        assertFalse(Screens.find(schedule.getWindow().getDecorView(), "5 min").isSelected());
        // Emptying the field falls back to the "now" tab, so Start opens the call at once and sets
        // no alarm.
        type(schedule, "");
        assertTrue(Screens.find(schedule.getWindow().getDecorView(), "now").isSelected());
        Screens.tap(schedule, "Start");
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(Screens.next(schedule) instanceof IncomingCallActivity);
    }

    @Test
    public void newAlarmReplacesTheOldAndReopeningCancelsIt() throws Exception {
        CallAfterActivity schedule = (CallAfterActivity) Screens.scheduleScreen();
        // Two calls in a row must leave one alarm, at the later 9 s delay, since assertAlarmAfter
        // also requires exactly one.
        schedule.setAlarm(app, 5_000);
        long before = System.currentTimeMillis();
        schedule.setAlarm(app, 9_000);
        assertAlarmAfter(before, 9_000);

        // Merely reopening the schedule screen must cancel the pending alarm.
        Screens.scheduleScreen();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void backReturnsToTheMainScreen() throws Exception {
        Activity schedule = Screens.scheduleScreen();
        schedule.onBackPressed();
        assertTrue(Screens.next(schedule) instanceof NewCallActivity);
    }

    private static void type(Activity schedule, String text) {
        ((EditText) schedule.findViewById(R.id.edtDelayTime)).setText(text);
    }

    /**
     * Requires exactly one alarm, of wake-up type and allowed while idle. For example, with before
     * = 1,000 and delay = 10,000, the trigger must fall between 11,000 and now + 10,000.
     */
    private void assertAlarmAfter(long before, long delay) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);
        assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
    }
}
