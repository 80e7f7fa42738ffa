/*
 * Centered success dialog that tapping outside cannot close. Its one action, the tvKnow button,
 * closes the dialog and routes to /app/main through ARouter.
 */
package app.auth.popup;


import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.R;

import razerdp.basepopup.BasePopupWindow;

public final class UnfreezeSuccessPopup extends BasePopupWindow {
    public final TextView knowText;

    public UnfreezeSuccessPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        View knowView = findViewById(R.id.tvKnow);
        knowText = (TextView) knowView;
        setOutSideDismiss(false);
        setupViews();
    }

    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.auth_unfreeze_auth_success_popup);
        return contentView;
    }

    public final void setupViews() {
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The dialog is dismissed first, and then ARouter is asked to build and open the
                // route registered for /app/main.
                UnfreezeSuccessPopup.this.dismiss();
                ARouter.getInstance().build("/app/main").navigation();
            }
        });
    }
}
