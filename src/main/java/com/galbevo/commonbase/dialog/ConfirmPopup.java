package com.galbevo.commonbase.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galbevo.commonbase.entity.TipMsgBean;
import com.galbevo.kuaiqianbiz.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * A confirm popup: title, message, and the sure (tvSure) and cancel (tvCancel) buttons, both of
 * which go to the one click listener.
 */
public class ConfirmPopup extends BasePopupWindow {

    private TipMsgBean tipMsg;

    public ConfirmPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.common_confirm_popup);
    }

    public TipMsgBean getTipMsg() {
        return tipMsg;
    }

    /** Shows the texts; a title, sure or cancel text left null keeps the layout's. */
    public void setTipMsg(TipMsgBean tipMsg) {
        this.tipMsg = tipMsg;
        setText(R.id.tvTitle, tipMsg.getTipTitle());
        setText(R.id.tvContent, tipMsg.getTipContent());
        setText(R.id.tvSure, tipMsg.getTipSure());
        setText(R.id.tvCancel, tipMsg.getTipCancel());
    }

    public void setTipData(TipMsgBean tipMsg) {
        setTipMsg(tipMsg);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.tvSure).setOnClickListener(listener);
        findViewById(R.id.tvCancel).setOnClickListener(listener);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else if (id == R.id.tvTitle || id == R.id.tvContent) {
            view.setVisibility(View.GONE);
        }
    }
}
