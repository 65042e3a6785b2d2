/*
 * Tests the incoming-call screen, reached by scheduling a call in 1 min and firing its alarm. A
 * proximity sensor with maximum range 5 is installed before each test, and readings are pushed to
 * listeners to check the wake flags. The swipe helper sends a down, a move and an up event over
 * the screen; horizontal direction answers or declines, while short or slanted swipes and back are
 * ignored. Answering must also stop the ringtone and clear the alarm.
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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

/** Job 7: the incoming-call screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Proximity sensor created here and installed in the sensor manager in setUp with a maximum
     * range of 5.
     */
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    @Before
    public void setUp() {
        Prefs.putInt(Constants.PREF_CELEBRITY_ID, 2);
        Screens.registerRingtone();
        // A reading equal to this range is the far case that the wake test sends.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
    }

    @Test
    public void ringsAndAnswersByButtonOrSwipe() throws Exception {
        Activity call = incoming();
        assertEquals("Lena Hollis", ((TextView) call.findViewById(R.id.txtCallerName)).getText().toString());
        assertTrue(IncomingCallActivity.ringtone.isPlaying());
        Screens.tap(call, "Answer");
        assertAnswered(call);

        call = incoming();
        // A left-to-right swipe of 200 px with no drift answers like the button does.
        swipe(call, 100, 300, 0);
        assertAnswered(call);
    }

    @Test
    public void declinesByButtonOrSwipe() throws Exception {
        Activity call = incoming();
        Screens.tap(call, "Decline");
        assertTrue(call.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
        // After destruction the screen must no longer listen to the sensor, and instance() must
        // return null.
        assertFalse(shadowOf(sensors).hasListener((IncomingCallActivity) call));
        assertNull(IncomingCallActivity.instance());

        call = incoming();
        // A right-to-left swipe declines and stops the ringtone.
        swipe(call, 300, 100, 0);
        assertTrue(call.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
    }

    @Test
    public void shortOrSlantedSwipeAndBackDoNothing() throws Exception {
        Activity call = incoming();
        // A 40 px swipe is too short, and a 200 px swipe drifting 260 px down is too slanted;
        // neither may act.
        swipe(call, 100, 140, 0);
        swipe(call, 100, 300, 260);
        call.onBackPressed();
        assertFalse(call.isFinishing());
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(IncomingCallActivity.ringtone.isPlaying());
    }

    @Test
    public void proximityAtMaximumRangeWakesTheScreen() throws Exception {
        Activity call = incoming();
        int wake = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // A reading of 0 sets no wake flag; only the reading at the maximum range of 5 sets all
        // three.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertEquals(0, call.getWindow().getAttributes().flags & wake);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertEquals(wake, call.getWindow().getAttributes().flags & wake);
    }

    /** Schedules a call in 1 min from the main screen and lets its alarm fire. */
    private Activity incoming() throws Exception {
        // Sends the alarm's pending intent at once instead of waiting the minute, idles the
        // looper, then opens the screen it started.
        Activity schedule = Screens.scheduleScreen();
        Screens.tap(schedule, "1 min");
        Screens.tap(schedule, "Start");
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.open(shadowOf(app).getNextStartedActivity());
    }

    private void assertAnswered(Activity call) {
        assertEquals(AnsweredCallActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        // Answering must also cancel the scheduled alarm, leaving none.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** A fast horizontal swipe over the screen, drifting down by {@code drift} px. */
    private static void swipe(Activity call, float fromX, float toX, float drift) {
        View screen = call.findViewById(R.id.layIncomingCall);
        // All three events share one down time and span 20 ms. For fromX 100, toX 300 and drift 0,
        // the move is at (200, 20) and the up at (300, 20).
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, 20 + drift / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 20 + drift, 0));
        // Idling lets any work the gesture posted run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
