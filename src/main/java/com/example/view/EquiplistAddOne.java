/*
 * Shows the devices in MainActivity.equiplist whose UID is not in the JSON list from the "data"
 * extra, and gives each row its own add button. Tapping a row's button returns that device's Name,
 * UID, Type and stored image string on the launching intent, then closes the activity. The confirm
 * button stays hidden, and the return button just finishes. Both taps pass through
 * ClickUtils.isFastDoubleClick() first. onCreate runs getdata before the adapter is attached,
 * because getCount reads list.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EquiplistAddOne extends Activity {

	private ListView listView;
	private ImageButton ib_return;
	private ImageButton ib_confirm;

	List<EquipBean> list = new ArrayList<EquipBean>();// 总设备资源
	List<EquipBean> selectList = new ArrayList<EquipBean>();// 所选设备
	EquiplistAddAdapter adapter;
	int count = 0;// 选中的个数
	int prevPosition = -1;
	EquipBean selectBean = new EquipBean();// 单选的那个控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.equiplistadd);
		getdata();
		init();
		findView();
		super.onCreate(savedInstanceState);
	}

	private void getdata() {
		// Without the "data" extra, list stays empty and no rows are shown.
		if (getIntent().getStringExtra("data") != null) {
			String data = getIntent().getStringExtra("data");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<EquipBean>>() {
			}.getType();
			List<EquipBean> existingList = gson.fromJson(data, listType);
			// 只保留尚未加入的设备
			for (EquipBean eb : MainActivity.equiplist) {
				boolean notAdded = true;
				for (EquipBean eb2 : existingList) {
					// Example: equiplist UIDs 1, 2, 3 and data holding UID 3 leave the beans for 1
					// and 2 in list.
					if (eb.getUID() == eb2.getUID()) {
						notAdded = false;
						break;
					}
				}
				if (notAdded) {
					list.add(eb);
				}
			}
		}
	}

	private void init() {
		adapter = new EquiplistAddAdapter();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.equiplistadd_list);
		ib_return = (ImageButton) findViewById(R.id.equiplistadd_return);
		ib_confirm = (ImageButton) findViewById(R.id.equiplistadd_confirm);
		// Never made visible on this screen; the choice is made through each row's add button
		// instead.
		ib_confirm.setVisibility(View.INVISIBLE);
		listView.setAdapter(adapter);
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tap is ignored whenever ClickUtils.isFastDoubleClick() returns true.
				if (!ClickUtils.isFastDoubleClick()) {
					finish();
				}
			}
		});

	}

	public class EquiplistAddAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The views are found on first inflation. Name, icon and button listener are bound for
			// the row's position every time, also on a recycled convertView.
			ViewHolder holder;
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.equiplistadd_item_one, null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView
						.findViewById(R.id.equiplistadd__name);
				holder.mAdd = (Button) convertView
						.findViewById(R.id.equiplistadd_add);
				holder.micon = (ImageView) convertView
						.findViewById(R.id.equiplistadd_touxiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				holder.mText.setText(list.get(position).getName());

				// Looked up by the row's UID on every bind.
				String imageUri = MainActivity.db.getEquipPic(list
						.get(position).getUID());
				// "moren" 为默认图标，"0" 为设备的默认图标，"i"开头为内置图片序号，其余为本地文件名
				if (imageUri.equals("moren")) {
					holder.micon
							.setImageResource(R.drawable.usely_desktop_icon_1);
				} else if (imageUri.equals("0")) {
					holder.micon.setImageResource(R.drawable.usely_desktop_icon);
				} else {
					// "i2" selects MainActivity.imageId[2], and other values (also "" for a device
					// with no row) are file names opened with openFileInput.
					if (imageUri.startsWith("i")) {
						int i = Integer.parseInt(imageUri.substring(1,
								imageUri.length()));
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), MainActivity.imageId[i]);
						holder.micon.setImageBitmap(bitmap);
					} else {
						try {
							FileInputStream localStream = openFileInput(imageUri);
							Bitmap bitmap = BitmapFactory
									.decodeStream(localStream);
							holder.micon.setImageBitmap(bitmap);
							localStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							holder.micon.setImageDrawable(null);
						}
					}
				}
				// A new listener is set on every bind and captures this call's position, so a
				// recycled button returns the device now shown in its row.
				holder.mAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ClickUtils.isFastDoubleClick()) {
							// The launching intent is reused as the result, keeping its own extras
							// alongside the four added here.
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString("Name", list.get(position)
									.getName());
							bundle.putLong("UID", list.get(position).getUID());
							bundle.putInt("Type", list.get(position).getType());
							// The image string is read again from MainActivity.db at tap time, not
							// reused from the lookup made while binding.
							bundle.putString("ImageUri", MainActivity.db
									.getEquipPic(list.get(position).getUID()));
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			return convertView;
		}

		/**
		 * Holds a row's child views so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder {
			TextView mText;
			Button mAdd;
			ImageView micon;
		}

	}
}
