/*
 * Centered warning dialog with two buttons. One button only closes it; the other closes it and
 * also opens the unfreeze-account route. Taps outside the dialog do not close it.
 */
package svip.popup;

import com.alibaba.android.arouter.launcher.ARouter;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class AnomalyTipPopup extends BasePopupWindow {

    public final TextView knowView;

    public final TextView goFreezeView;

    public AnomalyTipPopup(Context context) {
        super(context);
        // Both views are looked up before bindListeners runs, because it sets a listener on each
        // one through these fields.
        View view = findViewById(R.id.tvKnow);
        this.knowView = (TextView)view;
        View goFreeze = findViewById(R.id.tvGoFreeze);
        this.goFreezeView = (TextView)goFreeze;
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        this.bindListeners();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.anomaly_tip_popup);
        return view;
    }

    public final void bindListeners() {
        // PopupWindow.setElevation exists only from API 21 on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= 21) {
            PopupWindow popupWindow = getPopupWindow();
            popupWindow.setElevation(100.0F);
        }

        // Closes the popup with no navigation.
        this.knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnomalyTipPopup.this.dismiss();
            }
        });
        this.goFreezeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The "/auth/unfreezeAccount" route is opened on the same click, after dismiss().
                AnomalyTipPopup.this.dismiss();
                ARouter.getInstance().build("/auth/unfreezeAccount").navigation();
            }
        });
    }
}
