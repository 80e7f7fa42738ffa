/*
 * Centered prompt with two bind buttons. Both open the "/machine/bindSn" route and then close the
 * popup. The only difference is the int extra "posType" they pass: 0 from tvBindMPOS and 1 from
 * tvBindKPOS, so the target screen can tell which button was used.
 */
package svip.popup;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class BindPosPopup extends BasePopupWindow {
    public TextView bindMposView;

    public TextView bindKposView;

    public BindPosPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        // Both views must be found before bindListeners, which sets a listener on each.
        View view = findViewById(R.id.tvBindMPOS);
        bindMposView = (TextView)view;
        view = findViewById(R.id.tvBindKPOS);
        bindKposView = (TextView)view;
        bindListeners();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_bind_pos2);
        return view;
    }

    public final void bindListeners() {
        bindMposView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Postcard postcard = ARouter.getInstance().build("/machine/bindSn");
                postcard.withInt("posType", 0);
                postcard.navigation();
                BindPosPopup.this.dismiss();
            }
        });
        bindKposView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Each click builds a new Postcard, so the extra set by one button never carries
                // over to the other.
                Postcard postcard = ARouter.getInstance().build("/machine/bindSn");
                postcard.withInt("posType", 1);
                postcard.navigation();
                BindPosPopup.this.dismiss();
            }
        });
    }
}
