package svip.popup;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class AnomalyTipPopup extends w.a.c {

    public final TextView knowView;

    public final TextView goFreezeView;

    public AnomalyTipPopup(Context context) {
        super(context);
        // Both views are assigned before bindListeners, which sets click listeners on them.
        View view = C(R.id.tvKnow);
        this.knowView = (TextView)view;
        View goFreeze = this.C(R.id.tvGoFreeze);
        this.goFreezeView = (TextView)goFreeze;
        this.i0(17);
        this.e0(false);
        this.bindListeners();
    }

    @Override
    public View b() {
        View view = this.x(R.layout.anomaly_tip_popup);
        return view;
    }

    public final void bindListeners() {
        // PopupWindow.setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            PopupWindow popupWindow = this.I();
            popupWindow.setElevation(100.0F);
        }

        this.knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnomalyTipPopup.this.y();
            }
        });
        this.goFreezeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The "/auth/unfreezeAccount" route is opened on the same click, after y().
                AnomalyTipPopup.this.y();
                i.b.a.a.e.a.c().a("/auth/unfreezeAccount").A();
            }
        });
    }
}
