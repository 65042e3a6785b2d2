package com.telmevia.fakevideo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does a phone launcher's part under Robolectric, the Android host here. It resolves
 * the MAIN/LAUNCHER activity through the PackageManager (Screens.launch), starts it and prints
 * the texts on its screen.
 * Named so that Surefire doesn't take it for a test: run it with mvn test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        System.out.println("Started " + activity.getClass().getSimpleName() + ":");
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
