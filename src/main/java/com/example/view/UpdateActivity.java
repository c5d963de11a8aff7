/*
 * Shows the update layout. Its only action is a return image that closes the screen, and a tap
 * that ClickUtils.isFastDoubleClick reports as a fast repeat is ignored.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.command.ClickUtils;

public class UpdateActivity extends Activity {

	private ImageView iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		// The return view is looked up by the id setting_return inside the update layout.
		iv_return = (ImageView) findViewById(R.id.setting_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()) {
					UpdateActivity.this.finish();
				}
			}
		});
	}
}
