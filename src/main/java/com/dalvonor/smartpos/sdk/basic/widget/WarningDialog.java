/*
 * Wraps a Dialog as a non-cancelable warning box that shows one string resource, built through a
 * Builder that takes a context and an optional message. No owner activity is set and no activity
 * state is checked, so show and dismiss only guard against repeated calls. The text is fixed once
 * the dialog has been built.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalvonor.smartpos.sdk.R;

/**
 * 告警提示框
 */
public class WarningDialog {

    /**
     * Any Context is accepted here, since nothing casts it to Activity.
     */
    private final Context mContext;
    private final int mMsgResId;
    private Dialog mDialog;

    private WarningDialog(Builder builder) {
        mContext = builder.context;
        mMsgResId = builder.msgResId;
        create();
    }

    @SuppressLint("InflateParams")
    private void create() {
        mDialog = new Dialog(mContext, R.style.bill99_custom_dialog_style);
        mDialog.setContentView(
                LayoutInflater.from(mContext).inflate(R.layout.bill99_warning_dialog, null));
        // Only a local variable, so nothing can change the text after creation.
        TextView mMsgTextView = (TextView) mDialog.findViewById(R.id.bill99_warning_text);
        // A resource ID of 0 keeps the text from the layout.
        if (mMsgResId != 0) {
            mMsgTextView.setText(mContext.getString(mMsgResId));
        }
        mDialog.setCancelable(false);
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        // A second show while the dialog is already visible is ignored, and dismiss likewise
        // ignores a dialog that is not showing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 自定义对话框部件构造器
     */
    public static class Builder {
        private Context context = null;
        private int msgResId = 0;

        /**
         * 创建一个WarningDialog实例
         *
         * @return WarningDialog实例
         */
        public WarningDialog build() {
            return new WarningDialog(this);
        }

        /**
         * 设置上下文
         *
         * @param context 上下文
         * @return Builder对象实例
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 设置对话框文字信息
         *
         * @param msgResId 对话框文字信息资源ID
         * @return Builder对象实例
         */
        public Builder message(int msgResId) {
            this.msgResId = msgResId;
            return this;
        }
    }
}
