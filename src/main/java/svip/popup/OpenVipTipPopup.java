/*
 * Centered prompt whose open button posts an ObjectHolder event on the default EventBus and then
 * closes the popup. Whatever happens next is left to the event's subscribers.
 */
package svip.popup;

import org.greenrobot.eventbus.EventBus;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.util.holder.ObjectHolder;

import com.galbevo.kuaiqianbiz.R;

public final class OpenVipTipPopup extends BasePopupWindow {
    public TextView openView;

    public OpenVipTipPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        View view = findViewById(R.id.tvOpen);
        this.openView = (TextView)view;
        this.bindListeners();
    }

    @Override
    public View onCreateContentView() {
        View view = this.createPopupById(R.layout.popup_open_vip_tip);
        return view;
    }

    public final void bindListeners() {
        this.openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Both the constructor argument and the data are 1. Subscribers to ObjectHolder on
                // the default bus receive the event, and it is posted before dismiss().
                ObjectHolder event = new ObjectHolder(1);
                event.setData(1);
                EventBus.getDefault().post(event);
                OpenVipTipPopup.this.dismiss();
            }
        });
    }
}
