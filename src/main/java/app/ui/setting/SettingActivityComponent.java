package app.ui.setting;

import com.galbevo.kuaiqianbiz.ui.my.MerchantInfoActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then calls injectMerchantInfoMembers.
 */
public interface SettingActivityComponent {

    void injectMerchantInfoMembers(MerchantInfoActivity activity);
}
