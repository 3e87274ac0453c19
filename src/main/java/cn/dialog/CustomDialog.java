/*
 * Builds message dialogs. The Builder collects a title, a message, button texts and listeners
 * through chained setters, and create() inflates the layout and applies them all at once. Nothing
 * reads the Builder after create(), so later setter calls affect only dialogs created afterwards.
 * A null title, message or button text hides that view. A button's listener receives the dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the dialog stays open unless the listener closes it.
 */
package cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.peldalin.R;

/**
 * The app's message dialog: a title, a message and up to two buttons (layout own_custom_dialog).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		/**
		 * True unless setIsfalse changes it, so a dialog is cancelable by default.
		 */
		private boolean cancelable = true;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** Whether back and outside touches close the dialog. */
		public Builder setIsfalse(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must run before setContentView, because Android rejects window features requested
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.own_custom_dialog);
			// The one flag drives both cancelling with the back key and cancelling on a touch
			// outside the window.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelable);
			show((TextView) dialog.findViewById(R.id.own_dialog_title), title);
			show((TextView) dialog.findViewById(R.id.own_dialog_message), message);
			bind(dialog, (Button) dialog.findViewById(R.id.own_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.own_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Null hides the view entirely (GONE, taking no space); an empty string keeps the view
		 * visible but blank.
		 */
		private static void show(TextView view, String text) {
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private static void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			show(button, text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the click does nothing; the dialog never dismisses itself
					// here.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
