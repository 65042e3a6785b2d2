/*
 * Stores and reads a few app flags and counters in the private SharedPreferences file "game_info",
 * through static helper pairs. Each save method opens an editor, writes one key and returns the
 * result of a synchronous commit. Each restore method returns a fixed default when its key is
 * missing. NewCallActivity uses the launch count, the five-star flag and the last ad time to
 * decide when to show its rating and server dialogs.
 */
package com.telmevia.fakevideo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class GamePreferences {
    /**
     * Every method opens this same file name, so all keys share one store, and clearAll wipes them
     * together.
     */
    private static final String GAME_INFO = "game_info";

    public static boolean saveIsShownOnCancelDialog(Context context, boolean is_shown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_ok_cancel_shown", is_shown);
        // commit() writes to disk before returning and gives false if the write failed.
        return editor.commit();
    }

    public static boolean restoreShownOnCancelDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_ok_cancel_shown", false);
    }

    public static boolean saveLastDateAdShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Stores the current time as epoch milliseconds.
        editor.putLong("last_played_date", date.getTime());
        return editor.commit();
    }

    public static Date restoreLastDateAdShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // A missing key gives a Date at epoch 0. checkForServerAdsDisplay treats a time of 0 as
        // "never shown".
        return new Date(sharedPreferences.getLong("last_played_date", 0));
    }

    public static boolean saveNumGameLaunch(Context context, int num_launch) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("num_launch", num_launch);
        return editor.commit();
    }

    public static int restoreNumGameLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // The default is 1, so the first launch reads 1 and the first save stores 2.
        return sharedPreferences.getInt("num_launch", 1);
    }

    public static boolean saveIsFiveStarRating(Context context, boolean is_five) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_5_stars", is_five);
        return editor.commit();
    }

    public static boolean restoreIsFiveStarRating(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_5_stars", false);
    }

    /**
     * Removes every key in this file: the launch count, five-star flag, last ad time and dialog
     * flag all reset to their defaults.
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // The commit result is not returned here, unlike the save methods.
        editor.commit();
    }
}
