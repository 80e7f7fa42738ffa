/*
 * Checks that the bind screen's scan button starts the card SDK's device search and that picking a
 * reader there fills the SN field with that reader's serial. setUp starts the app, turns the radio
 * on and creates one reader at MAC with a known serial. The test logs in, routes to the bind
 * screen, taps scan and picks the reader by name and MAC, then waits for the serial to show.
 * tearDown removes the reader and resets the router.
 */
package com.galbevo.machine;

import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;

import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.core.payment.cp.CardScreens;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.QueryDeviceViewViewInfoActivity;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.machine.ui.BindSnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.reader.NewlandReader;
import standin.reader.ReaderBluetoothDevice;

/** The bind screen fills in the SN of the reader the SDK's device search picks (J8). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderBluetoothDevice.class)
public class BindSnReaderTest {

    /**
     * The search pick in the test passes this same MAC, which ties the picked entry to the reader
     * made in setUp.
     */
    private static final String MAC = "00:11:22:33:44:31";
    private NewlandReader reader;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppDriver.start();
        CardScreens.radioOn();
        reader = new NewlandReader(MAC);
        // This serial is the value the test waits to see in the SN field.
        reader.card.serial = "NL2026000777";
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Removes the reader created in setUp.
        reader.remove();
        AppDriver.resetRouter();
    }

    @Test
    public void theReadersSnIsFilledIn() throws InterruptedException {
        MainActivity main = AppDriver.login(AppDriver.PHONE);
        AppDriver.closeNotices();
        // Opens the bind screen by its router path, with the main screen as the starting context.
        ARouter.getInstance().build("/machine/bindSn").navigation(main);
        BindSnActivity bind = next(main, BindSnActivity.class);
        // Tapping scan is what starts the SDK's device search screen returned by
        // CardScreens.started.
        click(bind, R.id.ivScan);
        QueryDeviceViewViewInfoActivity search = CardScreens.started(bind);
        CardScreens.pickReader(search, "ME31-0007", MAC);
        // The SN is filled in after the pick rather than at once, so the test waits for the text
        // instead of reading it directly.
        waitFor("the SN", () -> ((TextView) bind.findViewById(R.id.tvSn)).getText().toString().equals("NL2026000777"));
    }
}
