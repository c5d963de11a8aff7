/*
 * Fills a grid with every icon in MainActivity.imageId and returns to the caller as soon as one is
 * tapped. Leaving with back sets no result intent.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Offers the icons of MainActivity.imageId; a pick returns its drawable id ("imageId") and its
 * index ("pos").
 */
public class SelectImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_image_select);
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return MainActivity.imageId.length;
			}

			public Object getItem(int position) {
				return MainActivity.imageId[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled ImageView when the grid hands one back, and only builds a
				// new one otherwise.
				ImageView iv = convertView == null ? new ImageView(SelectImageActivity.this) : (ImageView) convertView;
				iv.setImageResource(MainActivity.imageId[position]);
				return iv;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Both the drawable id and its index go back, so the caller can store either one.
				intent.putExtra("imageId", MainActivity.imageId[position]);
				intent.putExtra("pos", position);
				// The result is set before finish, because the caller receives whatever was set
				// when the screen finished.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
