/*
 * Runs one scan. The constructor starts the preview and asks for one frame, each frame is decoded
 * with ZXing on a private HandlerThread inside the controller's crop rectangle, and a miss asks
 * for the next frame. A hit posts the text to the callback on the given looper and stops
 * requesting frames. stop clears running, quits the decode thread and drops undelivered results,
 * and checks of running on every thread keep late frames or results from reaching the callback.
 */
package com.dalvonor.smartpos.sdk.library.scanner.decode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dalvonor.smartpos.sdk.library.scanner.ScanCallback2;
import com.dalvonor.smartpos.sdk.library.scanner.ScanController;
import com.dalvonor.smartpos.sdk.library.scanner.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes preview frames with ZXing on its own thread, within the controller's crop rectangle,
 * until one holds a code; the text goes to the controller's callback on the given looper.
 */
public class ScanTask implements Camera.PreviewCallback {

    private final Handler resultHandler;
    private final ScanController controller;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the decode thread, where every decode runs, and reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Marked volatile because stop writes it on the caller's thread while the camera, decode and
     * result threads read it.
     */
    private volatile boolean running = true;

    public ScanTask(Looper looper, ScanController controller) {
        this.resultHandler = new Handler(looper);
        this.controller = controller;
        decodeThread = new HandlerThread("ScanTask");
        decodeThread.start();
        // Preview callbacks arrive on the thread that opened the camera, so decoding is moved here
        // to keep that thread free.
        decodeHandler = new Handler(decodeThread.getLooper());
        // Needs CameraManager.init and openCamera to have run first; the frame request does
        // nothing unless the camera is open and previewing.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A stopped task or a null buffer ends the chain here, since no further frame is
        // requested.
        if (!running || data == null) {
            return;
        }
        // The size is read for each frame because the buffer is laid out at the preview size, in
        // the camera's landscape orientation.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        // Clamps the crop origin into the frame: with width 1280 and cropLeft 1500, left becomes
        // 1279, and a negative cropTop becomes 0.
        int left = Math.max(0, Math.min(controller.getCropLeft(), width - 1));
        int top = Math.max(0, Math.min(controller.getCropTop(), height - 1));
        // A crop size of zero or less means the full dimension; otherwise it is cut to fit past
        // the offset, so width 1280, left 1000 and crop width 500 give 280.
        int cropWidth = controller.getCropWidth() <= 0 ? width : Math.min(controller.getCropWidth(), width - left);
        int cropHeight = controller.getCropHeight() <= 0 ? height : Math.min(controller.getCropHeight(), height - top);
        Result result = null;
        try {
            // Reads the buffer's leading Y plane as grayscale; the final false means the image is
            // not mirrored horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    left, top, cropWidth, cropHeight, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Runs after both a hit and a miss, so no reader state carries into the next frame.
            reader.reset();
        }
        // stop may have run while decoding; returning here neither posts a result nor requests a
        // frame.
        if (!running) {
            return;
        }
        if (result != null) {
            final String text = result.getText();
            // Delivers on the looper passed to the constructor, not on the decode thread.
            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScanCallback2 callback = controller.getCallback();
                    // Checked again because stop can run between posting and delivery; the
                    // callback is fetched at delivery time, so whichever callback the controller
                    // holds then is the one that receives the text.
                    if (running && callback != null) {
                        callback.onResponse(text);
                    }
                }
            });
        } else {
            // After the constructor, this is the only place that requests frames, so each miss
            // chains to exactly one more frame.
            CameraManager.getInstance().requestPreviewFrame(this);
        }
    }

    public void stop() {
        running = false;
        // quit discards decode jobs still queued; a decode already running finishes and then sees
        // running as false.
        decodeThread.quit();
        // Removes result posts not yet delivered; the camera preview is left running by this
        // method.
        resultHandler.removeCallbacksAndMessages(null);
    }
}
