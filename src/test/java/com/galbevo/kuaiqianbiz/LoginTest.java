package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.assertStays;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.show;
import static com.galbevo.kuaiqianbiz.AppDriver.startToLogin;
import static com.galbevo.kuaiqianbiz.AppDriver.texts;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.galbevo.kuaiqianbiz.ui.login.CodeLoginActivity;
import com.galbevo.kuaiqianbiz.ui.login.ForgetActivity;
import com.galbevo.kuaiqianbiz.ui.login.LoginActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.merchant.info.MerchantInfoManager;
import app.util.holder.ObjectHolder;
import base.util.SpUtil;
import org.greenrobot.eventbus.EventBus;
import standin.backend.BackendServer;

/**
 * The login jobs through the real screens against the backend stand-in: by password, by SMS code,
 * their failures, a password reset, and the end of an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /**
     * Every successful login here ticks the agreement box before tapping login; the box stays
     * ticked for the later attempts on the same screen.
     */
    private static void agree(android.app.Activity screen) {
        ((CheckBox) screen.findViewById(R.id.cvAgree)).setChecked(true);
    }

    /**
     * next fails unless the screen just started is a MainActivity, so it has to be called right
     * after the login tap.
     */
    private static MainActivity assertMain(android.app.Activity from) throws Exception {
        MainActivity main = next(from, MainActivity.class);
        assertTrue(from.isFinishing());
        assertTrue(texts(main).containsAll(Arrays.asList("首页", "SVIP", "我的")));
        assertEquals(MainActivity.TAB_HOME, main.currentTab);
        return main;
    }

    @Test
    public void passwordLoginReachesMainScreen() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, PASSWORD);
        agree(login);
        click(login, R.id.tvLogin);

        MainActivity main = assertMain(login);
        // The defaults are 0, so a key that was never written fails these checks rather than
        // passing.
        assertEquals("10001", SpUtil.getString("MERCHANT_ID"));
        assertEquals(400, SpUtil.getInt("MERCHANT_STATUS", 0));
        assertEquals(1000, SpUtil.getInt("USER_PRODUCT_KIND", 0));
        show(main, "main");
    }

    @Test
    public void expiredSessionLeadsBackToLogin() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, PASSWORD);
        agree(login);
        click(login, R.id.tvLogin);
        MainActivity main = assertMain(login);
        // Waits until merchant info has loaded, so that the later null check proves it was cleared
        // rather than never set.
        waitFor("the merchant detail", () -> MerchantInfoManager.Companion.getInstance().getMerchantInfo().getValue() != null);

        // The session is expired on the backend first; the event then makes the main screen hand
        // over to login.
        backend.expireSessions(PHONE);
        EventBus.getDefault().post(new ObjectHolder(20));
        LoginActivity again = next(main, LoginActivity.class);
        // The type extra is 1, and the stored token and merchant data are emptied.
        assertEquals(1, again.getIntent().getIntExtra("type", 0));
        assertTrue(main.isFinishing());
        assertEquals("", SpUtil.getToken());
        assertNull(MerchantInfoManager.Companion.getInstance().merchantData.getValue());
    }

    @Test
    public void mainScreenOpenedAfterLogoutHandsOverToLogin() {
        // Opening the main screen with type 1 and no login must forward the same type to
        // LoginActivity and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1)).setup().get();
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(1, login.getIntent().getIntExtra("type", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void smsCodeLoginReachesMainScreen() throws Exception {
        LoginActivity login = startToLogin();
        click(login, R.id.tvCodeLogin);
        CodeLoginActivity codeLogin = next(login, CodeLoginActivity.class);
        // Switching to SMS login finishes the password login screen.
        assertTrue(login.isFinishing());

        type(codeLogin, R.id.etPhone, PHONE);
        click(codeLogin, R.id.tvCode);
        waitForToast("短信发送成功");
        // The code is read from the backend's last SMS login message for this phone, so the SMS
        // must have been sent first.
        String code = backend.lastSmsCode(PHONE, BackendServer.SMS_LOGIN);
        type(codeLogin, R.id.etCode, code);
        agree(codeLogin);
        click(codeLogin, R.id.btnLogin);

        assertMain(codeLogin);
        // An SMS login also stores its token under MPOS_TOKEN.
        assertEquals(SpUtil.getToken(), SpUtil.getString("MPOS_TOKEN"));
    }

    @Test
    public void failedLoginsEndInTheirMessage() {
        LoginActivity login = startToLogin();
        agree(login);

        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, "");
        click(login, R.id.tvLogin);
        waitForToast("请输入密码");
        assertStays(login);

        type(login, R.id.etPassword, "wrong-password");
        click(login, R.id.tvLogin);
        waitForToast("账号或密码错误");
        // The wrong-password case also waits for the loading view to close before checking the
        // screen.
        waitFor("the loading view to close", () -> !login.isLoadingShowing());
        assertStays(login);

        type(login, R.id.etPhone, "13900000000");
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.tvLogin);
        waitForToast("该手机号未注册");
        assertStays(login);
        // No attempt saved a token.
        assertEquals("", SpUtil.getToken());
    }

    @Test
    public void passwordResetLetsTheMerchantLogInWithTheNewPassword() throws Exception {
        String phone = "13700137000";
        // A separate merchant, so that the shared PHONE's password is not changed.
        backend.addMerchant(new BackendServer.Merchant(phone, "111111", "10002", "M10002", "李四", 100));
        LoginActivity login = startToLogin();
        click(login, R.id.llForgetPwd);
        ForgetActivity forget = next(login, ForgetActivity.class);

        type(forget, R.id.etPhone, phone);
        agree(forget);
        click(forget, R.id.tvCode);
        waitForToast("短信发送成功");
        type(forget, R.id.etCode, backend.lastSmsCode(phone, BackendServer.SMS_FORGET));
        type(forget, R.id.etNewPwd, "new-pass-1");
        type(forget, R.id.etNewPwdTwo, "new-pass-1");
        click(forget, R.id.tvRegist);
        waitForToast("修改成功");
        // After a successful reset the reset screen finishes, and the login screen that opened it
        // is used again.
        assertTrue(forget.isFinishing());

        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, "111111");
        agree(login);
        click(login, R.id.tvLogin);
        // The old password is refused after the reset.
        waitForToast("账号或密码错误");

        type(login, R.id.etPassword, "new-pass-1");
        click(login, R.id.tvLogin);
        assertMain(login);
    }
}
