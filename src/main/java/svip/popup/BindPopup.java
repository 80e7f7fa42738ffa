package svip.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

public final class BindPopup extends w.a.c {
    public TextView bindView;

    /**
     * bindView must be assigned before bindListeners. Its only click opens "/machine/manager".
     */
    public BindPopup(Context context) {
        super(context);
        i0(17);
        View view = C(R.id.tvBind);
        bindView = (TextView)view;
        bindListeners();
    }

    @Override
    public View b() {
        View view = x(R.layout.popup_bind_pos);
        return view;
    }

    public final void bindListeners() {
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                i.b.a.a.e.a.c().a("/machine/manager").A();
                BindPopup.this.y();
            }
        });
    }
}
