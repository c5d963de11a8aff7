/*
 * Builds a device picker from MainActivity.equiplist and drops every device whose UID matches one
 * in the JSON list passed as the "data" extra. The adapter draws one checkbox row for each
 * remaining device and keeps count, selectList, isCheckedList and prevPosition in step with the
 * boxes. The confirm button is shown only while count is above zero. Confirming either stores the
 * checked devices under the scene through MainActivity.db and opens CategoryActivity, or hands the
 * single checked device back to the caller. onCreate must run getdata before init and findView,
 * because the adapter reads list and isCheckedList.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.EquipBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the devices in MainActivity.equiplist that are not already in the scene. With selectMode 0,
 * several can be checked and confirmed into scene ClassId. With selectMode 1, only one can be checked,
 * and its Name, UID and Type go back as the activity result.
 */
public class EquiplistAdd extends Activity {
	private ListView listView;
	private ImageButton ib_return;
	private ImageButton ib_confirm;

	/**
	 * Forwarded to CategoryActivity, and used as a string for the scene key when the checked
	 * devices are stored.
	 */
	private int ClassId = 0;// 场景id
	private String Name = "";
	/**
	 * Filled only when the "data" extra is present; without it, list stays empty and no rows are
	 * shown.
	 */
	List<EquipBean> list = new ArrayList<EquipBean>();// 总设备资源
	List<EquipBean> selectList = new ArrayList<EquipBean>();// 所选设备
	private Map<String, String> selectMap = null;
	EquiplistAddAdapter adapter;
	/**
	 * In mode 0 it rises on each check and falls on each uncheck; in mode 1 it is only 0 or 1. In
	 * both modes it decides whether the confirm button is visible.
	 */
	int count = 0;// 选中的个数
	int selectMode = 0;// 0：多选并加入场景，1：单选并返回结果
	/**
	 * Position of the box checked in mode 1, or -1 when no box is checked.
	 */
	int prevPosition = -1;
	/**
	 * One entry per row of list, holding 0 or 1, read only in mode 1 to restore each box when a
	 * row is redrawn.
	 */
	List<Integer> isCheckedList = new ArrayList<Integer>();
	/**
	 * Replaced by the checked row's bean in mode 1. The confirm button only appears in the branch
	 * that assigns it, so the initial empty bean is never returned.
	 */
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
		// A missing extra gives 0 for ClassId and selectMode, and null for Name.
		ClassId = getIntent().getIntExtra("ClassId", 0);
		Name = getIntent().getStringExtra("Name");
		selectMode = getIntent().getIntExtra("Type", 0);
		Log.i("Type", String.valueOf(selectMode));
		if (getIntent().getStringExtra("data") != null) {
			String data = getIntent().getStringExtra("data");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<EquipBean>>() {
			}.getType();
			// Example: with equiplist UIDs 1, 2, 3 and data holding UID 2, list gets the beans for
			// 1 and 3, in equiplist order.
			List<EquipBean> existingList = gson.fromJson(data, listType);
			// 只保留尚未加入的设备
			for (EquipBean eb : MainActivity.equiplist) {
				boolean notAdded = true;
				for (EquipBean eb2 : existingList) {
					Log.i("data1", data);
					if (eb.getUID() == eb2.getUID()) {
						notAdded = false;
						break;
					}
				}
				if (notAdded) {
					list.add(eb);
				}
			}
			// Filled after list is complete, so every row position has a matching entry.
			for (int i = 0; i < list.size(); i++) {
				isCheckedList.add(0);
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
		ib_confirm.setVisibility(View.INVISIBLE);
		listView.setAdapter(adapter);
		ib_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode != 1) {
					Intent intent = new Intent(EquiplistAdd.this,
							CategoryActivity.class);
					Gson gson = new Gson();
					String data = gson.toJson(selectList);
					Type listType = new TypeToken<List<EquipBean>>() {
					}.getType();
					// The JSON round trip hands addClassEquip new bean objects built from
					// selectList, not the beans shared with list and MainActivity.equiplist.
					List<EquipBean> copiedList = gson.fromJson(data, listType);
					MainActivity.db
							.addClassEquip(copiedList, String.valueOf(ClassId));
					// ClassId, Name and the ImageUri extra this activity received are forwarded
					// unchanged.
					intent.putExtra("ClassId", ClassId);
					intent.putExtra("Name", Name);
					intent.putExtra("ImageUri", getIntent().getStringExtra("ImageUri"));
					Log.i("data", data);
					// With CLEAR_TOP, a CategoryActivity already in the task is brought forward
					// and the activities above it, this one included, are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {

					// The launching intent is reused as the result, so its own extras travel back
					// together with Name, UID and Type.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("Name", selectBean.getName());
					bundle.putLong("UID", selectBean.getUID());
					bundle.putInt("Type", selectBean.getType());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();

				}
			}
		});
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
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

			// The views are found when a row view is first inflated. Text, icon, check state and
			// listener are set for the row's position every time, also on a recycled convertView.
			ViewHolder holder;
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.equiplistadd_item, null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView
						.findViewById(R.id.equiplistadd__name);
				holder.mcheck = (CheckBox) convertView
						.findViewById(R.id.equiplistadd_checkBox);
				holder.micon = (ImageView) convertView
						.findViewById(R.id.equiplistadd_touxiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				holder.mText.setText(list.get(position).getName());
				// Unhooked first, so setting the box for this row does not count as a tap.
				holder.mcheck.setOnCheckedChangeListener(null);
				if (selectMode == 1) {
					if (isCheckedList.get(position) == 0) {
						holder.mcheck.setChecked(false);
					} else {
						holder.mcheck.setChecked(true);
					}
				} else {
					// In mode 0 the state comes from selectList, so a recycled row shows the state
					// of its own device and not that of the row it last displayed.
					holder.mcheck.setChecked(selectList.contains(list.get(position)));
				}
				String imageUri = MainActivity.db.getEquipPic(list
						.get(position).getUID());
				// "moren" 为默认图标，"0" 为设备的默认图标，"i"开头为内置图片序号，其余为本地文件名
				if (imageUri.equals("moren")) {
					holder.micon
							.setImageResource(R.drawable.usely_desktop_icon_1);
				} else if (imageUri.equals("0")) {
					holder.micon.setImageResource(R.drawable.usely_desktop_icon);
				} else {
					if (imageUri.startsWith("i")) {
						// Example: "i4" gives 4, which picks MainActivity.imageId[4].
						int i = Integer.parseInt(imageUri.substring(1,
								imageUri.length()));
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), MainActivity.imageId[i]);
						holder.micon.setImageBitmap(bitmap);
					} else {
						// A missing or unreadable file is only logged, and the icon is left empty.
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
				// The tag is rewritten on every bind, so the listener reads the position the view
				// shows now, not the one it was first inflated for.
				holder.mcheck.setTag(position);
				holder.mcheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean ischeck) {
								// selectMode 0: count and selectList follow every check and uncheck.
								if (selectMode == 0) {

									if (ischeck) {
										count++;
										EquipBean eb = (EquipBean) adapter
												.getItem((Integer) buttonView.getTag());
										selectList.add(eb);
									} else {
										count--;
										EquipBean eb = (EquipBean) adapter
												.getItem((Integer) buttonView.getTag());
										selectList.remove(eb);
									}
									// Example: checking rows 0 and 3 makes count 2 and shows
									// confirm; unchecking both brings count back to 0 and hides it
									// again.
									if (count == 0) {
										ib_confirm
												.setVisibility(View.INVISIBLE);
									} else {
										ib_confirm.setVisibility(View.VISIBLE);
									}
									Log.i("count", String.valueOf(count));
								} else {
									// selectMode 1: checking a box clears the previously checked
									// position, so at most one entry in isCheckedList is 1.
									if (ischeck) {
										count = 1;
										if (prevPosition != -1) {
											isCheckedList.set(prevPosition, 0);
										}
										// Example: with row 2 checked, checking row 5 sets
										// isCheckedList[2] to 0, isCheckedList[5] to 1 and
										// prevPosition to 5.
										isCheckedList.set(
												(Integer) buttonView.getTag(), 1);
										prevPosition = (Integer) buttonView.getTag();
										selectBean = (EquipBean) adapter
												.getItem((Integer) buttonView.getTag());

									} else {
										count = 0;
										isCheckedList.set(
												(Integer) buttonView.getTag(), 0);
										prevPosition = -1;
									}
									// Redraws the rows so the box at the old position shows as
									// unchecked. Because getView unhooks the listener before
									// setting each box, the redraw fires no further callbacks.
									adapter.notifyDataSetChanged();
									if (count == 0) {
										ib_confirm
												.setVisibility(View.INVISIBLE);
									} else {
										ib_confirm.setVisibility(View.VISIBLE);
									}
								}
							}
						});
			return convertView;
		}

		/**
		 * Holds a row's three child views so getView looks them up only once per inflated view.
		 */
		class ViewHolder {
			TextView mText;
			CheckBox mcheck;
			ImageView micon;
		}
	}
}
