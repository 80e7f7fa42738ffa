/*
 * Shows a modal confirmation dialog whose positive button counts down and confirms on its own when
 * the timer ends. Builder collects the title, message or custom content, listeners and timing.
 * create then inflates the layout, hides the parts left unset, binds the owner activity and builds
 * the CountDownTimer. show starts that timer and dismiss cancels it. The positive listener is
 * reached from a button click or from onFinish; both paths call mOnceRunner.tryAcquire, run the
 * listener only when it returns true, and log an error otherwise.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.StateFlags;

import androidx.core.content.ContextCompat;

public class CountDownDialog extends Dialog {

	/**
	 * Built only by Builder.create, and show and dismiss rely on it. A dialog made with the public
	 * constructor has no timer and no owner activity, so both methods return early for it unless
	 * setOwnerActivity is called.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Shared by the positive click handler and onFinish, and locked by dismiss once the dialog is
	 * closed.
	 */
	private final StateFlags mOnceRunner = new StateFlags();

	public CountDownDialog(Context context) {
        super(context);
    }
	
	private CountDownDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void dismiss() {
		// When the dialog is not showing, or the owner activity is missing, this returns early.
		// The timer is then not cancelled and the gate is not locked. A destroyed owner's windows
		// are gone already, so only the timer is stopped then.
		if (!isShowing() || getOwnerActivity() == null) return;
		if (!getOwnerActivity().isDestroyed()) super.dismiss();
		// Cancelling stops further onTick and onFinish calls, so the positive listener cannot fire
		// by timeout after dismissal. This step also runs when the owner is destroyed.
		mCountDownTimer.cancel();
		mOnceRunner.lock();
	}

	@Override
	public void show() {
		// The timer is started only after super.show, so a skipped show never starts a countdown.
		if (isShowing() || getOwnerActivity() == null || getOwnerActivity().isFinishing()) return;
		super.show();
		mCountDownTimer.start();
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;	// NOTE: called only when it counts down to zero or positive button click
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelable;
		/**
		 * Total countdown and tick period in milliseconds. With the defaults the timer ticks about
		 * once a second for three seconds, then calls onFinish.
		 */
		private long countDownMills = 3000;
		private long countDownInterval = 1000;
		/**
		 * -1 means keep the layout's colour. Since -1 is also opaque white as an ARGB int, white
		 * cannot be chosen through this field.
		 */
		private int negativeButtonColor = -1;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * context must be an Activity, because it is cast to become the owner activity; any other
		 * Context throws ClassCastException. Each call returns a new dialog with its own timer.
		 */
		public CountDownDialog create() {
			final CountDownDialog dialog = new CountDownDialog(context, R.style.bill99_custom_dialog_style);
			dialog.setCanceledOnTouchOutside(false);
			// Only the back-key cancel follows the builder flag, which defaults to false; touches
			// outside never cancel.
			dialog.setCancelable(cancelable);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.bill99_count_down_dialog, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (title != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_title)).setText(title);
			} else {
				layout.findViewById(R.id.bill99_dialog_title).setVisibility(View.GONE);
			}

			// The positive button's label is not set here, because onTick writes the countdown
			// text into it. Without a positive listener the button is hidden, but the timer still
			// runs and onTick still updates the hidden view.
			if (positiveButtonClickListener != null) {
				TextView sureButton = (TextView) layout.findViewById(R.id.bill99_dialog_sure);
				sureButton.setTextColor(ContextCompat.getColor(context, R.color.bill99_nl_dark_grey));
				sureButton.setClickable(false);
				layout.findViewById(R.id.bill99_dialog_sure).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The same tryAcquire check guards onFinish, so a click and the
								// end of the countdown share one gate. Neither path dismisses the
								// dialog; the listener receives the dialog so it can close it.
								if (dialog.mOnceRunner.tryAcquire()) {
									positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								} else {
									Cat.t("CLIENT_BIZ")
											.e("count down dialog get runner failed in button click method.");
									LogCat.t("CLIENT_BIZ")
											.e("count down dialog get runner failed in button click method.");
								}
							}
						});
			} else {
				layout.findViewById(R.id.bill99_dialog_sure).setVisibility(View.GONE);
			}

			if (negativeButtonClickListener != null) {
				if (negativeButtonColor != -1) {
					((TextView) layout.findViewById(R.id.bill99_dialog_cancel))
							.setTextColor(negativeButtonColor);
				}
				layout.findViewById(R.id.bill99_dialog_cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Not gated by mOnceRunner, and it neither dismisses nor cancels
								// the timer. Unless the listener dismisses, the countdown goes on
								// and can still confirm.
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
			} else {
				layout.findViewById(R.id.bill99_dialog_cancel).setVisibility(View.GONE);
			}

			// A message wins over contentView. contentView replaces the content container's
			// default children only when no message is set.
			if (message != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_msg)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.bill99_dialog_content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.bill99_dialog_content)).addView(contentView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			dialog.setOwnerActivity((Activity) context);
			if (dialog.mCountDownTimer == null) {
				dialog.mCountDownTimer = new CountDownTimer(countDownMills, countDownInterval) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division floors the remaining time: 2999 ms left shows 2, and
						// 999 ms shows 0.
						String seconds = String.format(context.getResources().getString(R.string.bill99_countdown_dialog_sure),
							millisUntilFinished / 1000);
						((TextView)layout.findViewById(R.id.bill99_dialog_sure)).setText(seconds);
					}

					@Override
					public void onFinish() {
						if (dialog.mOnceRunner.tryAcquire()) {
							// no positive listener: nothing to confirm when the count down ends
							if (positiveButtonClickListener != null) {
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						} else {
							Cat.t("CLIENT_BIZ")
									.e("count down dialog get runner failed in countdown finish method.");
							LogCat.t("CLIENT_BIZ")
									.e("count down dialog get runner failed in countdown finish method.");
						}
					}
				};
			}
			return dialog;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setCountDownInterval(long countDownInterval) {
			this.countDownInterval = countDownInterval;
			return this;
		}

		public Builder setCountDownMills(long countDownMills) {
			this.countDownMills = countDownMills;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(
				OnClickListener negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public Builder setNegativeButtonColor(int color) {
			this.negativeButtonColor = color;
			return this;
		}

		public Builder setPositionButtonColor(int colorRes) {
			return this;
		}

		public Builder setPositiveButton(
				OnClickListener positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
