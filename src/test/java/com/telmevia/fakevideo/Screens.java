package com.telmevia.fakevideo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Walks the app the way a user does: from the launcher, by tapping texts, to started screens. */
final class Screens {
    private Screens() {
    }

    /** The host's part: Robolectric plays only registered media, and its ringer volume is 0. */
    static void registerRingtone() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.telmevia.fakevideo/" + R.raw.ringtone)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The launcher's intent: the MAIN/LAUNCHER activity the manifest names. */
    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static Activity launch() throws Exception {
        return open(launcher());
    }

    /** Main screen, then "Make video call": the schedule screen, once a celebrity is chosen. */
    static Activity scheduleScreen() throws Exception {
        Activity main = launch();
        tap(main, "Make video call");
        return next(main);
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} started last. */
    static Activity next(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", started);
        return open(started);
    }

    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
