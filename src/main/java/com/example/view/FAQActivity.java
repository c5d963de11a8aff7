/*
 * Shows the FAQ layout; its return image closes the activity unless ClickUtils.isFastDoubleClick()
 * returns true for that tap.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.command.ClickUtils;

public class FAQActivity extends Activity {
	private ImageView iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		iv_return = (ImageView) findViewById(R.id.setting_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
					FAQActivity.this.finish();
				}
			}
		});
	}
}
