/*
 * Covers the main screen's defaults and launch counting, choosing a celebrity from the list, and
 * the guard before scheduling a call. Screens are walked by tapping visible texts and opening the
 * activity each one started. The row helper forces the ListView to build its rows, because the
 * rows are not built otherwise, and assertChecked uses it to prove exactly one radio button is on.
 */
package com.telmevia.fakevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 4: the main screen, choosing a celebrity, making the call. */
@RunWith(RobolectricTestRunner.class)
public class CelebrityChoiceTest {

    @Test
    public void startShowsDefaultsAndCountsLaunches() throws Exception {
        Activity main = Screens.launch();
        assertTrue(main instanceof NewCallActivity);
        assertEquals("No celebrity selected", text(main, R.id.txCelebrityName));
        assertEquals(R.drawable.ic_user,
                shadowOf(((ImageView) main.findViewById(R.id.imgImage)).getDrawable()).getCreatedFromResId());
        // One launch in this test already reads 2, and each further launch adds one, giving 3.
        assertEquals(2, GamePreferences.restoreNumGameLaunch(main));
        Screens.launch();
        assertEquals(3, GamePreferences.restoreNumGameLaunch(main));
    }

    @Test
    public void chosenCelebrityIsStoredAndShown() throws Exception {
        Activity main = Screens.launch();
        Screens.tap(main, "Select celebrity");
        Activity list = Screens.next(main);
        ListView listView = list.findViewById(R.id.listView);
        // Four celebrities are listed, and row 0 starts checked before any tap.
        assertEquals(4, listView.getCount());
        assertEquals("Mira Vance", text(row(listView, 0), R.id.txtName));
        assertChecked(listView, 0);

        // A tap on the name, the picture or the radio button each moves the single check to that
        // row.
        row(listView, 2).findViewById(R.id.txtName).performClick();
        assertChecked(listView, 2);
        row(listView, 3).findViewById(R.id.imgImage).performClick();
        assertChecked(listView, 3);
        row(listView, 1).findViewById(R.id.radio_button).performClick();
        assertChecked(listView, 1);

        Screens.tap(list, "Load selected");
        // The stored id is the checked row's position, 1 here, which the main screen shows as
        // "Tomas Reyna".
        assertEquals(1, Prefs.getInt(Constants.PREF_CELEBRITY_ID, -1));
        assertEquals("Tomas Reyna", text(Screens.next(list), R.id.txCelebrityName));
    }

    @Test
    public void backFromListStoresNothing() throws Exception {
        Activity main = Screens.launch();
        Screens.tap(main, "Select celebrity");
        Activity list = Screens.next(main);
        row(list.findViewById(R.id.listView), 2).findViewById(R.id.txtName).performClick();
        list.onBackPressed();
        // -1 is the default read when nothing is stored, so leaving by back saves no choice.
        assertEquals(-1, Prefs.getInt(Constants.PREF_CELEBRITY_ID, -1));
        assertTrue(Screens.next(list) instanceof NewCallActivity);
    }

    @Test
    public void videoCallNeedsACelebrity() throws Exception {
        Activity main = Screens.launch();
        Screens.tap(main, "Make video call");
        assertEquals("Please select celebrity", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Id 0 counts as a chosen celebrity; only the absent value blocks the call.
        Prefs.putInt(Constants.PREF_CELEBRITY_ID, 0);
        main = Screens.launch();
        Screens.tap(main, "Make video call");
        assertTrue(Screens.next(main) instanceof CallAfterActivity);
    }

    /**
     * The ListView builds no rows on its own here, so the looper is idled and the rows are
     * populated before a child is taken by position.
     */
    private static android.view.View row(ListView listView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    /**
     * Every row must match: only the given position may be checked, and the message names the
     * failing row.
     */
    private static void assertChecked(ListView listView, int position) {
        for (int i = 0; i < listView.getCount(); i++) {
            assertEquals("row " + i, i == position,
                    ((RadioButton) row(listView, i).findViewById(R.id.radio_button)).isChecked());
        }
    }

    /**
     * Two overloads read the text of a TextView found by id, one in an activity and one inside a
     * list row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
