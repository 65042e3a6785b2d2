/*
 * Lists the celebrities parsed from the bundled "test" asset, one radio row per entry. The chosen
 * row's position is saved as PREF_CELEBRITY_ID before returning to NewCallActivity, and
 * AnsweredCallActivity parses the same asset and uses that position as a list index. A banner ad
 * loads only once NewCallActivity.isPastReleaseTime() allows.
 */
package com.telmevia.fakevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CelebritiesActivity extends AppCompatActivity {



    ListView listView;
    DefaultCelebrities defaultCelebrities;
    CelebrityListAdapter celebrityListAdapter;
    private AdRequest adRequest;
    private com.google.android.gms.ads.AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);



        // Must run before the adapter is built, because the adapter is given the parsed list.
        readDefaultCelebrityInfo();

        listView =findViewById(R.id.listView);

        celebrityListAdapter = new CelebrityListAdapter(this,defaultCelebrities.getCelebrities());
        listView.setAdapter(celebrityListAdapter);

        adRequest = new AdRequest.Builder()
                .build();


        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Constants.ADMOB_BANNER);
        LinearLayout layout = findViewById(R.id.layAdMob);
        layout.addView(adView);
        if (NewCallActivity.isPastReleaseTime())
        adView.loadAd(adRequest);


    }

    /**
     * Same Gson parse of the asset as in AnsweredCallActivity, so a stored position names the same
     * entry there.
     */
    private void readDefaultCelebrityInfo()
    {
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getBaseContext().getAssets().open("test")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        JsonReader jsonReader = new JsonReader(reader);
        defaultCelebrities = gson.fromJson(jsonReader, DefaultCelebrities.class);
        try {
            jsonReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }




    }



    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,NewCallActivity.class));
        finish();
    }


    /**
     * getSelectedItem returns null for row -1 or an empty list, and then nothing is stored. The
     * adapter starts at row 0, so pressing Load without tapping a row saves the first entry.
     */
    public void OnLoadSelectedClick(View view)
    {
        DefaultCelebrities.Celebrity selectedCelebrity =  celebrityListAdapter.getSelectedItem();
        if (selectedCelebrity == null)
        {
            onBackPressed();
            return;
        }

        if (celebrityListAdapter.selectedPosition!= -1)
            Prefs.putInt(Constants.PREF_CELEBRITY_ID, celebrityListAdapter.selectedPosition);

        onBackPressed();
    }


}
