/*
 * Drives the merchant app's auth screens through AppDriver against a backend and checks both what
 * the screens show and what the backend's AuthArea recorded. The jobs covered are signing a credit
 * card, unfreezing by face from the home tab's popup, the other unfreeze ways, changing the
 * settlement card and authenticating a swipe card. Each test starts the app, logs a merchant in
 * and reaches a screen by an ARouter path, a click or a popup. It then follows the opened screens
 * with next and waits for each answer with waitAnimated. The backend is an AppDriver static, and
 * the router is reset after each test.
 */
package com.galbevo.auth;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.auth.ui.MerchantCardAuthActivity;
import com.galbevo.auth.ui.bindcard.AddBindSignActivity;
import com.galbevo.auth.ui.bindcard.BindSignListActivity;
import com.galbevo.auth.ui.settlement.ModifyCardActivity;
import com.galbevo.auth.ui.settlement.ModifyTipActivity;
import com.galbevo.auth.ui.settlement.SettlementCardActivity;
import com.galbevo.auth.ui.unfreeze.OtherUnfreezeAccountActivity;
import com.galbevo.auth.ui.unfreeze.UnfreezeAccountActivity;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.merchant.info.MerchantInfoManager;
import standin.backend.AuthArea;
import standin.backend.BackendServer;
import standin.backend.MachineArea;
import standin.face.FaceCamera;

