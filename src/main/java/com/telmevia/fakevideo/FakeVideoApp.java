package com.telmevia.fakevideo;

import android.app.Application;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Initialises Prefs before any screen reads it in onCreate.
 */
public class FakeVideoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder().setContext(this).build();
    }
}
