/*
 * Centered dialog for a failed unfreeze check that tapping outside cannot close. setReason puts
 * the failure text in tvFailReason, and the auth-again button only closes the dialog. A tip
 * sentence carries two tappable phrases: one opens OtherUnfreezeAccountActivity and the other
 * opens customer service.
 */
package app.auth.popup;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.resource.BannerActions;

import com.galbevo.auth.R;
import com.galbevo.auth.ui.unfreeze.OtherUnfreezeAccountActivity;

import razerdp.basepopup.BasePopupWindow;

public final class UnfreezeFailPopup extends BasePopupWindow {
    public String reason;
    public final TextView tipText;
    public final TextView authAgainText;
    public final TextView failReasonText;

    public UnfreezeFailPopup(Context context) {
        super(context);
        // The views are looked up right after super(context), so the layout from
        // onCreateContentView must already be inflated by then.
        View reasonView = findViewById(R.id.tvFailReason);
        failReasonText = (TextView) reasonView;
        View authAgainView = findViewById(R.id.tvAuthAgain);
        authAgainText = (TextView) authAgainView;
        View tipView = findViewById(R.id.tvAuthTip);
        tipText = (TextView) tipView;
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        setupViews();
    }

    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.auth_unfreeze_auth_fail_popup);
        return contentView;
    }

    public final void setupViews() {
        this.authAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UnfreezeFailPopup.this.dismiss();
            }
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("若多次无法完成认证，可查看其他解冻方式或联系客服");
        // "其他解冻方式" opens the other unfreeze options
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UnfreezeFailPopup.this.getContext().startActivity(new Intent(UnfreezeFailPopup.this.getContext(), OtherUnfreezeAccountActivity.class));
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "联系客服" contacts customer service
        spannableStringBuilder.setSpan(new HelpClickableSpan(), 20, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tipText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        this.tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void setReason(String reason) {
        // The reason is kept in the field as well as displayed.
        this.reason = reason;
        this.failReasonText.setText(reason);
    }



    /**
     * Static, so it holds no reference to the popup; it only calls openCustomerService on
     * BannerActions.handler.
     */
    public static final class HelpClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            BannerActions.handler.openCustomerService();
        }
    }
}
