package app.svip.ui;

import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;

/**
 * InjectRenewManageActivity casts its activity component to this type, then injects the screen.
 */
public interface SvipActivityComponent {

    void injectRenewManageMembers(RenewManageActivity activity);
}
