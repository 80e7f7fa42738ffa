/*
 * Centered prompt with one button that opens the "/machine/manager" route and then closes the
 * popup.
 */
package svip.popup;

import com.alibaba.android.arouter.launcher.ARouter;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class BindPopup extends BasePopupWindow {
    public TextView bindView;

    public BindPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        // Looked up before bindListeners, which needs bindView to be set.
        View view = findViewById(R.id.tvBind);
        bindView = (TextView)view;
        bindListeners();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_bind_pos);
        return view;
    }

    public final void bindListeners() {
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Navigation starts before dismiss(), the reverse of the order used in the anomaly
                // popup.
                ARouter.getInstance().build("/machine/manager").navigation();
                BindPopup.this.dismiss();
            }
        });
    }
}
