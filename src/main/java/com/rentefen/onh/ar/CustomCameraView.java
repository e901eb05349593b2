/*
 * Shows a live camera preview on this surface with the android.hardware.Camera API. Surface
 * creation opens the camera and binds it to the holder, a size change picks a preview size and
 * starts the preview, and destruction stops and releases it; pause and resume run the same
 * teardown and setup. Failed opens are retried every 500 ms through a Handler. A size change
 * arriving before the camera opens is remembered in _surfaceChanged and applied afterwards using
 * the view's own size.
 */
package com.rentefen.onh.ar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CustomCameraView extends SurfaceView {
    protected Camera camera;
    protected SurfaceHolder previewHolder;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Exists only while a failed open is waiting to be retried.
     */
    protected Handler _handler;
    private Runnable _retryCamera;
    protected boolean _surfaceChanged;

    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewHolder = getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        final SurfaceHolder.Callback surfaceHolderListener = new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
                destructCamera();
            }

            public void surfaceCreated(SurfaceHolder holder) {
                setupCamera();
            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (camera != null) {
                    setupParameters(width, height);
                } else {
                    _surfaceChanged = true;
                }
            }
        };

        previewHolder.addCallback(surfaceHolderListener);
    }

    /**
     * Needs an open camera. Picks the smallest supported size larger than the surface in both
     * dimensions: with 640x480, 1280x720 and 1920x1080, an 800x480 surface gets 1280x720.
     */
    protected void setupParameters(int width, int height) {
        final Camera.Parameters parameters = camera.getParameters();

        int toWidthPreview = Integer.MAX_VALUE;
        int toHeightPreview = Integer.MAX_VALUE;

        int biggestWidth = 0;
        int biggestHeight = 0;

        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (s.width > width && s.height > height && s.width < toWidthPreview && s.height < toHeightPreview) {
                toWidthPreview = s.width;
                toHeightPreview = s.height;
            }

            if (s.width > biggestWidth && s.height > biggestHeight) {
                biggestWidth = s.width;
                biggestHeight = s.height;
            }
        }

        // True only when no size exceeded the surface, since toWidthPreview is then still
        // Integer.MAX_VALUE; a 2000x1200 surface falls back to 1920x1080.
        if (biggestWidth < toWidthPreview && biggestHeight < toHeightPreview) {
            toWidthPreview = biggestWidth;
            toHeightPreview = biggestHeight;
        }

        parameters.setPreviewSize(toWidthPreview, toHeightPreview);
        camera.setParameters(parameters);

        camera.startPreview();
    }

    private Runnable retryCamera() {
        return new Runnable() {
            public void run() {
                setupCamera();
            }
        };
    }

    private void setupCamera() {
        if (camera == null) {
            try {
                // Opening throws while the camera is busy or unavailable; the retry calls this
                // method again.
                camera = Camera.open();
            } catch (RuntimeException e) {
                // Something went wrong, wait a fraction of a second and try again. It is probably loading...
                if (_handler == null) {
                    _handler = new Handler();
                    _retryCamera = retryCamera();
                }
                _handler.postDelayed(_retryCamera, 500);

                return;
            }
            // A successful open cancels any pending retry and drops the handler.
            if (_handler != null) {
                _handler.removeCallbacks(_retryCamera);
                _retryCamera = null;
                _handler = null;
            }
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                // If the preview cannot be bound, the camera is released and no retry is
                // scheduled.
                camera.release();
                camera = null;
            }
            if (_surfaceChanged && camera != null) {
                setupParameters(this.getWidth(), this.getHeight());
            }
        }
    }

    private void destructCamera() {
        // A retry still waiting would open the camera again after the teardown.
        if (_handler != null) _handler.removeCallbacks(_retryCamera);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void pause() {
        destructCamera();
    }

    public void resume() {
        setupCamera();
    }
}
