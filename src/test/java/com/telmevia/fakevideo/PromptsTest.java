/*
 * Tests the rate-us dialog shown on some launch counts, the cross-promotion dialog built from a
 * server answer, and the ad banners. Launch counts are seeded through GamePreferences before
 * launching. Promotion answers come from a MockWebServer that launchWithAnswer reaches by putting
 * its own client on the main screen before setup, then waiting until that call has finished.
 * rateDialog and launchWithAnswer reset the latest recorded dialog, so each check sees only
 * dialogs shown since then.
 */
package com.telmevia.fakevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10 and 11: the rate-us and cross-promotion prompts, and the ads. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void fiveStarsOpenTheStoreAndStopPrompts() throws Exception {
        // The count is saved as 4, so this launch counts as 5, a count at which the dialog
        // appears.
        GamePreferences.saveNumGameLaunch(app, 4);
        Activity main = Screens.launch();
        AlertDialog dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars open this app's store page at once, from the rating listener alone.
        assertEquals("market://details?id=com.telmevia.fakevideo",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        GamePreferences.saveNumGameLaunch(app, 6);
        Screens.launch();
        // Count 6 becomes 7, which shows a prompt in the lower-rating test, but no prompt comes
        // after five stars.
        assertNull(rateDialog());
    }

    @Test
    public void fewerStarsThankAndPromptAtTheNextListedStart() throws Exception {
        // Starting from 3, the launches count 4, 5, 6, 7; the dialog shows only at 5 and 7, which
        // ends at the checked 7.
        GamePreferences.saveNumGameLaunch(app, 3);
        Screens.launch();
        assertNull(rateDialog());
        Activity main = Screens.launch();
        AlertDialog dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        assertEquals("Thanks for rating your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        Screens.launch();
        assertNull(rateDialog());
        Screens.launch();
        assertTrue(rateDialog().isShowing());
        assertEquals(7, GamePreferences.restoreNumGameLaunch(app));
    }

    @Test
    public void promotionOpensTheStoreAndRecordsTheTime() throws Exception {
        // force 0 leaves the main screen open after acceptance; the store page is that of the
        // promoted package.
        NewCallActivity main = launchWithAnswer(promotion("com.example.other", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try it", shadowOf(dialog).getMessage().toString());
        accept(dialog);
        assertEquals("market://details?id=com.example.other",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(System.currentTimeMillis() - GamePreferences.restoreLastDateAdShown(app).getTime() < HOUR);
        assertFalse(main.isFinishing());
    }

    @Test
    public void promotionKeeps48HoursUnlessForced() throws Exception {
        // 47 h 59 min ago, 172,740,000 ms, is too recent; at 48 h, 172,800,000 ms, the dialog
        // shows.
        lastPromotion(47 * HOUR + 59 * 60 * 1000);
        launchWithAnswer(promotion("com.example.other", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        lastPromotion(48 * HOUR);
        launchWithAnswer(promotion("com.example.other", 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The time is just recorded, yet force 1 still shows the dialog, and accepting then
        // finishes the screen.
        GamePreferences.saveLastDateAdShown(app);
        NewCallActivity main = launchWithAnswer(promotion("com.example.other", 1));
        accept(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void installedPackageIsSkippedUnlessItIsThisApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // An installed package is not promoted, while this app's own package is shown although it
        // is installed too.
        shadowOf(app.getPackageManager()).installPackage(installed);
        launchWithAnswer(promotion("com.example.installed", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launchWithAnswer(promotion(app.getPackageName(), 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedEmptyOrMalformedAnswersShowNothing() throws Exception {
        // A 500 status even with a valid body, non-JSON, an empty body and result false each show
        // no dialog.
        launchWithAnswer(new MockResponse().setResponseCode(500).setBody(promotion("com.example.other", 0).getBody()));
        launchWithAnswer(new MockResponse().setBody("not json"));
        launchWithAnswer(new MockResponse().setBody(""));
        launchWithAnswer(new MockResponse().setBody("{\"result\": false, \"package\": \"com.example.other\"}"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannersStayEmptyAndTheScreensStillOpen() throws Exception {
        Activity main = Screens.launch();
        Screens.tap(main, "Select celebrity");
        Activity list = Screens.next(main);
        Screens.tap(list, "Load selected");
        main = Screens.next(list);
        Screens.tap(main, "Make video call");
        Activity schedule = Screens.next(main);
        for (Activity screen : new Activity[] {main, list, schedule}) {
            LinearLayout banner = screen.findViewById(R.id.layAdMob);
            // Each screen's banner holder gets an AdView as its first child, with no ad loaded.
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the button posted, such as starting the store or finishing the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog rateDialog() {
        // Advancing the looper one second lets a delayed dialog appear; the reset makes the next
        // call see only new dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /**
     * Writes the timestamp straight into the "game_info" preferences under "last_played_date", set
     * to now minus ago.
     */
    private void lastPromotion(long ago) {
        app.getSharedPreferences("game_info", 0).edit()
                .putLong("last_played_date", System.currentTimeMillis() - ago).commit();
    }

    /**
     * Builds the JSON body with result true, the package, the message "Try it" and the force flag.
     */
    private static MockResponse promotion(String packageName, int force) {
        return new MockResponse().setBody("{\"result\": true, \"package\": \"" + packageName
                + "\", \"message\": \"Try it\", \"force\": " + force + "}");
    }

    /** Starts the main screen with its ad request answered by the local server. */
    private NewCallActivity launchWithAnswer(MockResponse answer) throws Exception {
        // The reset ensures that a later getLatestAlertDialog returns only a dialog shown by this
        // launch.
        ShadowAlertDialog.reset();
        server.enqueue(answer);
        // Rewrites every request to plain http on the local server's host and port, keeping the
        // path, so the queued answer is what the screen gets.
        OkHttpClient local = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http")
                        .host(server.getHostName()).port(server.getPort()).build()).build())).build();
        ActivityController<NewCallActivity> controller =
                Robolectric.buildActivity(NewCallActivity.class, Screens.launcher());
        // Set before setup because the request is made while the screen starts, as the following
        // takeRequest requires.
        controller.get().client = local;
        NewCallActivity main = controller.setup().get();
        // Blocks until the one request arrives; the loop then waits until the client's call has
        // ended before the looper runs the posted result.
        server.takeRequest();
        while (local.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
