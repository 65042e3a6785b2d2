/*
 * Drives the theme picker under Robolectric: a tapped theme must be stored in Prefs by name and id
 * and shown on the next screen, and back from the picker must open NewCallActivity.
 */
package com.telmevia.fakevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: choosing a phone theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChoiceTest {

    @Test
    public void chosenThemeIsStoredAndShown() throws Exception {
        Activity main = Screens.launch();
        Screens.tap(main, "Choose theme");
        Activity themes = Screens.next(main);
        Screens.tap(themes, "LG Theme");
        assertEquals("LG Theme", Prefs.getString(Constants.PREF_THEME, null));
        // The stored id for LG Theme is expected to be 3, and the default of -1 makes a missing
        // key fail the check.
        assertEquals(3, Prefs.getInt(Constants.PREF_THEME_ID, -1));
        Activity back = Screens.next(themes);
        assertEquals("LG Theme", ((TextView) back.findViewById(R.id.txtAddTheme)).getText().toString());

        Screens.tap(back, "Choose theme");
        themes = Screens.next(back);
        themes.onBackPressed();
        assertTrue(Screens.next(themes) instanceof NewCallActivity);
    }

    @Test
    public void unknownThemeIdFallsBackToSamsungS9() {
        // An id with no theme, such as 42, must give Samsung S9.
        assertEquals("Samsung S9", AddThemeActivity.getThemeNameById(42));
    }
}
