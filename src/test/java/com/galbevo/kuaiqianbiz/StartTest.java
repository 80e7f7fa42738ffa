package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.show;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import com.galbevo.kuaiqianbiz.ui.login.LoginActivity;
import com.galbevo.kuaiqianbiz.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the Application and the launcher, whose privacy consent leads to login.
 * With -Dtest=StartTest it is also the way to see the app run (texts printed, picture written).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    @Test
    public void launcherAsksConsentThenLeadsToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the privacy popup", () -> splash.privacyPopup.isShowing());
        splash.privacyPopup.findViewById(R.id.tvComplete).performClick();

        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        waitFor("the agreement text", () -> login.findViewById(R.id.tvLogTip).toString() != null
                && ((android.widget.TextView) login.findViewById(R.id.tvLogTip)).getText().length() > 0);
        show(login, "login");
    }
}
