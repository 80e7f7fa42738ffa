/*
 * Tests the account book and trade detail over collections made in the app. Each test logs in its
 * own merchant (ids 20101 to 20103), so counts and sums come only from that test's trades. Trades
 * are made through TradeJobsTest.collectByShownCode before the book is opened. The book shows a
 * page of ten with the success count and amount, loads more on request, can go back a month, and
 * opens the detail of a tapped trade.
 */
package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.texts;
import static com.galbevo.kuaiqianbiz.AppDriver.waitAnimated;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.TradeJobsTest.collectByShownCode;
import static com.galbevo.kuaiqianbiz.TradeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.trade.ui.account.AccountBookActivity;
import com.galbevo.trade.ui.account.TradeDetailActivity;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

/**
 * The account book (home icon 1) and the trade detail, over collections made through the app and
 * paid in the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /** Logs in a merchant of its own with the code the customer pays. */
    private static MainActivity login(String id) {
        BackendServer.Merchant merchant = TradeJobsTest.merchant(id);
        // openCToB is set before the login, so the merchant can collect by the code the customer
        // pays.
        merchant.openCToB = true;
        return TradeJobsTest.login(merchant);
    }

    /** Opens the account book from home icon 1 and waits for its first page. */
    private static AccountBookActivity openAccountBook(MainActivity main, String successNo) {
        // Index 0 is the first home icon, the account book.
        TradeJobsTest.clickHomeIcon(main, 0);
        AccountBookActivity book = next(main, AccountBookActivity.class);
        // The success-count text shows once the first page has arrived, so waiting on it also
        // waits for the list.
        waitAnimated("the trades", () -> texts(book).contains(successNo));
        return book;
    }

    @Test
    public void accountBookPagesThroughTheCollectionsUnderTheirSuccessCountAndAmount() throws Exception {
        MainActivity main = login("20101");
        // Eleven collections are made, 11.11 to 21.11. Their sum is 176 yuan plus 11 × 0.11 =
        // 177.21, which is the amount checked below.
        for (int yuan = 11; yuan <= 21; yuan++) {
            collectByShownCode(main, yuan + ".11");
        }

        AccountBookActivity book = openAccountBook(main, "成功交易11笔");
        List<String> shown = texts(book);
        assertTrue(shown.toString(), shown.contains("成功金额177.21元"));
        // Newest first, a page of ten.
        assertTrue(shown.toString(), shown.indexOf("21.11") < shown.indexOf("20.11"));
        assertEquals(10, book.adapter.getData().size());

        // autoLoadMore asks for the second page, which holds just the eleventh trade.
        book.refreshLayout.autoLoadMore();
        waitAnimated("the second page", () -> book.adapter.getData().size() == 11);
        RecyclerView list = book.findViewById(R.id.rvList);
        // texts reads only rows that are bound, so the list is scrolled to the last row before
        // looking for 11.11.
        list.scrollToPosition(11);
        waitFor("the oldest trade", () -> texts(book).contains("11.11"));

        list.scrollToPosition(0);
        // Child 0 carries the month header (tvMonth), so the newest trade, 21.11, is child 1.
        waitFor("the newest trade", () -> list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.tvMonth) != null);
        list.getChildAt(1).performClick();
        TradeDetailActivity detail = next(book, TradeDetailActivity.class);
        waitFor("the trade", () -> text(detail, R.id.tvAmount).equals("21.11"));
        assertEquals("交易成功", text(detail, R.id.tvTradeStatus));
    }

    @Test
    public void anEarlierMonthListsNoTrades() throws Exception {
        MainActivity main = login("20103");
        collectByShownCode(main, "3.33");
        AccountBookActivity book = openAccountBook(main, "成功交易1笔");

        click(book, R.id.tvPrevMonth);
        waitAnimated("the earlier month", () -> texts(book).contains("成功交易0笔"));
        assertTrue(book.adapter.getData().isEmpty());
        // The expected label is last month from the current date in the book's year-month format,
        // so the check holds whenever it runs.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime()), text(book, R.id.tvMonth));
    }

    @Test
    public void resultDetailShowsTheTrade() throws Exception {
        GatheringResultActivity result = collectByShownCode(login("20102"), "7.58");
        click(result, R.id.tvOrderDetail);
        TradeDetailActivity detail = next(result, TradeDetailActivity.class);
        waitFor("the trade", () -> text(detail, R.id.tvAmount).equals("7.58"));
        assertEquals("交易成功", text(detail, R.id.tvTradeStatus));
        assertEquals("实时结算 支付宝/微信收款码", text(detail, R.id.tvDesc));
        // Opening the detail finishes the result screen.
        assertTrue(result.isFinishing());
    }
}
