/*
 * Edits an existing desktop category's name and icon. getdata reads the ClassId, Name and ImageUri
 * extras, and findView then shows them, decoding the icon according to the form of imageUri. Icon
 * changes use the same two routes as category creation: gallery, then crop, then a saved private
 * file, or a stock icon from SelectImageActivity. The edit button writes the name and imageUri to
 * MainActivity.db and returns them to the caller with result code 273.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.command.ClickUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CategoryEditActivity extends Activity 
{
	private ImageButton ib_return;
	private Button ib_edit;
	private EditText et_name;
	private ImageView iv_icon;
	
	//数据
	int 	ClassId = 0;
	String 	Name	= "";
	String 	imageUri = "moren";
	//请求码
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int SYSTEM_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	//数组
	private String[] items = new String[] 
	{ "选择本地图片", "设备图标" };

	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.categoryedit);
		getdata();
		// Runs after getdata because it displays the values read there.
		findView();
		super.onCreate(savedInstanceState);
	}
	
	private void getdata()
	{
		//获取传入的分类数据
		Intent intent  = getIntent();
		ClassId = intent.getIntExtra("ClassId", 0);
		Name 	= intent.getStringExtra("Name");
		imageUri= intent.getStringExtra("ImageUri");
	}
	
	//初始化控件
	private void findView()
	{
		et_name 		= 	(EditText) 		findViewById(R.id.categoryedit_name);
		ib_return 		= 	(ImageButton) 	findViewById(R.id.categoryedit_return);
		ib_edit			= 	(Button) 		findViewById(R.id.categoryedit_addequip);
		iv_icon 		= 	(ImageView) 	findViewById(R.id.categoryedit_icon);
		//设置控件内容
		et_name.setText(Name);
		// imageUri takes three forms: "moren" for the default icon, "i<n>" for an index into
		// MainActivity.imageId (e.g. "i3" gives imageId[3]), or otherwise a file name in
		// app-private storage ("<name>.png", which may also begin with "i").
		if(imageUri.equals("moren"))
		{
			// "moren" maps to the built-in default desktop icon.
			iv_icon.setImageResource(R.drawable.usely_desktop_icon_1);
		}
		else if(imageUri.substring(0, 1).equals("i") && !imageUri.endsWith(".png"))
		{
			// The digits after "i" give the array index; for example "i3" gives 3, which selects
			// MainActivity.imageId[3].
			int id = Integer.parseInt(imageUri.substring(1, imageUri.length()));
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), MainActivity.imageId[id]);
			iv_icon.setImageBitmap(bm);
		}
		else
		{
			FileInputStream fis;
			try {
				// Any exception while opening or decoding the file, such as a missing file, is
				// printed, and the icon keeps its layout default.
				fis = openFileInput(imageUri);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				iv_icon.setImageBitmap(bitmap);// 这里将解码流生成位图
		        fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//修改图标监听
		iv_icon.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A name is required before the icon can be changed, because a cropped image is
				// saved under that name.
				if(et_name.getText().toString().length()!=0)
				{
					showDialog();
				}
				else
				{
					Toast.makeText(CategoryEditActivity.this.getApplicationContext(), "请先填写分类名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//返回控件监听
		ib_return.setOnClickListener(new OnClickListener(){
				//点击返回按钮
				public void onClick(View v){
					if(ClickUtils.isFastDoubleClick()==false)
					{
						finish();
					}
				}
		});
		//编辑按钮
		ib_edit.setOnClickListener(new OnClickListener(){
			//点击编辑按钮
			public void onClick(View v)
			{
				if(ClickUtils.isFastDoubleClick()==false)
				{
					// An empty name only shows a toast; nothing is written and the activity stays
					// open.
					if(et_name.getText().toString().length()!=0)
					{
						Intent intent  = getIntent();
						//更新桌面item
						MainActivity.db.updateDesktopClassName(ClassId, imageUri, et_name.getText().toString());
						// The result uses the lowercase key "name", unlike the "Name" extra the
						// activity was launched with.
						intent.putExtra("name", et_name.getText().toString());	
						intent.putExtra("ImageUri", imageUri);
						Toast.makeText(CategoryEditActivity.this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						// Returns the custom code 273 rather than RESULT_OK, so the caller must
						// test for that value.
						setResult(273,intent);//intent为A传来的带有Bundle的intent，当然也可以自己定义新的Bundle
						finish();
					}
					else
					{
						Toast.makeText(CategoryEditActivity.this.getApplicationContext(), "不为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	// 修改图标对话框
	private void showDialog() {
		
		new AlertDialog.Builder(this)
				.setTitle("设置图标")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The item index doubles as the request code, as in CategoryAddActivity.
						switch (which) {
						case IMAGE_REQUEST_CODE:// 启动系统图库选择照片
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case SYSTEM_REQUEST_CODE:// 启动系统的图片
							Intent intent = new Intent(getApplicationContext(),SelectImageActivity.class);
							startActivityForResult(intent, SYSTEM_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Requests the same square 320x320 inline crop as in CategoryAddActivity, with the result
	 * under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) 
	{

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
				// A stock icon replaces any file-based imageUri with "i<pos>"; the file itself is
				// left in place.
				imageUri = "i"+pos;
				iv_icon.setImageResource(imageId);
				break;
			// 裁剪图片
			case RESULT_REQUEST_CODE:
				if(data != null)
				{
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
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					return;
				}
				Drawable drawable = new BitmapDrawable(photo);
				// Saving under the current name overwrites any earlier icon file with that name. A
				// slash in the name becomes "_", as in CategoryAddActivity.
				imageUri = et_name.getText().toString().replace('/', '_')+".png";
				// Once imageUri holds the new file name, the edit button stores that name in the
				// database.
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
