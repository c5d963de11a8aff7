/*
 * Builds a themed Dialog from the customdialog layout through the nested Builder. The setters only
 * store a title, a message, a content view, and button texts with their listeners. create() then
 * inflates the layout and fills it from those fields. A content view replaces everything inside
 * message_layout; otherwise the message text goes into the message view. Button listeners receive
 * the dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE, and closing it is left to them or
 * to Builder.dismiss().
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message or a content view, and a cancel (negative) and/or confirm
 * (positive) button. Only the buttons that were set are shown; they do not dismiss by themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps its settings between create() calls, so one builder can make the same dialog again.
	 * dismiss() dismisses the dialog it created last.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		/**
		 * Button texts are string resource ids; 0, the default, means that button was not set and
		 * will be hidden.
		 */
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(int title) {
			// Resolved at once through the context, so the resource must exist when this is
			// called, not only at create().
			this.title = context.getString(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(int message) {
			this.message = context.getString(message);
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setContentView(View v) {
			this.contentView = v;
		}

		public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
		}

		public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
		}

		public CustomDialog create() {
			// Each call makes a new dialog, so dialogs created earlier keep their own views and
			// listeners.
			final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			TextView tv_title = (TextView) layout.findViewById(R.id.title);
			tv_title.setText(title);
			// With no title the view is removed from the layout rather than left as an empty line.
			tv_title.setVisibility(title == null ? View.GONE : View.VISIBLE);
			if (contentView != null) {
				LinearLayout messageLayout = (LinearLayout) layout.findViewById(R.id.message_layout);
				// Removing all views also drops the message TextView, so a content view replaces
				// the message instead of adding to it.
				messageLayout.removeAllViews();
				messageLayout.addView(contentView);
			} else {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.confirm_btn), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.cancel_btn), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// The line between the two buttons shows only when both are there.
			layout.findViewById(R.id.single_line).setVisibility(
					positiveText != 0 && negativeText != 0 ? View.VISIBLE : View.GONE);
			dialog.setContentView(layout);
			this.dialog = dialog;
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Text 0 means the button was never set: it is hidden and gets no click handler.
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button set with a null listener still shows, but tapping it does nothing,
					// since nothing here dismisses the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}

		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
