/*
 * Centered message dialog whose texts and button actions the caller supplies through chained
 * setters. Each setter returns the popup itself, as in popup.setMessage(m).setCompleteButton(t,
 * cb).setTips(s). The callbacks are stored in fields and read only when a button is clicked. This
 * means they can be set or replaced at any time after construction.
 */
package svip.popup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;


public final class CompleteInfoPopup extends BasePopupWindow {

    public TextView messageView;

    public TextView completeView;

    public TextView closeView;

    public TextView tipsView;

    /**
     * Runs on each tap of rlClose. It is a Kotlin Function0, so a Kotlin lambda can be passed in
     * directly.
     */
    public Function0<Unit> closeCallback;

    public Function0<Unit> completeCallback;

    public CompleteInfoPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        View message = findViewById(R.id.tvMessage);
        this.messageView = (TextView) message;
        View complete = findViewById(R.id.rlComplete);
        this.completeView = (TextView) complete;
        View close = findViewById(R.id.rlClose);
        this.closeView = (TextView) close;
        View tips = findViewById(R.id.tvTips);
        this.tipsView = (TextView) tips;
        // bindListeners runs once, here. The listeners read the callback fields on every click
        // instead of capturing them at this point.
        bindListeners();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_complete_info_tip);
        return view;
    }

    /**
     * A button with no callback does nothing on click. Unlike the other popups, neither listener
     * here calls dismiss(), so anything after a click is left to the callbacks.
     */
    public final void bindListeners() {
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The callback is read into a local before the null check, so the check and the
                // call use the same value.
                Function0 callback = CompleteInfoPopup.this.closeCallback;
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
        this.completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0 callback = CompleteInfoPopup.this.completeCallback;
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
    }

    public final CompleteInfoPopup setMessage(String str) {
        this.messageView.setText(str);
        return this;
    }

    /**
     * Sets both the label and the action of the close button. Passing a null callback clears any
     * callback set earlier.
     */
    public final CompleteInfoPopup setCloseButton(String str, Function0<Unit> callback) {
        this.closeCallback = callback;
        this.closeView.setText(str);
        return this;
    }

    public final CompleteInfoPopup setCompleteButton(String str, Function0<Unit> callback) {
        this.completeView.setText(str);
        this.completeCallback = callback;
        return this;
    }

    public final CompleteInfoPopup setTips(String str) {
        this.tipsView.setText(str);
        return this;
    }
}
