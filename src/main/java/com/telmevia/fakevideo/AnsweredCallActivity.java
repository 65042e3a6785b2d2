/*
 * Shows the answered state of a fake video call: the chosen celebrity's video loops on screen
 * while the front camera feeds a small mirrored preview. onCreate reads the theme and celebrity id
 * from preferences and parses the celebrity list from the bundled "test" asset. It then starts the
 * video and asks for camera permission through showFrontCameraTask. onPause releases the camera
 * and onResume reopens it when permission is held, with isCameraPreviewON guarding against a
 * second preview view. A proximity listener, live from onCreate to onDestroy, adds lock-screen
 * window flags, and a static field tracks the started instance.
 */
package com.telmevia.fakevideo;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AnsweredCallActivity extends Activity implements View.OnClickListener,SensorEventListener,SurfaceHolder.Callback {

    private static final int RC_READ_CAMERA_PERM =  123;
    private static final String[] READ_CAMERA = {
            Manifest.permission.CAMERA};

    int theme_id = 0;
    String theme_name;
    private int selected_celebrity_id;

    private static AnsweredCallActivity inst;
    private SensorManager mSensorManager;
    private Sensor proximitySensor;

    DefaultCelebrities defaultCelebrities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registered here and unregistered only in onDestroy, so readings keep arriving while the
        // activity is paused.
        mSensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);


        theme_name = Prefs.getString(Constants.PREF_THEME,"Samsung S9");
        theme_id = Prefs.getInt(Constants.PREF_THEME_ID,4);


        // Set before the layout: no preview view exists yet, and the video starts with sound,
        // which is the state onMuteClick toggles from.
        isCameraPreviewON = false;
        isSoundOn = true;
        setContentView(R.layout.activity_answered_call);

        layMirrorPreview = findViewById(R.id.layMirrorPreview);
        layMirrorPreviewContainer = findViewById(R.id.layMirrorPreviewContainer);



        videoView = findViewById(R.id.videoView);
        imgSoundOnOff = findViewById(R.id.imgSoundOnOff);

        // The celebrity id is a position in the list parsed from the asset; CelebritiesActivity
        // stores it from the adapter's selected row.
        selected_celebrity_id = Prefs.getInt(Constants.PREF_CELEBRITY_ID, -1);

        readDefaultCelebrityInfo();

        // The video address is the base URL, then the entry's video field, then ".mp4".
        videoView.setVideoPath(Constants.FAKE_VIDEO_BASE_URL + defaultCelebrities.getCelebrities().get(selected_celebrity_id).getVideo() + ".mp4");
        videoView.start();
        // videoPlayer is set only once the player is prepared. Until then onMuteClick does
        // nothing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps the remote video running for as long as this screen stays up.
                mediaPlayer.setLooping(true);
                videoPlayer = mediaPlayer;
            }
        });


        showFrontCameraTask();


    }


    /**
     * Parses the bundled asset "test" with Gson into defaultCelebrities. CelebritiesActivity
     * parses the same asset, so a stored position points at the same entry on both screens.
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



    VideoView videoView;
    ImageView imgSoundOnOff;
    private MediaPlayer videoPlayer;

    boolean isSoundOn;

    /**
     * Switches the player volume between 0 and full and swaps the icon. isSoundOn flips only after
     * a change is applied, so the early return before the player is prepared leaves it unchanged.
     */
    public void onMuteClick(View view)
    {

        if (videoPlayer == null)
            return;

        if(isSoundOn)
        {
            videoPlayer.setVolume(0, 0);
            imgSoundOnOff.setImageResource(R.drawable.ic_mic_off);

        }
        else
        {
            videoPlayer.setVolume(1.0f, 1.0f);
            imgSoundOnOff.setImageResource(R.drawable.ic_mic_on);
        }


        isSoundOn = !isSoundOn;

    }
    public void    OnEndCallClick(View view){

    }
    /**
     * Closes the call screen; the camera is released in onPause, which runs as the activity
     * finishes.
     */
    public void    onDeclineVideoClick(View view){
        finish();
    }


    /**
     * isCameraPreviewON is true while an ImageSurfaceView sits in layMirrorPreview; openCamera
     * sets it and onPause clears it along with the views.
     */
    boolean isCameraPreviewON;
    private LinearLayout layMirrorPreview;
    private LinearLayout layMirrorPreviewContainer;
    private ImageSurfaceView imageSurfaceView;

    Camera camera;

    /**
     * Returns at once if a preview is already showing, so calls from both onCreate and onResume
     * add only one surface view. If no front camera opens, the flag stays false and the next
     * resume tries again.
     */
    private void openCamera() {

        if (isCameraPreviewON)
            return;

        camera = getFrontCamera();
        if (camera!=null)
        {
            layMirrorPreviewContainer.setVisibility(View.VISIBLE);
            imageSurfaceView = new ImageSurfaceView(this, camera);
            layMirrorPreview.addView(imageSurfaceView);
            isCameraPreviewON = true;
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it call the annotated showFrontCameraTask
        // again once the camera request is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the preview when camera permission is held and otherwise asks for it. The annotation
     * makes EasyPermissions call this method again after a grant.
     */
    @AfterPermissionGranted(RC_READ_CAMERA_PERM)
    public void showFrontCameraTask() {
        if (hasCameraPermission()) {
            // Have permission, do the thing!
            openCamera();
        } else {
            EasyPermissions.requestPermissions(this, "You need to allow camera permission", RC_READ_CAMERA_PERM, READ_CAMERA);
        }
    }

    /**
     * Walks every camera id and opens each one that faces front. It returns the last one that
     * opened, or null when none faces front or each open throws.
     */
    private Camera getFrontCamera() {

        Camera camera = null;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for ( int i = 0; i < cameraCount; i++ ) {
            Camera.getCameraInfo( i, info );
            if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open( i );
                    Camera.getCameraInfo(i, info);
                    int rotation = this.getWindowManager().getDefaultDisplay()
                            .getRotation();
                    int degrees = 0;
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 180;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 270;
                            break;
                        default:
                            degrees = 0;
                            break;
                    }
                    // Mirror the preview for the front-facing camera
                    int result = (info.orientation + degrees) % 360;
                    // Example: sensor orientation 270 with display rotation 90 gives (270 + 90) %
                    // 360 = 0, then (360 - 0) % 360 = 0. Orientation 270 with rotation 0 gives
                    // 270, then 90. The outer % 360 turns 360 back into 0.
                    result = (360 - result) % 360;
                    camera.setDisplayOrientation(result);
                } catch ( RuntimeException e ) {
                    e.printStackTrace();
                }
            }
        }
        return camera;
    }


    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, READ_CAMERA);
    }

    /**
     * Returns the last instance that reached onStart, or null before any has started or once that
     * instance is destroyed.
     */
    public static AnsweredCallActivity instance() {
        return inst;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {

    }

    /**
     * Empty, so the back key does nothing here; within this class only onDeclineVideoClick
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {

    }




    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that showFrontCameraTask in onResume can open the preview again. The old
        // preview view goes and the camera is released, so the reopened preview is the only one.
        isCameraPreviewON = false;
        layMirrorPreview.removeAllViews();
        if (camera != null) camera.release();
    }

    /**
     * Reopens the preview closed in onPause and restarts the video if it stopped. On the first
     * resume after onCreate, openCamera returns early because the preview is already on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showFrontCameraTask();
        if (videoView.isPlaying())
            return;
        videoView.start();
    }

    /**
     * Only a reading exactly equal to the maximum range counts. Nearer readings leave the window
     * as it is, and flags once added are not cleared in this class.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

            // Proximity sensor at its maximum range: nothing near the screen
            if (event.values[0] == event.sensor.getMaximumRange())
                {
                    UnlockMe();
                }


    }

    /**
     * Lets the window turn the screen on, dismiss the keyguard and show over the lock screen.
     */
    private void UnlockMe(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onDestroy clears this only while it still points at this instance, so a newer instance
        // that started later is not wiped.
        inst = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        if (inst == this) inst = null;
    }

}
