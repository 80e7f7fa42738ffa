/*
 * Wraps an Android Dialog as a non-cancelable loading box with one message line. The Builder
 * collects a context and an optional string resource, and the private constructor builds the
 * dialog at once when a context is given. With a null context mDialog stays null, so every later
 * call returns without effect. show and dismiss act only while the owner activity is not finishing
 * and, from API 17, not destroyed, and they log certain window errors instead of throwing them.
 * updateMessage changes the text only while the dialog is showing.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;

/**
 * 加载框
 */
public class LoadingDialog {

    /**
     * Must be an Activity when non-null, because create casts it to set the owner activity; any
     * other Context makes that cast throw ClassCastException.
     */
    private final Context mContext;
    private final int mMsgResId;
    private Dialog mDialog;
    private TextView mMsgTextView;

    private LoadingDialog(Builder builder) {
        mContext = builder.context;
        mMsgResId = builder.msgResId;
        // Without a context no dialog is built, and each public method's null check then turns it
        // into a no-op.
        if (mContext != null) {
            create();
        }
    }

    @SuppressLint("InflateParams")
    private void create() {
        mDialog = new Dialog(mContext, R.style.bill99_custom_dialog_style);
        mDialog.setContentView(
                LayoutInflater.from(mContext).inflate(R.layout.bill99_loading_dialog, null));
        // Kept as a field so updateMessage can change the text after creation.
        mMsgTextView = (TextView) mDialog.findViewById(R.id.bill99_loading_text);
        // A resource ID of 0, the Builder default, leaves whatever text the layout itself defines.
        if (mMsgResId != 0) {
            mMsgTextView.setText(mContext.getString(mMsgResId));
        }

        mDialog.setCancelable(false);
        // show and dismiss read this owner activity to decide whether the window can still be
        // touched.
        mDialog.setOwnerActivity((Activity) mContext);
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        // Skips the call when the dialog is not showing or its activity is going away, so
        // dismissing twice or after the activity finished does nothing.
        if (mDialog != null && mDialog.isShowing()
                && mDialog.getOwnerActivity() != null
                && !mDialog.getOwnerActivity().isFinishing()) {
            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= 17) {
                if (!mDialog.getOwnerActivity().isDestroyed()) {
                    try {
                        mDialog.dismiss();
                    } catch (RuntimeException e) {
                        // Any RuntimeException from the dismiss is logged and swallowed rather
                        // than passed to the caller.
                        LogCat.e("LoadingDialog dismiss ", e);
                    }
                }
            } else {
                mDialog.dismiss();
            }
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Requiring the dialog not to be showing makes repeated show calls no-ops.
        if (mDialog != null && !mDialog.isShowing()
                && mDialog.getOwnerActivity() != null
                && !mDialog.getOwnerActivity().isFinishing()) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!mDialog.getOwnerActivity().isDestroyed()) {
                    try {
                        mDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        LogCat.e("LoadingDialog show ", e);
                    }
                }
            } else {
                mDialog.show();
            }
        }
    }

    /**
     * 更新加载框文字信息
     *
     * @param msgResId 加载框文字信息资源ID
     */
    public void updateMessage(int msgResId) {
        // A message update before show is ignored, so callers show first and then update, as
        // LoadingFragment does.
        if (mDialog != null && mDialog.isShowing()) {
            if (msgResId != 0) {
                mMsgTextView.setText(mContext.getString(msgResId));
            }
        }
    }

    /**
     * 更新加载框文字信息
     *
     * @param msg 加载框文字信息
     */
    public void updateMessage(String msg) {
        if (mDialog != null && mDialog.isShowing()) {
            // Null or empty text keeps the message that is already displayed.
            if (!TextUtils.isEmpty(msg)) {
                mMsgTextView.setText(msg);
            }
        }
    }

    /**
     * 自定义对话框部件构造器
     */
    public static class Builder {
        /**
         * Both fields start empty: with no context, build yields a dialog that never shows.
         */
        private Context context = null;
        private int msgResId = 0;

        /**
         * 创建一个LoadingDialog实例
         *
         * @return LoadingDialog实例
         */
        public LoadingDialog build() {
            return new LoadingDialog(this);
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
         * 设置加载框文字信息
         *
         * @param msgResId 加载框文字信息资源ID
         * @return Builder对象实例
         */
        public Builder message(int msgResId) {
            this.msgResId = msgResId;
            return this;
        }
    }
}
