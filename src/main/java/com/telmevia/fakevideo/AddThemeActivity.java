/*
 * Lets the user pick one of six call-screen themes. Each click handler writes a fixed id from 0 to
 * 5, and the name getThemeNameById gives for it, into preferences. It then calls onBackPressed,
 * which opens NewCallActivity and finishes this screen. AnsweredCallActivity reads the same two
 * keys; when none are stored it falls back to id 4 and the name this class returns for 4.
 */
package com.telmevia.fakevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Theme picker. Each handler stores the theme's display name and numeric id under PREF_THEME and
 * PREF_THEME_ID, then leaves through onBackPressed.
 */
public class AddThemeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_theme);
    }

    /**
     * Handlers are bound from the layout by name, so each must stay public void with one View
     * parameter. The id passed to getThemeNameById and the id stored must be the same number.
     */
    public void    OnSamsungS6Click(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(0));
        Prefs.putInt(Constants.PREF_THEME_ID,0);
        onBackPressed();
    }


    public void    OnSamsungS4NormalClick(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(1));
        Prefs.putInt(Constants.PREF_THEME_ID,1);
        onBackPressed();
    }

    public void    OnSamsungS4LollipopClick(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(2));
        Prefs.putInt(Constants.PREF_THEME_ID,2);
        onBackPressed();
    }
    public void    OnLGClick(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(3));
        Prefs.putInt(Constants.PREF_THEME_ID,3);
        onBackPressed();
    }
    public void    OnSamsungS9Click(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(4));
        Prefs.putInt(Constants.PREF_THEME_ID,4);
        onBackPressed();
    }
    public void    OnXiaomiClick(View view){
        Prefs.putString(Constants.PREF_THEME,getThemeNameById(5));
        Prefs.putInt(Constants.PREF_THEME_ID,5);
        onBackPressed();
    }

    /**
     * Overridden so the back key and every theme handler return to NewCallActivity, not to the
     * screen below, and then finish this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,NewCallActivity.class));
        finish();
    }

    /**
     * Maps a theme id to its display name. Any id outside 0 to 5, such as -1 or 6, falls through
     * the switch and gets the same name as id 4.
     */
    public static String getThemeNameById(int theme_id)
    {
        switch(theme_id)
        {
            case 0:
                return "Samsung S6";

            case 1:
                return "Samsung Theme";
            case 2:
                return "Samsung Lollipop";
            case 3:
                return "LG Theme";
            case 4:
                return "Samsung S9";
            case 5:
                return "Xiaomi";

        }
        return "Samsung S9";

    }




}
