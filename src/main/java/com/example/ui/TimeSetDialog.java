/*
 * The hour and minute given to the constructor only reach the wheels in onCreate, once the wheels
 * exist. The text view is changed by the OK handler and by nothing else. Cancel, and a tap outside
 * the dialog, both just dismiss it.
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.widget.WheelView;
import com.example.widget.adapters.AbstractWheelTextAdapter;

/**
 * Lets the user pick a time on an hour wheel (0-23) and a minute wheel (0-59). OK writes it as
 * "HH:mm" into the given text view before the dialog is dismissed; cancel leaves the text.
 */
public class TimeSetDialog extends Dialog {
	/**
	 * These are the starting positions. setCurrentItem clamps them, so an hour of 25 shows 23 on
	 * the 24-row wheel.
	 */
	int hour, minute;
	TextView tv;
	WheelView wv_hour, wv_minute;
	Context context;

	public TimeSetDialog(Context context, int hour, int minute, TextView tv) {
		super(context);
		this.context = context;
		this.hour = hour;
		this.minute = minute;
		this.tv = tv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_layout);
		setCanceledOnTouchOutside(true);

		wv_hour = (WheelView) findViewById(R.id.cur);
		wv_hour.setVisibleItems(5);
		wv_hour.setViewAdapter(new NumberAdapter(context, 24));
		// This must come after setViewAdapter. With no adapter the count is 0, and setCurrentItem
		// clamps any index to 0.
		wv_hour.setCurrentItem(hour);
		wv_minute = (WheelView) findViewById(R.id.set);
		wv_minute.setVisibleItems(5);
		wv_minute.setViewAdapter(new NumberAdapter(context, 60));
		wv_minute.setCurrentItem(minute);

		Button btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentItem returns an index, and NumberAdapter labels index i as the number
				// i, so index equals value. For example, hour 9 and minute 5 give "09:05".
				tv.setText(String.format("%02d:%02d", wv_hour.getCurrentItem(), wv_minute.getCurrentItem()));
				dismiss();
			}
		});
	}

	/**
	 * Two-digit numbers 0 to count-1
	 */
	private class NumberAdapter extends AbstractWheelTextAdapter {
		/**
		 * The number of rows. For example, 24 gives the rows 00 to 23 and 60 gives 00 to 59.
		 */
		int count;

		protected NumberAdapter(Context context, int count) {
			super(context, R.layout.wheel_text_item, R.id.text);
			this.count = count;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Zero-pads to two digits to match the "%02d" the OK handler writes, so the label and
			// the written text agree.
			return String.format("%02d", index);
		}
	}
}
