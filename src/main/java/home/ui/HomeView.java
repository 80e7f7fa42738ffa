package home.ui;

import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.kuaiqianbiz.entity.IconInfoBean;
import com.galbevo.kuaiqianbiz.entity.SysMsgBean;

import java.util.List;

import base.core.RequestBinder;

/**
 * What HomePresenter shows on the home tab. Its requests bind to the view, so they end with it.
 */
public interface HomeView extends RequestBinder {

    void loadStaticResources();

    void openWebPage(String url);

    void showBanners(List<StaticCommonBean> bannerList);

    void showIcons(List<IconInfoBean> iconList);

    void showNotices(List<SysMsgBean> noticeList);
}
