/*
 * Registers itself as the callback of its own surface holder, so the camera given at construction
 * previews into this surface from creation until destruction. Size changes are ignored, and the
 * view never opens or releases the camera itself.
 */
package com.telmevia.fakevideo;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the given camera's preview on this view's surface while the surface exists.
 */
public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public ImageSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failure to attach the display only prints the trace, and startPreview is then
            // skipped because it follows in the same try.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }
}
