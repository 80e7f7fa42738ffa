/*
 * Centered notice dialog that pages through system messages in a ViewPager2, with an indicator.
 * Taps outside do not close it; the close icon does, through onClick. The views are looked up once
 * in the constructor. Each call to setNotices builds a new pager adapter from the given list.
 */
package svip.popup;

import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.adapter.SysMsgPagerAdapter;

import com.galbevo.commonbase.widget.GuideIndicator;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.SysMsgBean;

import java.util.List;

public final class HomeNoticePopup extends BasePopupWindow implements View.OnClickListener {
    public SysMsgPagerAdapter noticeAdapter;

    public ViewPager2 viewPager;

    public GuideIndicator guideIndicator;

    public HomeNoticePopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        bindViews();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_home_notice);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.ivClose) {
            dismiss();
        }

    }

    public final void bindViews() {
        viewPager = (ViewPager2)findViewById(R.id.viewPager);
        guideIndicator = (GuideIndicator)findViewById(R.id.guideIndicator);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    public final void setNotices(List<SysMsgBean> datas) {
        SysMsgPagerAdapter original = new SysMsgPagerAdapter(datas);
        noticeAdapter = original;
        // The adapter is attached before the indicator is bound, so the indicator receives a pager
        // that already holds the new pages.
        ViewPager2 pager = viewPager;
        if (pager != null) {
            pager.setAdapter(noticeAdapter);
        }

        pager = viewPager;
        GuideIndicator indicator = guideIndicator;
        if (indicator != null) {
            indicator.bindViewPager(pager);
        }

    }
}
