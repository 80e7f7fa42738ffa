/*
 * Keeps one process-wide camera: init stores it with the application context, and openCamera opens
 * the default camera and binds the preview surface. Preview and frame requests act only while the
 * camera is open, or open and previewing. Every instance method is synchronized, so the camera and
 * the previewing flag are shared under one lock. The order of calls is init, openCamera,
 * startPreview, then repeated requestPreviewFrame, then stopPreview and closeCamera.
 */
package com.dalvonor.smartpos.sdk.library.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The rear camera (android.hardware.Camera) that the scanner previews and takes frames from.
 */
public class CameraManager {

    /**
     * Set by the first init call; getInstance returns null until that call has run.
     */
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton keeps no activity; a second init call
            // is ignored, even with another context.
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no rear camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Rotates only the on-screen preview by 90 degrees; the frame bytes passed to preview
        // callbacks stay in the camera's landscape layout.
        camera.setDisplayOrientation(90);
    }

    /** Preview size in camera pixels (landscape: x is the long side) */
    public synchronized Point getCameraResolution() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }

    public synchronized void startPreview() {
        // The previewing flag turns repeated start calls into no-ops.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Asks for the next preview frame */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // One-shot means the callback receives a single frame, so each further frame needs
            // another call, as ScanTask makes after a miss.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot request before stopping, so no frame arrives after the
            // stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            // A released camera can't be reused, so the field is nulled and the next openCamera
            // opens a fresh one.
            camera.release();
            camera = null;
            previewing = false;
        }
    }
}
