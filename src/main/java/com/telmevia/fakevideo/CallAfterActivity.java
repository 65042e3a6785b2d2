/*
 * Lets the user choose how long to wait before the fake incoming call appears, either from a row
 * of presets or by typing a number in seconds or minutes. onCreate cancels any pending call alarm,
 * wires the preset switch and the text watcher, and loads an ad once
 * NewCallActivity.isPastReleaseTime() allows. OnStartClick turns the choice into
 * callDelayTimeInSec. It then either starts IncomingCallActivity at once or schedules an exact
 * alarm that reaches AlarmReceiver, and closes this screen and its task.
 */
package com.telmevia.fakevideo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import lib.kingja.switchbutton.SwitchMultiButton;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;

public class CallAfterActivity extends AppCompatActivity {



    RadioGroup grpTimeInterval;
    ExtendedEditText callAfterEditText;

    boolean isDuplicateCallItem;

    private AdRequest adRequest;
    private com.google.android.gms.ads.AdView adView;

    SwitchMultiButton swiCallAfter;

    /**
     * Tab labels, in the same order as the positions onSwitchListener maps to seconds: index 3 is
     * 15 seconds and index 6 is 300.
     */
    private String[] callAfterArray = {"now", "5 sec", "10 sec", " 15 sec","1 min","2 min","5 min"};

    /**
     * Delay set by the preset switch. In OnStartClick, non-empty typed text overwrites it, and 0
     * means the call starts immediately.
     */
    int callDelayTimeInSec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_after);
        grpTimeInterval = findViewById(R.id.grpTimeInterval);
        callAfterEditText = findViewById(R.id.edtDelayTime);


        callAfterEditText.addTextChangedListener(EditTextChangeListener);

        callAfterEditText.clearFocus();
        swiCallAfter = findViewById(R.id.swiCallAfter);
        swiCallAfter.setText(callAfterArray);
        swiCallAfter.setOnSwitchListener(onSwitchListener);
        // Opening this screen cancels any call alarm scheduled earlier from here.
        CancelAlarm(getApplicationContext());

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            isDuplicateCallItem =  extras.getBoolean("duplicate_item",false);
        }

        adRequest = new AdRequest.Builder()
                .build();


        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE );
        adView.setAdUnitId(Constants.ADMOB_BANNER);
        LinearLayout layout = findViewById(R.id.layAdMob);
        layout.addView(adView);
        // The ad loads only when NewCallActivity.isPastReleaseTime() returns true.
        if (NewCallActivity.isPastReleaseTime())
        adView.loadAd(adRequest);






    }


    public void    OnStartClick(View view){


        // Typed text overrides the preset. With the seconds radio checked it counts in seconds;
        // otherwise in minutes, so 3 gives 180. Text that parseInt can't read, such as a number
        // too long for an int, is ignored and the screen stays open.
        if(callAfterEditText.getText().length() > 0)
        {
            try {
                if(grpTimeInterval.getCheckedRadioButtonId() == R.id.rbSeconds)
                {
                    callDelayTimeInSec = Integer.parseInt(callAfterEditText.getText().toString());
                }
                else // minutes
                {
                    callDelayTimeInSec = Integer.parseInt(callAfterEditText.getText().toString()) * 60;
                }
            } catch (NumberFormatException e) {
                return;
            }

        }

        // Zero, from the first tab or a typed 0, skips the alarm. Any other value is turned from
        // seconds into milliseconds: the "2 min" tab gives 120 seconds and 120000 ms.
        if(callDelayTimeInSec == 0)
        {
            startIncomingActivityNow();
        }
        else
        {
            setAlarm(this,callDelayTimeInSec * 1000);
        }


        // finishAndRemoveTask needs API 21, so older devices fall back to finish, which leaves the
        // task in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else{
            finish();
        }

    }

    private void startIncomingActivityNow() {
        Intent tempIntent = new Intent(this, IncomingCallActivity.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(tempIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else{
            finish();
        }

    }

    /**
     * A fixed request code with FLAG_CANCEL_CURRENT replaces any earlier alarm from here, so only
     * one scheduled call is pending. CancelAlarm uses the same request code, 0.
     */
    public void setAlarm(Context context,int delay)
    {

        int alarmUniqueCode = 0;

        PendingIntent pendingIntent;
        Intent myIntent = new Intent(context , AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, alarmUniqueCode, myIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // On API 23 and up, setExactAndAllowWhileIdle fires even when the device is idle. API 19
        // to 22 use setExact, and older ones use set. Each uses wall-clock RTC_WAKEUP, so the
        // alarm fires at the current time plus the delay and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP ,System.currentTimeMillis() + delay, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP ,System.currentTimeMillis() + delay, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP ,System.currentTimeMillis() + delay, pendingIntent);
            }
        }

    }

    /**
     * Builds a PendingIntent with the same receiver and request code 0 that setAlarm uses, so the
     * alarm manager cancels that alarm.
     */
    public static void CancelAlarm(Context context)
    {

        PendingIntent pendingIntent;
        Intent myIntent = new Intent(context , AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent,0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

    }


    /**
     * Maps switch positions 0 to 6 to seconds; a position outside that range leaves the previous
     * delay in place.
     */
    private SwitchMultiButton.OnSwitchListener onSwitchListener = new SwitchMultiButton.OnSwitchListener() {
        @Override
        public void onSwitch(int position, String tabText) {



            switch (position)
            {
                case 0:
                    callDelayTimeInSec = 0;
                    break;
                case 1:
                    callDelayTimeInSec = 5;
                    break;
                case 2:
                    callDelayTimeInSec = 10;
                    break;
                case 3:
                    callDelayTimeInSec = 15;
                    break;
                case 4:
                    callDelayTimeInSec = 60;
                    break;
                case 5:
                    callDelayTimeInSec = 120;
                    break;
                case 6:
                    callDelayTimeInSec = 300;
                    break;
            }

        }
    };




    /**
     * Keeps the two inputs apart on screen: typing clears the preset tabs, and emptying the field
     * reselects "now". Clearing the tabs does not reset callDelayTimeInSec; OnStartClick lets
     * non-empty text override it.
     */
    private TextWatcher EditTextChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int pos, int before, int count) {


            if(callAfterEditText.getText().length() > 0)
            {
                // a custom time was entered: clear the preset selection
                swiCallAfter.clearSelection();

            }
            else
            {
                // no custom time: fall back to the default "now" tab
                swiCallAfter.setSelectedTab(0);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int pos, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };









    /**
     * Back returns to NewCallActivity, and the alarm cancelled in onCreate stays cancelled.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,NewCallActivity.class));
        finish();
    }
}
