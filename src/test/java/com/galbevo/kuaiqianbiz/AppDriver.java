package com.galbevo.kuaiqianbiz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.core.payment.other.view.CameraFrames;
import com.huawei.hms.hmsscankit.ScanUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.TradeArea;
import standin.gateway.PaymentGateway;

/**
 * Drives the app's screens on Robolectric against the backend stand-in, which runs once per test
 * JVM on a free port of 127.0.0.1 (the app reaches it through the backend.url setting).
 */
public final class AppDriver {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    public static final BackendServer backend;

    static {
        backend = new BackendServer(System.out);
        backend.seed();
        try {
            System.setProperty("backend.url", backend.start(0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PaymentGateway gateway;

    private AppDriver() {
    }

    /**
     * The payment gateway stand-in that the app's SDK posts to (started once), linked to the
     * backend, whose trade side reads the outcome of its orders there; the SDK's environment is
     * started again for it (the sdk.serviceUrl setting), as the application's start does.
     */
    public static PaymentGateway gateway() throws IOException {
        if (gateway == null) {
            gateway = new PaymentGateway();
            gateway.start();
            backend.area(TradeArea.class).gateway = gateway;
        }
        System.setProperty("sdk.serviceUrl", gateway.url());
        com.dalvonor.smartpos.sdk.core.payment.PaymentFacade.getInstance().initSdk(org.robolectric.RuntimeEnvironment.getApplication());
        return gateway;
    }

    /**
     * Makes sure the stand-in runs and the app points at it, before a screen makes a request, and
     * gives the app's singletons the state of a new process (the test JVM keeps them between tests).
     */
    public static String start() {
        app.merchant.info.MerchantInfoManager manager = app.merchant.info.MerchantInfoManager.Companion.getInstance();
        manager.loading = false;
        manager.merchantData = new androidx.lifecycle.MutableLiveData<>();
        app.resource.AppStaticData.holder.clear();
        // A new event bus: the main screens of earlier tests, never destroyed, stay subscribed to the old one.
        try {
            Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The router keeps the application of the test that first started it (a test that does not
            // reset it leaves it on its own); start it for this test's application, as the application's start does.
            resetRouter();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.galbevo.kuaiqianbiz.route.RouteTable.register();
        ARouter.init(org.robolectric.RuntimeEnvironment.getApplication());
        return backend.baseUrl();
    }

    /** Starts the app at its launcher, gives the privacy consent and returns the login screen it leads to. */
    public static com.galbevo.kuaiqianbiz.ui.login.LoginActivity startToLogin() {
        com.galbevo.kuaiqianbiz.ui.splash.SplashActivity splash =
                Robolectric.buildActivity(com.galbevo.kuaiqianbiz.ui.splash.SplashActivity.class).setup().get();
        waitFor("the privacy popup", () -> splash.privacyPopup != null && splash.privacyPopup.isShowing());
        splash.privacyPopup.findViewById(R.id.tvComplete).performClick();
        return next(splash, com.galbevo.kuaiqianbiz.ui.login.LoginActivity.class);
    }

    /** Starts the app, logs phone in with the stand-in's password and returns the main screen it reaches. */
    public static com.galbevo.kuaiqianbiz.ui.main.MainActivity login(String phone) {
        com.galbevo.kuaiqianbiz.ui.login.LoginActivity login = startToLogin();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, PASSWORD);
        ((android.widget.CheckBox) login.findViewById(R.id.cvAgree)).setChecked(true);
        click(login, R.id.tvLogin);
        return next(login, com.galbevo.kuaiqianbiz.ui.main.MainActivity.class);
    }

    /** Waits for the screen a route opened from the application and starts it. */
    public static <T extends Activity> T routed(Class<T> expected) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        waitFor("a routed screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the camera screen of the code scan (the HMS stand-in's) that screen started. */
    public static ScanUtil.ScanKitActivity camera(Activity screen) {
        // The scan's start is taken off the started screens too, so the next screen is the next one.
        shadowOf(screen).getNextStartedActivity();
        Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(ScanUtil.ScanKitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanUtil.ScanKitActivity.class, intent).setup().get();
    }

    /** Hands the ending of the screen started for a result (a scan) to the screen that started it. */
    public static void ended(Activity screen, Activity started) {
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Shows the camera of the code scan that screen started a picture of code, and hands the scan's ending to screen. */
    public static void scan(Activity screen, String code) throws Exception {
        ScanUtil.ScanKitActivity camera = camera(screen);
        CameraFrames.show(camera, code, camera::isFinishing);
        ended(screen, camera);
    }

    /** Asserts that no screen has been started. */
    public static void assertStays(Activity activity) {
        org.junit.Assert.assertNull(shadowOf(activity).peekNextStartedActivity());
        org.junit.Assert.assertFalse(activity.isFinishing());
    }

    /** Runs the main looper until done holds (network and route threads run meanwhile). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, its clock going on (animations), until done holds. */
    public static void waitAnimated(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the screen that from starts, starts it and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Waits for the notices that the main screen's home tab shows after a login and closes them, as
     * a merchant does before going on (a later popup is then the latest).
     */
    public static void closeNotices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        waitFor("the notice popup", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing()
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.guideIndicator) != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with text shows. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible view of the screen that shows text, as a user finds a control by its word. */
    public static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Prints the screen's texts and, when Robolectric draws natively (-Drobolectric.graphicsMode=NATIVE,
     * which its native runtime offers on x86-64 Linux, macOS and Windows), writes its picture to
     * target/screens/name.png.
     */
    public static void show(Activity activity, String name) throws IOException {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + texts(activity));
        View decor = activity.getWindow().getDecorView();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")) || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] picture: " + png.getAbsolutePath());
    }

    /** Runs the main looper until the app's requests have ended and what their answers posted has run. */
    public static void settle() {
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) base.net.RetrofitClient.getRetrofit().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 5_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requests.runningCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Ends the router of the test's application, so that the next application initialises its own,
     * once the test's requests have ended and what their answers posted has run: an answer left on
     * the main looper would otherwise run in the next test before its application is set up. The
     * screens' countdowns (intervals on Rx's computation scheduler) are stopped first, as the end of
     * the process stops them: the test's screens are never destroyed, and a tick would otherwise lay
     * out an old screen in the next test's setup.
     */
    public static void resetRouter() throws ReflectiveOperationException {
        io.reactivex.schedulers.Schedulers.computation().shutdown();
        io.reactivex.schedulers.Schedulers.computation().start();
        settle();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        Field debuggable = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.setBoolean(null, false);
    }
}
