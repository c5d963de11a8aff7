/*
 * Shows the equipselect layout as an activity, with no listeners or further logic.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.os.Bundle;

public class EquipSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.equipselect);
		super.onCreate(savedInstanceState);
	}

}
