/*
 * Builds a plain modal prompt with an optional title, a message or custom content view, and up to
 * two buttons. Builder stores the texts, colours and listeners. create inflates the layout, fills
 * or hides each part, and binds the dialog to the Activity passed as context. show and dismiss
 * wrap the Dialog methods with checks on the owner activity.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonor.smartpos.sdk.R;

/**
 * <p>常用提示框</p>
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
        super(context);
    }
	
	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void dismiss() {
		// Dismiss is skipped only when the dialog is not showing or its owner activity is destroyed
		// (its windows are gone then), so a finishing owner activity still releases the dialog window.
		if (!isShowing() || (getOwnerActivity() != null && getOwnerActivity().isDestroyed())) return;
		super.dismiss();
	}

	@Override
	public void show() {
		// Unlike dismiss, show requires an owner activity, so a dialog made with the public
		// constructor shows only after setOwnerActivity is called.
		if (isShowing() || getOwnerActivity() == null || getOwnerActivity().isFinishing()) return;
		super.show();
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String negativeButtonText;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelable;
		/**
		 * -1 keeps the layout's colour. As -1 is opaque white in ARGB, white cannot be set through
		 * these fields.
		 */
		private int positiveButtonColor = -1;
		private int negativeButtonColor = -1;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * context must be an Activity, because it is cast to become the owner; any other Context
		 * throws ClassCastException.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.bill99_custom_dialog_style);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(cancelable);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.bill99_custom_dialog, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (title != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_title)).setText(title);
			} else {
				layout.findViewById(R.id.bill99_dialog_title).setVisibility(View.GONE);
			}

			// A button is shown only when its text is set. With text but no listener it stays
			// visible and a tap does nothing. The click handlers do not dismiss, so listeners
			// receive the dialog and must close it themselves.
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_sure)).setText(positiveButtonText);
				if (positiveButtonColor != -1) {
					((TextView) layout.findViewById(R.id.bill99_dialog_sure))
							.setTextColor(positiveButtonColor);
				}
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.bill99_dialog_sure).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
				}
			} else {
				layout.findViewById(R.id.bill99_dialog_sure).setVisibility(View.GONE);
			}

			// Same rules as the positive button, with BUTTON_NEGATIVE passed to the listener.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_cancel)).setText(negativeButtonText);
				if (negativeButtonColor != -1) {
					((TextView) layout.findViewById(R.id.bill99_dialog_cancel))
							.setTextColor(negativeButtonColor);
				}
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.bill99_dialog_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.bill99_dialog_cancel).setVisibility(View.GONE);
			}

			// A message wins over contentView, which replaces the container's default children
			// only when no message is set.
			if (message != null) {
				((TextView) layout.findViewById(R.id.bill99_dialog_msg)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.bill99_dialog_content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.bill99_dialog_content)).addView(contentView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			dialog.setOwnerActivity((Activity)context);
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

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener negativeButtonClickListener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener negativeButtonClickListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public Builder setNegativeButtonColor(int color) {
			this.negativeButtonColor = color;
			return this;
		}

		/**
		 * The value goes straight to setTextColor, so pass a colour int, not a colour resource id.
		 */
		public Builder setPositionButtonColor(int color) {
			this.positiveButtonColor = color;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener positiveButtonClickListener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = positiveButtonClickListener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener positiveButtonClickListener) {
			this.positiveButtonText = positiveButtonText;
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
