/*
 * Centered verification-code dialog for card binding that tapping outside cannot close. It holds a
 * code field, a resend timer text and a close icon. startCountdown ticks once per second,
 * rewriting the timer text and setting counting. It keeps the Disposable from onSubscribe, so the
 * tick can stop itself at 60 or be stopped when the dialog closes. Callers attach one listener to
 * both the submit button and the timer text through setSubmitListener, and read the typed code
 * with getCode.
 */
package app.auth.popup;


import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.util.CountdownHelper;

import com.galbevo.auth.R;

import io.reactivex.disposables.Disposable;

import razerdp.basepopup.BasePopupWindow;

public final class BindCardPopup extends BasePopupWindow {
    public final EditText codeEdit;
    public Disposable disposable;
    public final TextView timeText;
    /**
     * True from the first tick until tick 60; isCounting exposes it so callers can tell whether
     * the timer is running.
     */
    public boolean counting;
    public final ImageView closeImage;

    public BindCardPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        View codeView = findViewById(R.id.edtBindCode);
        codeEdit = (EditText) codeView;
        View timeView = findViewById(R.id.tvBindTime);
        timeText = (TextView) timeView;
        View closeView = findViewById(R.id.imgClose);
        closeImage = (ImageView) closeView;
        setCloseListener();
    }

    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.auth_bind_card_popup);
        return contentView;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Disposing here stops ticks from touching the views after the dialog is gone.
        Disposable current = this.disposable;
        if (current != null) {
            current.dispose();
        }
    }

    public final boolean isCounting() {
        return this.counting;
    }

    public final String getCode() {
        return this.codeEdit.getText().toString();
    }

    public final void setCloseListener() {
        this.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BindCardPopup.this.dismiss();
            }
        });
    }

    public final void setCounting(boolean counting) {
        this.counting = counting;
    }

    /**
     * Ticks once per second; after 60 ticks the resend button is enabled again.
     */
    public final void startCountdown() {
        CountdownHelper.interval(1000L, new CountdownHelper.Callback() {
            @Override
            public void onTick(long l) {
                if (BindCardPopup.this.timeText != null) {
                    BindCardPopup.this.setCounting(true);
                    // Tick 15 shows "45s后重新获取". At tick 60 this line writes "0s后重新获取" first, and
                    // the block below replaces it within the same tick.
                    BindCardPopup.this.timeText.setText((60 - l) + "s后重新获取");
                    BindCardPopup.this.timeText.setTextColor(ContextCompat.getColor(BindCardPopup.this.getContext(), R.color.common_color_FFBABABA));
                }
                // The tick can end itself only after onSubscribe has stored the Disposable.
                if (l == 60 && BindCardPopup.this.disposable != null) {
                    BindCardPopup.this.timeText.setText("重新获取");
                    BindCardPopup.this.setCounting(false);
                    BindCardPopup.this.timeText.setTextColor(ContextCompat.getColor(BindCardPopup.this.getContext(), R.color.common_theme_color));
                    Disposable current = BindCardPopup.this.disposable;
                    if (current != null) current.dispose();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                BindCardPopup.this.disposable = disposable;
            }
        });
    }

    public final void setSubmitListener(View.OnClickListener onClickListener) {
        // Both views share one listener, so it must check the clicked view's id to tell a submit
        // from a request for a new code.
        findViewById(R.id.tvBindSubmit).setOnClickListener(onClickListener);
        findViewById(R.id.tvBindTime).setOnClickListener(onClickListener);
    }
}
