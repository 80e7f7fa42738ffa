package svip.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class BindPosPopup extends w.a.c {
    public TextView bindMposView;

    public TextView bindKposView;

    /**
     * The views must be assigned before bindListeners runs.
     */
    public BindPosPopup(Context context) {
        super(context);
        i0(17);
        View view = C(R.id.tvBindMPOS);
        bindMposView = (TextView)view;
        view = C(R.id.tvBindKPOS);
        bindKposView = (TextView)view;
        bindListeners();
    }

    @Override
    public View b() {
        View view = x(R.layout.popup_bind_pos2);
        return view;
    }

    public final void bindListeners() {
        bindMposView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                i.b.a.a.d.a postcard = i.b.a.a.e.a.c().a("/machine/bindSn");
                // posType is 0 for the MPOS button and 1 for the KPOS button. Both buttons open
                // the same "/machine/bindSn" route and differ only by this value.
                postcard.M("posType", 0);
                postcard.A();
                BindPosPopup.this.y();
            }
        });
        bindKposView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                i.b.a.a.d.a postcard = i.b.a.a.e.a.c().a("/machine/bindSn");
                postcard.M("posType", 1);
                postcard.A();
                BindPosPopup.this.y();
            }
        });
    }
}
