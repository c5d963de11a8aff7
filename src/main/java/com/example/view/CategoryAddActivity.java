/*
 * Lets the user create either a desktop category or a device entry. The "type" extra picks the
 * mode and is read before the views are set up. In category mode the user enters a name and sets
 * an icon in one of two ways: a gallery image is cropped and saved to a private file, or a stock
 * icon is picked in SelectImageActivity. In device mode the name comes from a picker over
 * MainActivity.equiplist. The fields imageUri, UID and devType are written by these dialogs and
 * results and read by the add button. The add button copies them into the launching intent and
 * returns it with RESULT_OK.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.EquipBean;
import com.example.command.ClickUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CategoryAddActivity extends Activity {
	// 控件
	private EditText et_name;
	private ImageView iv_icon;
	private ImageButton ib_return;
	private Button ib_add;
	TextView title;
	// 数据
	String imageUri = "moren";
	/**
	 * Set from the "type" extra: 1 adds a category, 2 adds a device, and it stays 0 when the extra
	 * is absent.
	 */
	int type = 0;
	/**
	 * Sent as "Type" in both modes; stays 1 unless a device picked in device mode overwrites it
	 * with that device's type.
	 */
	int devType = 1;
	/**
	 * Assigned only when a device is chosen in the picker dialog.
	 */
	Long UID;

	// 请求码
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int SYSTEM_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	// 数组
	private String[] items = { "选择本地图片", "设备图标" };

	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.categoryadd);
		// Must run before findView, which reads type to decide whether to set up device mode.
		getdata();
		findView();
		// 返回控件监听
		ib_return.setOnClickListener(new OnClickListener() {
			// 点击返回按钮
			public void onClick(View v) {
				// The button acts only when ClickUtils.isFastDoubleClick() returns false.
				if (ClickUtils.isFastDoubleClick() == false) {
					finish();
				}
			}
		});
		ib_add.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				if (ClickUtils.isFastDoubleClick() == false) {
					// The launching intent is reused as the result, so any extras it arrived with
					// go back to the caller along with the new ones.
					Intent intent = getIntent();
					if (type == 1)// 添加类
					{
						if (et_name.getText().toString().equals("")) {
							Toast.makeText(CategoryAddActivity.this.getApplicationContext(), R.string.name_cannot_be_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						//判断名字是否重复
						if(MainActivity.db.isDesktopItemNameExist(et_name.getText().toString()))
						{
							Toast.makeText(CategoryAddActivity.this.getApplicationContext(), R.string.same_name_exist, Toast.LENGTH_SHORT).show();
							return;
						}
						Date date = new Date();//取时间
						// The category id is the current time as "MMddHHmmss"; for example 12
						// March 09:05:07 gives "0312090507", parsed to 312090507. The largest
						// value, 1231235959, still fits in an int.
						SimpleDateFormat classIdFormat = new SimpleDateFormat("MMddHHmmss");
						
						Bundle bundle = new Bundle();
						bundle.putString("Name", et_name.getText().toString());// 名称
						bundle.putString("ImageUri", imageUri);
						bundle.putInt("ClassId", Integer.parseInt(classIdFormat.format(date)));// 以时间作为分类id
						bundle.putInt("Type", devType);
						intent.putExtras(bundle);
					} else if (type == 2)// 添加设备
					{
						// In device mode the name field still shows the prompt text until a device
						// has been picked.
						if (et_name.getText().toString().equals(getString(R.string.click_get_equip))) {
							Toast.makeText(CategoryAddActivity.this.getApplicationContext(), R.string.not_choose_equip, Toast.LENGTH_SHORT).show();
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("Name", et_name.getText().toString());
						bundle.putLong("UID", UID);
						bundle.putInt("Type", devType);
						intent.putExtras(bundle);
					}
					// If type is neither 1 nor 2, the incoming intent is returned with no added
					// extras.
					setResult(RESULT_OK, intent);// intent为A传来的带有Bundle的intent，当然也可以自己定义新的Bundle
					finish();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	// 获取数据
	private void getdata() {

		// 获取添加类型
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
	}

	// 初始化控件
	private void findView() {

		et_name = (EditText) findViewById(R.id.categoryadd_name);
		iv_icon = (ImageView) findViewById(R.id.categoryadd_icon);
		ib_return = (ImageButton) findViewById(R.id.categoryadd_return);
		ib_add = (Button) findViewById(R.id.categoryadd_addequip);
		title = (TextView) findViewById(R.id.class_title);

		// 修改图标监听
		iv_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (et_name.getText().toString().length() != 0) {
					showDialog();
				} else {
					Toast.makeText(CategoryAddActivity.this.getApplicationContext(), "请先填写分类名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Device mode: the name field cannot be edited directly, shows the prompt in gray, and
		// opens a device picker when tapped.
		if (type == 2) {
			title.setText(R.string.create_equip);
			et_name.setFocusable(false);
			et_name.setText(R.string.click_get_equip);
			et_name.setTextColor(Color.GRAY);

			et_name.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (ClickUtils.isFastDoubleClick() == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CategoryAddActivity.this);
						// Each entry uses the device name, or its UID as text when the name is
						// empty. Index i follows the list order, so the picked index maps back to
						// the same EquipBean below.
						final String[] equipNames = new String[MainActivity.equiplist.size()];
						int i = 0;
						for (EquipBean eb : MainActivity.equiplist) {
							if (!eb.getName().equals("")) {
								equipNames[i] = eb.getName();
							} else {
								equipNames[i] = String.valueOf(eb.getUID());
							}
							i++;
						}
						// An empty list gives a dialog with only the "list empty" title and no
						// items to pick.
						if (i == 0) {
							builder.setTitle(R.string.socket_list_empty);
						} else {
							builder.setTitle(R.string.choose_one);
						}

						builder.setItems(equipNames, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (ClickUtils.isFastDoubleClick() == false) {
									et_name.setText(equipNames[which]);
									// UID and devType are read from the same list index as the
									// displayed label.
									UID = MainActivity.equiplist.get(which).getUID();
									devType = MainActivity.equiplist.get(which).getType();
									Log.i("which", UID + "，" + devType);
								}
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
				
					}
				}
			});
		}
	}

	// 修改图标对话框
	private void showDialog() {

		// The tapped item index is used directly as the request code for the activity it starts.
		new AlertDialog.Builder(this).setTitle("设置图标").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case IMAGE_REQUEST_CODE:// 启动系统图库选择照片
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case SYSTEM_REQUEST_CODE:// 启动系统的图片
					Intent intent = new Intent(getApplicationContext(), SelectImageActivity.class);
					startActivityForResult(intent, SYSTEM_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Asks the "com.android.camera.action.CROP" action for a 1:1 crop scaled to 320x320 and
	 * returned inline (return-data). The result comes back under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// 发送数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result except a cancel is handled. A gallery pick leads to a crop request, and the
		// crop result is then saved.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 图像
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			// 系统图片
			case SYSTEM_REQUEST_CODE:
				Bundle bundle = data.getExtras();
				int imageId = bundle.getInt("imageId");// 通过键值获取图片的id
				int pos = bundle.getInt("pos");// 通过键值获取图片的位置
				// SelectImageActivity returns a drawable resource in "imageId" and its index in
				// "pos"; for example pos 3 is stored as "i3".
				imageUri = "i" + pos;
				iv_icon.setImageResource(imageId);
				break;
			// 裁剪图片
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Intent data) {
		try {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap arrives in the "data" extra because the crop was requested
				// with return-data.
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					return;
				}
				// A taken name would overwrite that category's icon file before the add rejects it.
				if (type == 1 && MainActivity.db.isDesktopItemNameExist(et_name.getText().toString())) {
					Toast.makeText(CategoryAddActivity.this.getApplicationContext(), R.string.same_name_exist, Toast.LENGTH_SHORT).show();
					return;
				}
				Drawable drawable = new BitmapDrawable(photo);
				// The cropped image is saved in app-private storage as "<name>.png", a slash in the
				// name becoming "_". The icon click handler only opens this path when the name is
				// non-empty.
				imageUri = et_name.getText().toString().replace('/', '_') + ".png";
				// MODE_PRIVATE replaces any existing file with that name; for example the name
				// "Living/Room" is saved as "Living_Room.png".
				FileOutputStream outStream = this.openFileOutput(imageUri, MODE_PRIVATE);
				photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				iv_icon.setImageDrawable(drawable);
				outStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
