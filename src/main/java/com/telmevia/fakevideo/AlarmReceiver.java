/*
 * Receives the broadcast from the alarm that CallAfterActivity.setAlarm schedules, and starts
 * IncomingCallActivity in a fresh task that is kept out of recents and opens with no animation.
 */
package com.telmevia.fakevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent myIntent = new Intent();
        myIntent.setClassName("com.telmevia.fakevideo",  "com.telmevia.fakevideo.IncomingCallActivity");
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TASK wipes any
        // existing task first.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(myIntent);
    }
}
