package com.telmevia.fakevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does a phone launcher's part under Robolectric, the Android host here. It resolves
 * the MAIN/LAUNCHER activity from the manifest, starts it and prints the texts on its screen.
 * Named so that Surefire doesn't take it for a test: run it with mvn test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
