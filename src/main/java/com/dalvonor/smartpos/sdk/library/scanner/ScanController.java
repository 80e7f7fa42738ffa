/*
 * Runs one camera scan session on a SurfaceView and tells an optional ScanCallback2 of its
 * progress, failure and timeout, checking the callback for null before each use. startScan starts
 * a once-a-second countdown, then opens the preview at once if the surface is ready, or when
 * surfaceChanged first fires. startPreview opens the camera through CameraManager, maps the view's
 * position and size into camera-resolution coordinates kept in the crop fields, and creates a
 * ScanTask on the main looper with this controller. Either the countdown reaching zero or stopScan
 * ends the session; only stopScan also stops the task and closes the camera.
 */
package com.dalvonor.smartpos.sdk.library.scanner;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.library.scanner.camera.CameraManager;
import com.dalvonor.smartpos.sdk.library.scanner.decode.ScanTask;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * 扫码管理器
 * </pre>
 */
public class ScanController implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final Context context;
    /**
     * Decides whether startScan opens the preview directly or waits for surfaceChanged;
     * surfaceDestroyed clears it again.
     */
    private boolean surfaceReady;
    private ScanTask scanTask;
    private ScanCallback2 callback;
    private int cropTop = 0;
    private int cropLeft = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    /**
     * Volatile because both the timer thread and the caller of stopScan read it and set it to
     * null.
     */
    private volatile Timer timer;
    /**
     * Counted down by the timer and never reset, so a later startScan with a non-positive argument
     * resumes from what is left; a leftover 0 times out on the first tick.
     */
    private int timeoutSeconds = 30;// 默认30秒超时

    public ScanController(SurfaceView surfaceView, Context context, boolean surfaceReady) {
        this.surfaceView = surfaceView;
        this.context = context;
        this.surfaceReady = surfaceReady;
        // Runs here so CameraManager.getInstance() has been initialised before startPreview or
        // stopScan use it.
        CameraManager.init(context);
    }

    /**
     * Synchronized so a surfaceChanged preview start and a direct startScan preview start cannot
     * run at once.
     */
    private synchronized void startPreview(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openCamera(surfaceHolder);
            Point point = CameraManager.getInstance().getCameraResolution();
            int width = point.x;
            int height = point.y;

            // View left and width are scaled by camera height, and top and height by camera width.
            // For a 1280x720 camera and a 720x1000 view at top 100, y = 100*1280/1000 = 128.
            int x = surfaceView.getLeft() * height / surfaceView.getWidth();
            int y = surfaceView.getTop() * width / surfaceView.getHeight();

            // The view size cancels out, so cropWidth is the camera height and cropHeight is the
            // camera width, 720 and 1280 in the example above.
            int cropWidth = surfaceView.getWidth() * height / surfaceView.getWidth();
            int cropHeight = surfaceView.getHeight() * width / surfaceView.getHeight();

            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);

            // Created once and reused on later preview starts until stopScan sets it back to null.
            if (scanTask == null)
                scanTask = new ScanTask(MainThreadHandler.getMainLooperFrom(context),
                        ScanController.this);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (callback != null) {
                callback.onMessage("打开摄像头失败");
            }
            if (callback != null) {
                callback.onFailed("打开摄像头失败");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onMessage("打开摄像头失败");
            }
            if (callback != null) {
                callback.onFailed("打开摄像头失败");

            }
        }
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public void setCallback(ScanCallback2 callback) {
        this.callback = callback;
    }

    public ScanCallback2 getCallback() {
        return callback;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public ScanTask getScanTask() {
        return scanTask;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public int getCropTop() {
        return cropTop;
    }

    /**
     * The first tick runs at once, so with 30 seconds the messages count 29, 28, and onTimeOut
     * fires on the thirtieth tick, about 29 seconds after the start.
     */
    private void startTimeoutTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeoutSeconds--;
                if (callback != null) {
                    callback.onMessage("----timeout---" + timeoutSeconds);
                }
                if (timeoutSeconds <= 0) {
                    // Reads the field once into a local so a concurrent stopScan that sets timer
                    // to null cannot cause a null dereference here.
                    Timer currentTimer = timer;
                    if (currentTimer != null) {
                        currentTimer.cancel();
                        currentTimer.purge();
                        timer = null;

                        if (callback != null) {
                            callback.onMessage("扫码超时，计时结束");
                        }
                    }
                    CameraManager.getInstance().stopPreview();

                    // the timer thread needs a looper for the timeout callback
                    Looper.prepare();

                    if (callback != null) {
                        callback.onTimeOut();
                    }

                    // Runs work posted to this looper during onTimeout, then returns so the thread ends.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };

        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * The countdown starts before the camera opens, so a slow camera open also uses up the
     * timeout.
     */
    public void startScan(int timeoutSeconds) {
        if (timeoutSeconds > 0) {
            this.timeoutSeconds = timeoutSeconds;
        }
        startTimeoutTimer();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (surfaceReady) {
            startPreview(surfaceHolder);
        } else {
            // The preview then starts from surfaceChanged instead.
            surfaceHolder.addCallback(ScanController.this);
            // Only needed on old Android versions; newer versions set this type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void stopScan() {
        // The task and the timer are set to null after they are stopped, so a repeated call skips
        // them and only repeats the camera calls and messages.
        if (scanTask != null) {
            if (callback != null) {
                callback.onMessage("stopScan handler not null---");
            }

            scanTask.stop();
            scanTask = null;
        }

        Timer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer.purge();
            timer = null;

            if (callback != null) {
                callback.onMessage("stopScan 扫码超时，计时结束");
            }
        }

        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeCamera();

        if (callback != null) {
            callback.onMessage("stopScan stopPreview---");
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (callback != null) {
            callback.onMessage("----------------surfaceChanged");
        }
        // Only the first change after the surface was lost starts the preview; later size changes
        // are ignored.
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (callback != null) {
            callback.onMessage("----------------surfaceCreated");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (callback != null) {
            callback.onMessage("----------------surfaceDestroyed");
        }
        // The camera is not closed here; the next surfaceChanged opens it again.
        surfaceReady = false;
    }

}
