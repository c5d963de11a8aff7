/*
 * Shows the about screen and wires its two image buttons: the return button finishes the activity,
 * and the link button hands a fixed web address to whichever app handles ACTION_VIEW. Each click
 * is dropped when ClickUtils reports a fast double click, so a quick second tap does nothing.
 */
package com.example.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.command.ClickUtils;
import DalneZa.smartwifi.R;

public class AboutUsActivity extends Activity {
	
	private ImageView iv_return;
	ImageView ivlink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		iv_return=(ImageView)findViewById(R.id.setting_return);
		ivlink=(ImageView)findViewById(R.id.setting_link);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				finish();
				}
			}		
			
		});
		ivlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				Uri uri = Uri.parse("http://www.vendor.example");    
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
				startActivity(intent);   	
				}
				}
			
		});
	}

}
