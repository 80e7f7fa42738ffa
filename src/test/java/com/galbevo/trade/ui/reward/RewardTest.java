/*
 * Drives the reward flow from the main screen: opening the reward screen, checking the balance and
 * entry count, then a withdrawal that is first refused for exceeding the balance and then
 * accepted. openReward is used both before and after the withdrawal. The drop in balance and the
 * extra entry show the backend took the amount.
 */
package com.galbevo.trade.ui.reward;

import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.trade.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My reward: the balance and its entries, and a withdrawal that the backend checks and takes from
 * the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /**
     * Routes to the reward screen and blocks until both the balance text and the list's item count
     * match. That lets a caller check backend state simply by opening the screen again.
     */
    private static MyRewardActivity openReward(MainActivity main, String balance, int entries) {
        ARouter.getInstance().build("/trade/reward").navigation(main);
        MyRewardActivity reward = next(main, MyRewardActivity.class);
        // The balance arrives from the backend after the screen opens, so it is waited for rather
        // than read at once.
        waitFor("balance " + balance, () -> balance.equals(((TextView) reward.findViewById(R.id.tvBalance)).getText().toString()));
        waitFor(entries + " entries", () -> ((androidx.recyclerview.widget.RecyclerView) reward.findViewById(R.id.recyclerView))
                .getAdapter().getItemCount() == entries);
        return reward;
    }

    @Test
    public void merchantWithdrawsPartOfTheReward() {
        MainActivity main = AppDriver.login(AppDriver.PHONE);
        // The merchant starts with a balance of 100.00 and one entry.
        MyRewardActivity reward = openReward(main, "100.00", 1);

        click(reward, R.id.tvWithdraw);
        WithdrawActivity withdraw = next(reward, WithdrawActivity.class);
        // Waiting for this line makes sure the withdrawable amount has loaded before any amount is
        // submitted.
        waitFor("the rule", () -> ((TextView) withdraw.findViewById(R.id.tvCashAmount)).getText().toString().equals("可提现金额100.0元"));
        // 200 is more than the 100 available, so the submit is refused with a toast and the screen
        // stays open.
        type(withdraw, R.id.etAmount, "200");
        click(withdraw, R.id.tvSubmit);
        waitForToast("可提现金额不足");
        assertFalse(withdraw.isFinishing());
        // An amount with fen is taken exactly: 1999 fen.
        type(withdraw, R.id.etAmount, "19.99");
        click(withdraw, R.id.tvSubmit);
        waitForToast("提现申请已提交");
        // An accepted withdrawal closes the screen.
        assertTrue(withdraw.isFinishing());

        // The balance is now 100.00 − 19.99 = 80.01, and the withdrawal adds a second entry.
        openReward(main, "80.01", 2);
    }
}
