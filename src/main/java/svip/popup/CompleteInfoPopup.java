package svip.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

import n.s_2;

/**
 * Texts and callbacks are set through the chained setters after construction. Callbacks are read
 * at click time, so setting one later still takes effect.
 */
public final class CompleteInfoPopup extends w.a.c {

    public TextView messageView;

    public TextView completeView;

    public TextView closeView;

    public TextView tipsView;

    public n.z.b.a<s_2> closeCallback;

    public n.z.b.a<s_2> completeCallback;

    public CompleteInfoPopup(Context context) {
        super(context);
        i0(17);
        View message = C(R.id.tvMessage);
        this.messageView = (TextView) message;
        View complete = C(R.id.rlComplete);
        this.completeView = (TextView) complete;
        View close = C(R.id.rlClose);
        this.closeView = (TextView) close;
        View tips = C(R.id.tvTips);
        this.tipsView = (TextView) tips;
        bindListeners();
    }

    @Override
    public View b() {
        View view = x(R.layout.popup_complete_info_tip);
        return view;
    }

    /**
     * A button with no callback does nothing on click. Unlike the other popups, neither listener
     * here calls y(), so anything after a click is left to the callbacks.
     */
    public final void bindListeners() {
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                n.z.b.a callback = CompleteInfoPopup.this.closeCallback;
                if (callback != null) {
                    callback.a();
                }
            }
        });
        this.completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                n.z.b.a callback = CompleteInfoPopup.this.completeCallback;
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    public final CompleteInfoPopup setMessage(String str) {
        this.messageView.setText(str);
        return this;
    }

    /**
     * Replaces any earlier close callback; passing null makes the button do nothing.
     */
    public final CompleteInfoPopup setCloseButton(String str, n.z.b.a<s_2> callback) {
        this.closeCallback = callback;
        this.closeView.setText(str);
        return this;
    }

    public final CompleteInfoPopup setCompleteButton(String str, n.z.b.a<s_2> callback) {
        this.completeView.setText(str);
        this.completeCallback = callback;
        return this;
    }

    public final CompleteInfoPopup setTips(String str) {
        this.tipsView.setText(str);
        return this;
    }
}
