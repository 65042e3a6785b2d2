/*
 * Shows a fake incoming video call screen. onCreate reads a celebrity list from a JSON asset,
 * fills in the name and round picture of the celebrity whose index is stored in Prefs, and starts
 * a ringtone held in a static field. The answer buttons or a rightward fling open
 * AnsweredCallActivity, stop the ringtone and cancel the alarm through CallAfterActivity. The
 * decline buttons or a leftward fling just finish and stop the ringtone. A proximity reading at
 * the sensor's maximum range adds window flags that show the screen over the lock screen. The
 * sensor listener is registered in onCreate and removed in onDestroy.
 */
package com.telmevia.fakevideo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * inst is set in onStart and cleared in onDestroy. instance() returns null before the first start
 * and once that activity is destroyed.
 */
public class IncomingCallActivity extends Activity implements View.OnClickListener, SensorEventListener {
    private static IncomingCallActivity inst;

    /**
     * The field is public and static, and each onCreate reassigns it. A later instance therefore
     * replaces the reference that answerCall and rejectCall stop.
     */
    public static Ringtone ringtone;

    public static IncomingCallActivity instance() {
        return inst;
    }

    TextView txtCallerName;
    ImageView imgCallerImage;

    /**
     * This is an index into the parsed celebrity list. The value -1 means none is chosen, and
     * fillCelebrityInfo then leaves the layout's defaults.
     */
    private int selected_celebrity_id;
    DefaultCelebrities defaultCelebrities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_video);

        imgCallerImage = findViewById(R.id.imgCallerImage);
        txtCallerName = findViewById(R.id.txtCallerName);

        // onTouch hands every touch on the call layout to the detector, and SwipeGestureListener
        // turns flings into answer or reject.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        findViewById(R.id.layIncomingCall).setOnTouchListener(gestureListener);

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);

        selected_celebrity_id = Prefs.getInt(Constants.PREF_CELEBRITY_ID, -1);

        readDefaultCelebrityInfo();
        fillCelebrityInfo();

        Uri ringtoneUri = Uri.parse("android.resource://com.telmevia.fakevideo/" + R.raw.ringtone);
        if (ringtoneUri == null) ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The ringtone plays at once and stops only in answerCall or rejectCall, which is why it
        // is kept in a field.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        ringtone.play();
    }

    /**
     * Streams the asset through a JsonReader into Gson, which maps it onto DefaultCelebrities. The
     * reader is closed afterwards, and that also closes the wrapped stream.
     */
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

        // The stored id is used directly as a list position, so it must lie between 0 and size -
        // 1.
        DefaultCelebrities.Celebrity celebrity = defaultCelebrities.getCelebrities().get(selected_celebrity_id);
        txtCallerName.setText(celebrity.getName());

        String celebrity_image_url = "https://prank-app.example/videochat/" + celebrity.getPicture() + ".jpg";

        // Glide shows ic_user while loading and again if the download fails, and crops the loaded
        // picture to a circle.
        Glide.with(this)
                .load(celebrity_image_url)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imgCallerImage);

    }

    public void OnAnswerCallClick(View view) {
        answerCall();
    }

    public void OnDeclineClick(View view) {
        rejectCall();
    }

    private void answerCall() {
        Intent myIntent = new Intent(this, AnsweredCallActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the answered screen as the only activity of a
        // fresh task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);

        // finishAndRemoveTask exists from API 21. On older versions the activity just finishes and
        // may stay in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
        ringtone.stop();

        // Cancels the alarm that launched this call, through CallAfterActivity's static helper
        // rather than this class's own CancelAlarm.
        CallAfterActivity.CancelAlarm(getApplicationContext());
    }

    private void rejectCall() {
        finish();
        ringtone.stop();
    }

    /**
     * AlarmManager.cancel removes alarms whose PendingIntent matches this one: same AlarmReceiver
     * intent, request code 0 and flags 0. An alarm scheduled with a different request code or
     * extras is not affected.
     */
    public void CancelAlarm(Context context) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

    }

    /**
     * This does the same as OnAnswerCallClick and is bound from another view in the layout.
     */
    public void OnAnswerLGClick(View view) {
        answerCall();
    }

    public void OnDeclineLGClick(View view) {
        rejectCall();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The proximity sensor reports its maximum range when nothing is near. The exact float
        // comparison means only that reading triggers the unlock flags.
        if (event.values[0] == event.sensor.getMaximumRange()) {
            UnlockMe();
        }
    }

    private void UnlockMe() {

        // Adding the same flags again on later readings changes nothing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * Back is swallowed, so the screen can only be left by answering or declining.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

    }

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * These are thresholds in pixels and in pixels per second. A fling counts only if its vertical
     * drift is at most 250, its horizontal travel exceeds 50 and its horizontal speed exceeds 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Example: a finger moving from (300, 400) to (180, 420) with a velocityX of -900
                // drifts 20 vertically and travels 120 to the left, so rejectCall runs.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    rejectCall();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    answerCall();
                }
            } catch (Exception e) {
            }
            // The fling is never reported as consumed, and any exception thrown above is ignored.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        // The guard stops a newer instance that already set inst in its onStart from being cleared
        // by an older one being destroyed.
        if (inst == this) inst = null;
    }

}