/**
 * The auth jobs through their screens against the backend stand-in: signing a credit card (J20)
 * and unfreezing a frozen account by a face check (J22), from the home tab's anomaly popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Card number that the photo encodes. The list later shows it as 6225 **** **** 6789, its
     * first and last four digits.
     */
    private static final String CARD = "6225880123456789";
    /**
     * Login of the merchant whose account is frozen, kept apart from PHONE, which the other tests
     * log in with.
     */
    private static final String FROZEN = "13800138301";
    /**
     * Serial of the device bound to that merchant. The unfreeze screen shows it after its label.
     */
    private static final String FROZEN_SN = "MP20261201";

    /**
     * The backend's auth area, which holds sign codes, frozen state and enrolled faces and is
     * queried by the assertions.
     */
    private final AuthArea area = backend.area(AuthArea.class);
    /**
     * Home screen returned by login, from which the first routed screen is picked up.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Starts the app afresh before each test.
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Resets ARouter after each test, since the tests navigate through it.
        AppDriver.resetRouter();
    }

    /** The popup shown last, once it shows a view with id. */
    private static View popupView(int id) {
        // Only the latest popup window is checked, and only once it is showing and holds the view,
        // so a popup that was replaced or closed is not matched.
        AppDriver.waitAnimated("a popup with its view", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        });
        // The view is looked up again after the wait, from the same latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A photo of the card: its number as a barcode (what the stand-in's recognition reads). */
    private static byte[] cardPhoto(String cardNo) throws IOException {
        // A Code 128 barcode of the number, 480 by 160, serves as the photo's content.
        BitMatrix bars = new Code128Writer().encode(cardNo, BarcodeFormat.CODE_128, 480, 160);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                // Set modules become black pixels and the rest become white.
                image.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is encoded as PNG with ImageIO, which is available because Robolectric tests
        // run on a desktop JVM.
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * Collects the text of every TextView under a view, depth first, starting with the view
     * itself.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void signingACreditCardAddsItToTheList() throws Exception {
        main = AppDriver.login(PHONE);
        // The list is reached by its route and picked up from main with next.
        ARouter.getInstance().build("/auth/bind/list").navigation();
        BindSignListActivity list = next(main, BindSignListActivity.class);
        View empty = list.findViewById(R.id.llSpace);
        AppDriver.waitAnimated("the empty list", () -> empty.getVisibility() == View.VISIBLE);

        ((ViewGroup) empty).getChildAt(1).performClick();
        // The empty view's second child, clicked above, opens the add screen.
        AddBindSignActivity add = next(list, AddBindSignActivity.class);
        TextView agreement = add.findViewById(R.id.tvLogTip);
        // The form is used only after the agreement text has loaded.
        AppDriver.waitAnimated("the agreement", () -> agreement.getText().toString().contains("《银行卡签约协议》"));
        applyWithPhoto(add);
        // Applying opens a popup for the sign code, and by then the backend has recorded the code
        // it sent to PHONE.
        EditText code = (EditText) popupView(R.id.edtBindCode);
        assertTrue(area.lastSignCode(PHONE) != null);

        // A wrong code is typed: whichever of 000000 and 111111 differs from the sent one, so a
        // sent 000000 gives 111111.
        code.setText("000000".equals(area.lastSignCode(PHONE)) ? "111111" : "000000");
        popupView(R.id.tvBindSubmit).performClick();
        AppDriver.waitAnimated("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the add screen open.
        assertFalse(add.isFinishing());

        code.setText(area.lastSignCode(PHONE));
        popupView(R.id.tvBindSubmit).performClick();
        AppDriver.waitAnimated("the signed card", add::isFinishing);
        // Signing the card closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not deliver the add screen's result to the list, so it is handed over
        // by hand, and the list reloads.
        shadowOf(list).receiveResult(new Intent(list, AddBindSignActivity.class), shadowOf(add).getResultCode(), null);
        AppDriver.waitAnimated("the reloaded list", () -> list.mAdapter.getData().size() == 1);
        BankInfo card = list.mAdapter.getData().get(0);
        assertEquals("招商银行", card.getBank());
        // The number is shown masked, keeping the first and last four digits of CARD.
        assertEquals("6225 **** **** 6789", card.getCardNo());
        assertEquals(View.GONE, empty.getVisibility());
        // The list swaps the empty view for rlAuth, whose first child opens the add screen again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlAuth).getVisibility());

        ((ViewGroup) list.findViewById(R.id.rlAuth)).getChildAt(0).performClick();
        AddBindSignActivity again = next(list, AddBindSignActivity.class);
        // The last sign code before a second apply with the same card.
        String sent = area.lastSignCode(PHONE);
        applyWithPhoto(again);
        AppDriver.waitAnimated("the signed card's answer", again::isFinishing);
        assertEquals("该卡已签约", ShadowToast.getTextOfLatestToast());
        // An already signed card ends the screen with a message and sends no new code.
        assertEquals(sent, area.lastSignCode(PHONE));
    }

    /** Takes the card's photo from the album, waits for its number, fills the rest and applies. */
    private static void applyWithPhoto(AddBindSignActivity add) throws IOException {
        // Tapping the card field opens a popup whose album entry starts an ACTION_GET_CONTENT pick
        // for a result.
        click(add, R.id.bankCardView);
        popupView(R.id.rl_album).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://photos/card.png");
        // The PNG is registered under the content URI, so the screen reads it when the pick
        // returns that URI.
        shadowOf(add.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(cardPhoto(CARD)));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        EditText cardNo = add.findViewById(R.id.etBankCardNo);
        // The screen recognises the number from the photo and fills etBankCardNo, and the rest is
        // typed only after that.
        AppDriver.waitAnimated("the recognised card number", () -> CARD.equals(cardNo.getText().toString()));

        type(add, R.id.etBankCardTime, "12/28");
        type(add, R.id.etBankCardCode, "123");
        type(add, R.id.etBankCardPhone, PHONE);
        ((CheckBox) add.findViewById(R.id.cvAgree)).setChecked(true);
        // Apply is clicked only after the agreement box is checked.
        click(add, R.id.tvApply);
    }

    /**
     * A merchant with a bound device whose account is frozen logs in; the home tab's anomaly popup
     * (the notices may show above it) leads to the unfreeze screen.
     */
    private UnfreezeAccountActivity openUnfreeze() {
        // The frozen merchant and its device binding are added only when the backend lacks them,
        // so another test's call does not add them again.
        if (backend.merchant(FROZEN) == null) {
            BackendServer.Merchant merchant = new BackendServer.Merchant(FROZEN, PASSWORD, "10301", "M10301", "赵六", 100);
            backend.addMerchant(merchant);
            backend.area(MachineArea.class).bind(merchant, MachineArea.MPOS, FROZEN_SN);
        }
        // Frozen state and the enrolled face are set on every call. The face bytes are what
        // FaceCamera must show for the check to pass.
        area.freeze(FROZEN);
        area.enrollFace(FROZEN, new byte[]{1, 2, 3});
        AppDriver.login(FROZEN);
        // A one-slot array carries the found view out of the lambda.
        View[] goFreeze = new View[1];
        AppDriver.waitAnimated("the anomaly popup", () -> {
            // Every window view is searched, since the popup may not be the top window, and only a
            // shown button counts.
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                goFreeze[0] = window.findViewById(R.id.tvGoFreeze);
                if (goFreeze[0] != null && goFreeze[0].isShown()) {
                    return true;
                }
            }
            return false;
        });
        goFreeze[0].performClick();
        // Tapping the button routes to the unfreeze screen, which is picked up with routed.
        return AppDriver.routed(UnfreezeAccountActivity.class);
    }

    @Test
    public void frozenMerchantUnfreezesByFaceFromTheAnomalyPopup() {
        UnfreezeAccountActivity unfreeze = openUnfreeze();
        // The screen shows the bound device's serial after its label.
        assertEquals("设备SN号：" + FROZEN_SN, ((TextView) unfreeze.findViewById(R.id.tvSn)).getText().toString());
        // The camera shows the enrolled face, so the check passes.
        FaceCamera.place(new byte[]{1, 2, 3});
        click(unfreeze, R.id.tvVerify);
        // The tvKnow popup marks success, and by then the backend has unfrozen the account.
        popupView(R.id.tvKnow);
        assertFalse(area.isFrozen(FROZEN));
        // The app's merchant info refreshes, and its accountException flag goes false.
        AppDriver.waitAnimated("the merchant info", () -> !MerchantInfoManager.Companion.getInstance().getMerchantInfo().getValue().getAccountException());
    }

    /** The other ways to unfreeze: a failed load clears the screen's loading; the next visit shows the way. */
    @Test
    public void otherWaysToUnfreezeShowTheirTextAndClearTheLoadingOnAFault() {
        UnfreezeAccountActivity unfreeze = openUnfreeze();
        // The next request to this path fails, so the first visit meets a network fault.
        backend.failNext.add("/freeze/qoFreezeQuestion");
        click(unfreeze, R.id.tvWatchRelation);
        OtherUnfreezeAccountActivity failed = next(unfreeze, OtherUnfreezeAccountActivity.class);
        // After the network-error toast, the screen's loading must be gone.
        AppDriver.waitForToast("网络异常，请稍后重试");
        assertFalse(failed.isLoadingShowing());

        // A second visit from the same unfreeze screen, which loads this time.
        click(unfreeze, R.id.tvWatchRelation);
        OtherUnfreezeAccountActivity other = next(unfreeze, OtherUnfreezeAccountActivity.class);
        AppDriver.waitFor("the way", () -> AppDriver.texts(other).contains("请携带本人身份证原件及收款设备，联系客服办理解冻。"));
        assertFalse(other.isLoadingShowing());
    }

    @Test
    public void otherFaceOrCancelledCheckShowsTheFailure() {
        UnfreezeAccountActivity unfreeze = openUnfreeze();
        // These bytes differ from the enrolled 1, 2, 3, so the faces do not match.
        FaceCamera.place(new byte[]{9, 9, 9});
        click(unfreeze, R.id.tvVerify);
        TextView reason = (TextView) popupView(R.id.tvFailReason);
        // The mismatch reason is shown and the account stays frozen.
        AppDriver.waitAnimated("the reason", () -> "人脸比对不一致".equals(reason.getText().toString()));
        assertTrue(area.isFrozen(FROZEN));

        // Auth-again closes the failure popup, and a second check is started.
        popupView(R.id.tvAuthAgain).performClick();
        click(unfreeze, R.id.tvVerify);
        // The reason view taken earlier is watched again, so this relies on the failure popup
        // reusing its views. The second check ends as cancelled.
        AppDriver.waitAnimated("the cancel", () -> "已取消认证".equals(reason.getText().toString()));
        // The failure popup also points to the other unfreeze ways.
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains("若多次无法完成认证，可查看其他解冻方式或联系客服"));
        assertTrue(area.isFrozen(FROZEN));
    }

    @Test
    public void changingTheSettlementCardShowsTheNewCard() {
        main = AppDriver.login(PHONE);
        // The settlement screen loads the current card's bank name.
        ARouter.getInstance().build("/auth/settlementCard").navigation();
        SettlementCardActivity settlement = next(main, SettlementCardActivity.class);
        TextView bank = settlement.findViewById(R.id.tvBankName);
        AppDriver.waitAnimated("the settlement card", () -> "中国工商银行".equals(bank.getText().toString()));

        click(settlement, R.id.llModifyCard);
        ModifyTipActivity tip = next(settlement, ModifyTipActivity.class);
        click(tip, R.id.tvModify);
        ModifyCardActivity modify = next(tip, ModifyCardActivity.class);
        // Tapping modify on the tip opens the card form and closes the tip.
        assertTrue(tip.isFinishing());
        // An 8-digit number is refused with a wrong-number toast, and the form stays open.
        type(modify, R.id.etCardNo, "62170012");
        click(modify, R.id.tvSubmit);
        AppDriver.waitAnimated("the refusal", () -> "银行卡号有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());

        // A full 16-digit number is accepted. The form closes, and the settlement screen shows the
        // new bank and number.
        type(modify, R.id.etCardNo, "6217001234567890");
        click(modify, R.id.tvSubmit);
        AppDriver.waitAnimated("the change", modify::isFinishing);
        AppDriver.waitAnimated("the new card", () -> "中国建设银行".equals(bank.getText().toString()));
        assertEquals("6217001234567890", ((TextView) settlement.findViewById(R.id.tvBankCardNo)).getText().toString());
    }

    @Test
    public void authenticatingASwipeCardListsIt() {
        main = AppDriver.login(PHONE);
        // The home tab's swipe-card entry, found by its word.
        AppDriver.clickText(main, "磁条卡认证");
        MerchantCardAuthActivity auth = next(main, MerchantCardAuthActivity.class);
        // The card holder's name loads before the form is filled.
        AppDriver.waitAnimated("the holder", () -> "张三".equals(((TextView) auth.findViewById(R.id.tvRealName)).getText().toString()));
        type(auth, R.id.etCardNo, "6222021234567890");
        type(auth, R.id.etPhone, PHONE);
        click(auth, R.id.tvSubmit);
        // After submit, the card appears in the screen's list.
        AppDriver.waitAnimated("the listed card", () -> auth.mAdapter.getData().size() == 1);
        assertEquals("中国工商银行", auth.mAdapter.getData().get(0).getBank());

        // Submitting the same card again is refused as already authenticated, and the list keeps
        // one entry.
        type(auth, R.id.etCardNo, "6222021234567890");
        type(auth, R.id.etPhone, PHONE);
        click(auth, R.id.tvSubmit);
        AppDriver.waitAnimated("the refusal", () -> "该卡已认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, auth.mAdapter.getData().size());
    }
}
