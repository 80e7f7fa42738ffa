package app.svip.ui;

import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then injects the screen.
 */
public interface SvipActivityComponent {

    void injectRenewManageMembers(RenewManageActivity activity);
}
