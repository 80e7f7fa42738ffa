/*
 * Shows a non-cancelable dialog whose text counts down whole seconds, driven by an Android
 * CountDownTimer that ticks every second. create builds the dialog and a first timer whose end is
 * reported through onConsumeTimerFinish. show displays the dialog and starts that timer, while
 * dismiss hides the dialog and cancels whichever timer is current. updateMsg, which acts only
 * while the dialog is showing, swaps in a second countdown that reports onQueryTimerFinish and
 * then dismisses. The message resource must be a format string that takes the seconds, and the
 * context must be an Activity.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.R;

/**
 * 计时器提示框
 */
public class TimerDialog {

    /**
     * Cast to Activity in create, so a non-Activity context throws ClassCastException during
     * build.
     */
    private final Context mContext;
    /**
     * A count of seconds, multiplied by 1000 for the timer; the Builder sets it through
     * countDownMilSecond.
     */
    private final int mCountdownSecond;
    /**
     * Used unconditionally as a format string in create and onTick, so the Builder must set it;
     * the default of 0 is not skipped.
     */
    private final int mMsgResId;
    private final TimerListener mTimerListener;

    /**
     * Replaced by updateMsg, which is why dismiss cancels this field rather than the timer first
     * built.
     */
    private CountDownTimer mTimer;

    private Dialog mDialog;
    private TextView mCountDownTextView;


    private TimerDialog(Builder builder) {
        mContext = builder.context;
        mCountdownSecond = builder.countDownSecond;
        mMsgResId = builder.msgResId;
        mTimerListener = builder.listener;
        create();
    }

    @SuppressLint("InflateParams")
    private void create() {
        mDialog = new Dialog(mContext, R.style.bill99_custom_dialog_style);
        mDialog.setContentView(
                LayoutInflater.from(mContext).inflate(R.layout.bill99_timer_dialog, null));
        mCountDownTextView = (TextView) mDialog.findViewById(R.id.bill99_timer_text);
        // Before the first tick the text shows the full count, for example 30 for a 30-second
        // dialog.
        mCountDownTextView.setText(mContext.getString(mMsgResId, mCountdownSecond));
        mDialog.setCancelable(false);
        mDialog.setOwnerActivity((Activity) mContext);

        // The cast to long happens before the multiplication, so a large second count cannot
        // overflow int; 30 seconds gives 30000 ms with 1000 ms ticks.
        mTimer = new CountDownTimer((long) mCountdownSecond * 1000, 1000) {
            @Override
            public void onFinish() {
                Cat.t("CLIENT_BIZ").d("Consume timer finish.");
                // This finish does not dismiss the dialog; the listener, if any, decides what
                // happens next.
                if (mTimerListener != null) {
                    mTimerListener.onConsumeTimerFinish();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Cat.t("CLIENT_BIZ").d("Consume countDown: %s", millisUntilFinished / 1000);
                // Integer division drops the fraction, so 4999 ms remaining shows as 4.
                mCountDownTextView
                        .setText(mContext.getString(mMsgResId, millisUntilFinished / 1000));
            }
        };
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        // The dialog is hidden only while its activity is alive, but the timer is cancelled either
        // way, so no callback fires after dismiss.
        if (mDialog != null && mDialog.isShowing() && mDialog.getOwnerActivity() != null
                && !mDialog.getOwnerActivity().isFinishing()) {
            mDialog.dismiss();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing() && mDialog.getOwnerActivity() != null
                && !mDialog.getOwnerActivity().isFinishing()) {
            mDialog.show();
        }
        // The timer starts even when the dialog was not shown, for example because the activity is
        // finishing, so the finish callback can still fire.
        if (mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * 自定义对话框部件构造器
     */
    public static class Builder {
        private Context context = null;
        private int countDownSecond = 0;
        private int msgResId = 0;
        /**
         * May stay null; both finish callbacks then only log.
         */
        private TimerListener listener;

        /**
         * 创建一个TimerDialog实例
         *
         * @return TimerDialog实例
         */
        public TimerDialog build() {
            return new TimerDialog(this);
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
         * 设置倒计时时长
         *
         * @param sec 倒计时秒数
         * @return Builder对象实例
         */
        public Builder countDownMilSecond(int sec) {
            this.countDownSecond = sec;
            return this;
        }

        /**
         * 设置倒计时提示框文字信息
         *
         * @param msgResId 倒计时提示框文字信息资源ID
         * @return Builder对象实例
         */
        public Builder msg(int msgResId) {
            this.msgResId = msgResId;
            return this;
        }

        public Builder timerListener(TimerListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * One callback per timer: onConsumeTimerFinish from the timer built in create,
     * onQueryTimerFinish from the one built by updateMsg.
     */
    public interface TimerListener {
        void onConsumeTimerFinish();

        void onQueryTimerFinish();
    }

    /**
     * Does nothing unless the dialog is showing, so calling it before show or after dismiss leaves
     * the first timer running untouched.
     */
    public void updateMsg(final int msgResId, int second) {
        if (mDialog != null && mDialog.isShowing()) {
            // This resource may differ from the builder's; the new onTick formats with the same
            // msgResId, captured as final.
            mCountDownTextView.setText(mContext.getString(msgResId, second));
            if (mTimer != null) {
                // Cancelling first stops the first countdown, so its onConsumeTimerFinish no
                // longer fires once the second countdown takes over.
                mTimer.cancel();
            }
            mTimer = new CountDownTimer((long) second * 1000, 1000) {
                @Override
                public void onFinish() {
                    Cat.t("CLIENT_BIZ").d("Query timer finish.");
                    if (mTimerListener != null) {
                        mTimerListener.onQueryTimerFinish();
                    }
                    // After notifying the listener, the dialog dismisses itself, which also
                    // cancels this already finished timer.
                    TimerDialog.this.dismiss();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    Cat.t("CLIENT_BIZ").d("Query millisUntilFinished: %s", millisUntilFinished);
                    mCountDownTextView
                            .setText(mContext.getString(msgResId, millisUntilFinished / 1000));
                }
            };
            mTimer.start();
        }
    }
}
