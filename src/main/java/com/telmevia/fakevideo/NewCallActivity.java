/*
 * The main screen for setting up a fake call. It shows the theme and celebrity stored in Prefs and
 * leaves for the theme picker, the celebrity list or CallAfterActivity, finishing itself each
 * time. Most ad and prompt features are gated by isPastReleaseTime(). Once past that time, it
 * loads a banner, can show a preloaded interstitial when leaving, fetches a server message that
 * may ask the user to open a store page, and shows a rating dialog on set launch counts.
 * GamePreferences holds the launch count, the five-star flag and the time the server dialog was
 * last accepted, which carry these decisions across launches.
 */
package com.telmevia.fakevideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewCallActivity extends AppCompatActivity {
    TextView txCelebrityName, txtAddTheme;
    ImageView imgImage;
    String theme_name;
    Integer theme_id;

    /**
     * The value -1 means no celebrity is chosen. It blocks OnMakeVideoCallClick and leaves the
     * layout's defaults in place.
     */
    Integer selected_celebrity_id;
    DefaultCelebrities defaultCelebrities;
    /**
     * This is written on OkHttp's background thread in onResponse and read later on the UI thread
     * inside runOnUiThread.
     */
    ServerAdResponse serverAdResponse;

    private AdView adView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    final String SERVER_AD = "https://prank-app.example/services/service_prank_call.php?method=fake_celebrity_video_call";

    OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The request is asynchronous and starts before the layout is set. Any UI it causes is
        // posted to the UI thread after the response arrives.
        try {
            runServerAdsRequest();

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        setContentView(R.layout.activity_new_call);

        txCelebrityName = findViewById(R.id.txCelebrityName);
        imgImage = findViewById(R.id.imgImage);
        txtAddTheme = findViewById(R.id.txtAddTheme);

        // When nothing is stored, the theme reads "Viber" with id 1.
        theme_name = Prefs.getString(Constants.PREF_THEME, "Viber");
        theme_id = Prefs.getInt(Constants.PREF_THEME_ID, 1);
        selected_celebrity_id = Prefs.getInt(Constants.PREF_CELEBRITY_ID, -1);
        txtAddTheme.setText(theme_name);

        readDefaultCelebrityInfo();
        fillCelebrityInfo();

        adRequest = new AdRequest.Builder().build();

        adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        LinearLayout layAdMob = findViewById(R.id.layAdMob);

        layAdMob.addView(adView);

        // The banner loads only when isPastReleaseTime() is true. Otherwise the view
        // is added but stays empty.
        if (isPastReleaseTime()) adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // The interstitial loads regardless of the time gate, but displayInterstitialAds checks
        // the gate before showing it.
        interstitialAd.loadAd(adRequest);

        // Runs on every onCreate, so the launch count grows by one each time this screen is
        // created.
        checkForRateUsDialog();
    }

    private void readDefaultCelebrityInfo() {
        Gson gson = new Gson();

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getBaseContext().getAssets().open("test")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        JsonReader reader = new JsonReader(in);
        defaultCelebrities = gson.fromJson(reader, DefaultCelebrities.class);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fillCelebrityInfo() {
        if (selected_celebrity_id == -1) return;

        // The stored id is a list position, so it must be within the parsed list's range.
        DefaultCelebrities.Celebrity celebrity = defaultCelebrities.getCelebrities().get(selected_celebrity_id);
        txCelebrityName.setText(celebrity.getName());

        String celebrity_image_url = "https://prank-app.example/videochat/" + celebrity.getPicture() + ".jpg";

        Glide.with(this)
                .load(celebrity_image_url)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imgImage);
    }

    private void checkForRateUsDialog() {
        int num_launch = GamePreferences.restoreNumGameLaunch(this);
        boolean is_five_stars = GamePreferences.restoreIsFiveStarRating(this);

        if (!is_five_stars) {
            // Example: the first create reads 1 and saves 2. The fourth create reads 4, schedules
            // the dialog one second later, and saves 5. Past 28, no count matches again.
            if (num_launch == 4 || num_launch == 6 || num_launch == 13 || num_launch == 16
                    || num_launch == 21 || num_launch == 28) {

                // The Handler is created on the UI thread, so run() executes there. The
                // isFinishing check skips the dialog if the user left within that second.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isFinishing()) showRateUsDialog();
                    }
                }, 1000);
            }
        }
        // The count is incremented and saved whether or not the dialog was shown or the rating was
        // given.
        num_launch++;
        GamePreferences.saveNumGameLaunch(this, num_launch);
    }

    public void OnChooseThemeClick(View view) {
        startActivity(new Intent(NewCallActivity.this, AddThemeActivity.class));
        // The next screen starts, this one finishes, and then the interstitial is shown if it is
        // loaded and the gate allows it.
        finish();
        displayInterstitialAds();
    }

    public void OnMakeVideoCallClick(View view) {

        if (selected_celebrity_id == -1) {
            Toast.makeText(getApplicationContext(), "Please select celebrity", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(NewCallActivity.this, CallAfterActivity.class));
        finish();
        displayInterstitialAds();
    }

    public void OnSelectCelebrityClick(View view) {

        // This path leaves without trying an interstitial.
        startActivity(new Intent(NewCallActivity.this, CelebritiesActivity.class));
        finish();
    }

    public void runServerAdsRequest() throws Exception {

        // Before the gated time, no request is built at all.
        if (!isPastReleaseTime()) return;

        Request request = new Request.Builder()
                .url(SERVER_AD)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed before throwing, so the connection is released on this
                    // path too.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Gson gson = new Gson();
                boolean error = false;
                try {
                    // A malformed body sets error, and an empty one leaves serverAdResponse null.
                    // Either way the callback returns without touching the UI.
                    serverAdResponse = gson.fromJson(response.body().charStream(), ServerAdResponse.class);
                } catch (IllegalStateException | JsonSyntaxException exception) {
                    error = true;
                } finally {
                    response.close();
                }
                // A malformed or empty body ends here without any UI.
                if (error || serverAdResponse == null) return;

                NewCallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The activity may have finished while the request was running.
                        if (isFinishing()) return;

                        final String packageID = serverAdResponse.getPackageID();
                        final int force = serverAdResponse.getForce();

                        // With force 0, the 48-hour spacing from checkForServerAdsDisplay applies.
                        // Any other value skips it, and force 1 also finishes this activity after
                        // OK.
                        if (force == 0) {
                            
                            if (!checkForServerAdsDisplay()) return;
                        }
                        if (serverAdResponse.isResult()) {
                            
                            // The dialog is skipped when the named package is already installed,
                            // unless it is this app's own package, which always passes.
                            if (isAppInstalled(packageID, NewCallActivity.this) && !packageID.equals(getApplicationContext().getPackageName()))
                                return;

                            AlertDialog.Builder builder = new AlertDialog.Builder(NewCallActivity.this);
                            builder.setMessage(serverAdResponse.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is not cancelable, so OK is the only way
                                            // out. The shown time is saved only here, and that
                                            // starts the 48-hour wait.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageID)));

                                            GamePreferences.saveLastDateAdShown(NewCallActivity.this);

                                            if (force == 1)
                                                finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            }
        });
    }
    /**
     * Compares the current time with a fixed moment parsed in UTC from the literal below. A
     * ParseException leaves the result false, which keeps every gated feature off.
     */
    public static boolean isPastReleaseTime() {
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean past_release = false;

        try {
            Date release_date = dateFormat.parse("2020-12-16 18:00");
            
            
            if (System.currentTimeMillis() > release_date.getTime()) {
                past_release = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return past_release;
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false.
     */
    public static boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    private void showRateUsDialog() {

        // Reaching this point requires the launch count to match and the time gate to pass as
        // well.
        if (!isPastReleaseTime()) return;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);

        View dialogView = layoutInflater.inflate(R.layout.dialog_rate, null, false);
        final RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);

        // The rating is set before the listener is attached, so this reset does not trigger it.
        ratingBar.setRating(0);

        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a full five stars opens the store page and saves the flag that stops
                // checkForRateUsDialog. Any lower rating leaves the flag false, so the next
                // matching launch asks again.
                if (rating == 5) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.telmevia.fakevideo")));
                    GamePreferences.saveIsFiveStarRating(NewCallActivity.this, true);
                } else {
                    Toast.makeText(getApplicationContext(), "Thanks for rating your rating", Toast.LENGTH_LONG).show();
                }
                // The first rating change closes the dialog, whatever its value.
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Returns true when no time is stored, or when at least 48 whole hours have passed. Example:
     * 47 h 59 min after the save, the integer division gives 47, so it returns false. At 48 h 00
     * min it gives 48, so it returns true.
     */
    private boolean checkForServerAdsDisplay() {
        Calendar cal = Calendar.getInstance();
        Date restore_date = GamePreferences.restoreLastDateAdShown(this);

        if (restore_date.getTime() != 0) {
            long diff = cal.getTime().getTime() - restore_date.getTime();
            if (diff / (60 * 60 * 1000) < 48) {
                return false;
            }
        }
        return true;
    }

    public void displayInterstitialAds() {

        if (!isPastReleaseTime()) return;

        Random r = new Random();
        // nextInt(1) always returns 0, so number is always 1 and the interstitial shows whenever
        // it is loaded.
        int number = r.nextInt(1) + 1;

        if (number == 1 && interstitialAd.isLoaded()) interstitialAd.show();
    }

    /**
     * Gson fills these fields from the server JSON, with the key "package" mapped to packageID.
     * Missing keys keep false, null and 0, so a response without force gets the 48-hour spacing.
     */
    private class ServerAdResponse {
        boolean result;
        @SerializedName("package")
        String packageID;
        String message;
        int force;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getPackageID() {
            return packageID;
        }

        public void setPackageID(String packageID) {
            this.packageID = packageID;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }
    }
}
