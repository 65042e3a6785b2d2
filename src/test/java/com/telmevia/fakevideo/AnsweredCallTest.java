/*
 * Robolectric tests reach the answered-call screen the way a user does: open the incoming call,
 * tap "Answer", then open the screen it started. Before each test, celebrity 2 is stored and the
 * ringtone is made playable. The helpers fake what the host lacks: a camera of chosen facing, the
 * video's prepared event, and the permission answer. Their order matters: a camera must be added
 * before answer(), since the tests expect the screen to set up its preview while it opens.
 */
package com.telmevia.fakevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 8: the answered call. */
@RunWith(RobolectricTestRunner.class)
public class AnsweredCallTest {
    /**
     * Single-permission array passed both to the host grant and to the result callback, so the two
     * always agree.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        // Celebrity 2 is the one whose video file is lena_hollis.mp4 in the path check below.
        Prefs.putInt(Constants.PREF_CELEBRITY_ID, 2);
        Screens.registerRingtone();
    }

    @Test
    public void videoLoopsAndMirroredCameraShowsOnceGranted() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        AnsweredCallActivity call = answer();
        VideoView video = call.findViewById(R.id.videoView);
        assertEquals(Constants.FAKE_VIDEO_BASE_URL + "lena_hollis.mp4", shadowOf(video).getVideoPath());
        // The listener is fired by hand, so looping and volume are read from this same fake
        // player.
        MediaPlayer player = prepare(video);
        assertTrue(player.isLooping());

        // 123 is the code the screen asks with; grant() replies with the same code, or the reply
        // would not be matched.
        assertEquals(123, shadowOf(call).getLastRequestedPermission().requestCode);
        assertEquals(0, preview(call).getChildCount());
        // A denied answer leaves the preview empty; only the later granted answer adds the
        // surface.
        grant(call, PackageManager.PERMISSION_DENIED);
        assertEquals(0, preview(call).getChildCount());
        grant(call, PackageManager.PERMISSION_GRANTED);

        assertEquals(View.VISIBLE, call.findViewById(R.id.layMirrorPreviewContainer).getVisibility());
        ImageSurfaceView surface = (ImageSurfaceView) preview(call).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so firing every callback here runs
        // ImageSurfaceView.surfaceCreated and starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertTrue(shadowOf(call.camera).isPreviewing());
        // A front camera with sensor orientation 270 at display rotation 0 must give 90; the
        // rotation test below expects 0 at ROTATION_90.
        assertEquals(90, shadowOf(call.camera).getDisplayOrientation());

        Screens.tap(call, "End call");
        assertTrue(call.isFinishing());
        // Destruction is driven by hand so that the sensor unregistering and the cleared instance
        // can be checked afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
        assertFalse(shadowOf((SensorManager) call.getSystemService(Context.SENSOR_SERVICE)).hasListener(call));
        assertNull(AnsweredCallActivity.instance());
    }

    @Test
    public void muteSwitchesSoundOffAndOn() throws Exception {
        AnsweredCallActivity call = answer();
        MediaPlayer player = prepare(call.findViewById(R.id.videoView));
        ImageView mute = call.findViewById(R.id.imgSoundOnOff);
        mute.performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_mic_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_mic_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noFrontCameraShowsNoBox() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        Activity call = answer();
        assertEquals(View.GONE, call.findViewById(R.id.layMirrorPreviewContainer).getVisibility());
        // Back is ignored on this screen, so the activity stays open.
        call.onBackPressed();
        assertFalse(call.isFinishing());
    }

    @Test
    public void previewTurnsWithTheDisplayAndResumeKeepsOne() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Rotation is set before answering so the screen reads ROTATION_90 when it opens the
        // camera.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AnsweredCallActivity call = answer();
        assertEquals(0, shadowOf(call.camera).getDisplayOrientation());
        Camera first = call.camera;

        // A pause then resume must release the first camera and replace the surface, leaving one
        // child, not two.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(call);
        assertEquals(1, preview(call).getChildCount());
        assertTrue(shadowOf(first).isReleased());
    }

    /**
     * Always registers camera id 0 with sensor orientation 270, so the facing alone decides
     * whether a mirror box appears.
     */
    private static void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static AnsweredCallActivity answer() throws Exception {
        Activity incoming = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity.class));
        Screens.tap(incoming, "Answer");
        return (AnsweredCallActivity) Screens.next(incoming);
    }

    /**
     * The VideoView's shadow never prepares media, so a fresh player is handed to the screen's own
     * listener.
     */
    private static MediaPlayer prepare(VideoView video) {
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /**
     * Only a granted answer also updates the host's permission state, so the screen's own
     * permission check agrees with the result code.
     */
    private static void grant(Activity call, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        call.onRequestPermissionsResult(123, CAMERA, new int[] {result});
    }

    private static ViewGroup preview(Activity call) {
        return call.findViewById(R.id.layMirrorPreview);
    }
}
