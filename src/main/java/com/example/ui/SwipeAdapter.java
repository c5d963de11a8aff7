/*
 * Binds each device in a list to a swipeable row, showing its name, temperatures, power button,
 * icon and a loading or offline state. getView reads the device's fields, and its click listeners
 * both edit those fields and send commands. A device whose current temperature is -1 shows a
 * progress bar and posts an 8-second timeout; the Handler from getHandler then changes it to -2
 * and refreshes, and getView shows that as offline. Tapping the power button flips the device's
 * state and calls sendCommand, which packs the state, mode, wind speed, target temperature and
 * clock into an 18-byte frame for MainActivity.cmdSender.
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.view.MainActivity;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;

public class SwipeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<EquipBean> equipList;
	private SwipeListView mSwipeListView;
	ViewHolder holder;
	Context context;
	int state = 0;
	/**
	 * Static, so all instances share it, and replaced each time getHandler runs; a timeout goes to
	 * whichever Handler the field held when it was posted.
	 */
	private static Handler handler;
	
	public SwipeAdapter(Context context, int textViewResourceId, List<EquipBean> equipList, SwipeListView mSwipeListView) {
		this.equipList = equipList;
		this.mSwipeListView = mSwipeListView;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are picked by mode (0 cooling, 1 heating) and columns by state 0 to 2; state 2 uses
		// the same off image as state 0.
		int [][] powerRes={
				{R.drawable.button_switch_cooling_off_small,R.drawable.button_switch_cooling_on_small,R.drawable.button_switch_cooling_off_small},
				{R.drawable.button_switch_heating_off_small,R.drawable.button_switch_heating_on_small,R.drawable.button_switch_heating_off_small}};
		holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.package_row, null);
			// Runs only when a row is first inflated, so the Handler exists before a loading row
			// posts its timeout. The no-argument Handler binds to the looper of the thread calling
			// getView.
			getHandler();
			holder = new ViewHolder();
			holder.mFrontText = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.mBackDelete = (LinearLayout)convertView.findViewById(R.id.example_row_b_action_2);
			holder.mPower = (ImageView)convertView.findViewById(R.id.list_power);
			holder.mTemp = (TextView) convertView.findViewById(R.id.example_row_tv_temp);
			holder.mSSD = (TextView)convertView.findViewById(R.id.text_ssd);
			holder.mOffline = (ImageView)convertView.findViewById(R.id.imageview_offline);
			holder.mIcon = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list returns the row with its old contents and listeners.
		if(position < equipList.size()){
			// Removing a row needs a confirming tap on OK; cancel only closes the dialog.
			holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!ClickUtils.isFastDoubleClick()){
						CustomDialog.Builder builder = new CustomDialog.Builder(context);  
				        builder.setTitle("警告");
				        TextView tv=new TextView(context);
				        tv.setText("是否确定删除设备");
				        tv.setTextColor(Color.WHITE);
					    tv.setGravity(Gravity.CENTER);
					    builder.setContentView(tv);
				        builder.setNegativeButton(R.string.cancel,  
				                new DialogInterface.OnClickListener() {  
				                    public void onClick(DialogInterface dialog, int which) { 
				                    	if (!ClickUtils.isFastDoubleClick()){
				                    		builder.dismiss();
				                    	}
				                    }  
				                });  
				        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
				                    public void onClick(DialogInterface arg0, int arg1) {
				                    	if (!ClickUtils.isFastDoubleClick()){
				                    		 // The captured position is passed to the list view,
				                    		 // first to dismiss and then to closeAnimate.
				                    		 mSwipeListView.dismiss(position);
						                     mSwipeListView.closeAnimate(position);
						                     builder.dismiss();
				                    	}
				                    }  
				                });  
				        builder.create().show();
						
					}
				}
			});
			holder.mPower.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The double-click check is keyed by this device's UID.
					if (!ClickUtils.isFastDoubleClick(((EquipBean) getItem(position)).getUID())){
						// Turns state 1 off and states 0 and 2 (both shown off) on before sending, so
						// the command carries the new state.
						equipList.get(position).setState(equipList.get(position).getState()==1?0:1);
						// Send type 1 goes into byte 1 of the frame.
						sendCommand(equipList.get(position), 1);
					}
				}
			});
			EquipBean item = (EquipBean) getItem(position);
			// The stored picture value picks the icon source below: "i" plus an index, "0", or a
			// file name.
			String imageUri = MainActivity.db.getEquipPic(item.getUID());
			holder.mFrontText.setText(item.getName());
			holder.mTemp.setText(item.getCurrentTemp()+"/"+item.getTartgetTemp());
			// Example: mode 1 with state 1 selects the heating-on image.
			holder.mPower.setBackgroundResource(powerRes[item.getMode()][item.getState()]);
			holder.mFrontText.setText(item.getName());
			// Current temperatures 122 to 125 are shown as the codes Lo, HI, E1 and E2 instead of
			// a number, each followed by the target.
			if(item.getCurrentTemp() == 122){
				holder.mTemp.setText("Lo/"+item.getTartgetTemp());
			}else if(item.getCurrentTemp() == 123){
				holder.mTemp.setText("HI/"+item.getTartgetTemp());
			}else if(item.getCurrentTemp() == 124){
				holder.mTemp.setText("E1/"+item.getTartgetTemp());
			}else if(item.getCurrentTemp() == 125){
				holder.mTemp.setText("E2/"+item.getTartgetTemp());
			}else{
				holder.mTemp.setText(item.getCurrentTemp()+"/"+item.getTartgetTemp());
			}
			// Loading: controls are hidden and the progress bar is shown until the timeout or new
			// data arrives. Each rebind of a loading row posts a further timeout.
			if(item.getCurrentTemp() == -1){
				holder.mPower.setVisibility(View.GONE);
				holder.mTemp.setVisibility(View.INVISIBLE);
				holder.mSSD.setVisibility(View.INVISIBLE);
				holder.mOffline.setVisibility(View.GONE);
				holder.mPb.setVisibility(View.VISIBLE);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessageDelayed(msg, 8000);
				
			}else if(item.getCurrentTemp() == -2){
				// Offline: the offline mark takes the place of both the controls and the progress
				// bar.
				holder.mPower.setVisibility(View.GONE);
				holder.mTemp.setVisibility(View.INVISIBLE);
				holder.mSSD.setVisibility(View.INVISIBLE);
				holder.mOffline.setVisibility(View.VISIBLE);
				holder.mPb.setVisibility(View.GONE);
			}else{
				// Only a row that was hidden is restored. Pending timeouts stay: they belong to every
				// loading row, and each marks its row offline only if it is still loading.
				if(holder.mPower.getVisibility() == View.GONE){
					holder.mPower.setVisibility(View.VISIBLE);
					holder.mTemp.setVisibility(View.VISIBLE);
					holder.mSSD.setVisibility(View.VISIBLE);
					holder.mOffline.setVisibility(View.GONE);
					holder.mPb.setVisibility(View.GONE);
				}
			}
			// Loading and offline devices (any negative current temperature) get the offline icon
			// set.
			if(item.getCurrentTemp() < 0){
				// Example: "i3" parses to 3 and picks the fourth entry of
				// MainActivity.imageId_offline.
				if((imageUri.length() > 0) && imageUri.charAt(0) == 'i'){
					 int id = Integer.parseInt(imageUri.substring(1, imageUri.length()));
					 Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), MainActivity.imageId_offline[id]);
					 holder.mIcon.setImageBitmap(bitmap);
				 }else if(!imageUri.equals("0")){
					 // Any other value other than "0" names a file in the app's private storage.
					 // It is decoded into a mutable ARGB_8888 copy; if it fails, the trace is
					 // printed and the icon keeps the previous image.
					 try (FileInputStream localStream = context.openFileInput(imageUri)) {
							Bitmap bmp = BitmapFactory.decodeStream(localStream).copy(Bitmap.Config.ARGB_8888,true);
							holder.mIcon.setImageBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
				 }else{
					 // "0" means no picture was chosen, so the default off icon is shown.
					 holder.mIcon.setImageResource(R.drawable.list_icon_wenkong_off);
				 }
				
			}else{
				 // Same three cases as above, using the online image table and the default on
				 // icon.
				 if((imageUri.length() > 0) && imageUri.charAt(0) == 'i'){
					 int id = Integer.parseInt(imageUri.substring(1, imageUri.length()));
					 Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), MainActivity.imageId[id]);
					 holder.mIcon.setImageBitmap(bitmap);
				 }else if(!imageUri.equals("0")){
					 try (FileInputStream localStream = context.openFileInput(imageUri)) {
							Bitmap bmp = BitmapFactory.decodeStream(localStream).copy(Bitmap.Config.ARGB_8888,true);
							holder.mIcon.setImageBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
				 }else{
					 holder.mIcon.setImageResource(R.drawable.list_icon_wenkong_on);
				 }
			}
		}
		
		return convertView;
	}
	@SuppressLint("HandlerLeak")
	void getHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				
				case 1:
					int pos = msg.getData().getInt("position");
					// Positions past the end of a shortened list return early and skip
					// super.handleMessage.
					if(pos < equipList.size()){
						// The row is marked offline only if it is still loading; a device that has
						// reported a temperature in the meantime is left unchanged.
						if(equipList.get(pos).getCurrentTemp() == -1){
							equipList.get(pos).setCurrentTemp(-2);
							notifyDataSetChanged();
						}
					}else{
						return;
					}
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	class ViewHolder {
		TextView mTemp,mFrontText,mSSD;
		LinearLayout mBackDelete;
		ImageView mPower,mOffline,mIcon;
		ProgressBar mPb;
	}

	@Override
	public int getCount() {
		return equipList.size();
	}

	@Override
	public Object getItem(int position) {
		return equipList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged for rows to
	 * redraw.
	 */
	public void updateData(List<EquipBean> equipList) {
		this.equipList = equipList;
	}
	
	/**
	 * Returns the live list, so changes made through it also change what the adapter shows.
	 */
	public List<EquipBean> getArr() {
		return equipList;
	}
	
	/**
	 * Builds the frame in order: bytes 0–1 header and send type, 2–5 a fixed user block, 6–9 clock
	 * and weekday, 10 flags, 11 target temperature, 12–16 fixed bytes, and 17 a checksum. The
	 * state, mode and speed arrays are indexed directly by the bean's values.
	 */
	void sendCommand(EquipBean eb, int sendType) {
		byte[] buff = new byte[18];
		int[] stateSelect = {0x00, 0x80, 0x00};	//开关
		int[] modeSelect = {0x00, 0x40, 0x40};		//工作模式
		int[] weekSelect = {0x00, 0x00, 0x01, 0x02, 0x03, 0x04 , 0x05,0x06};	//星期编号
		int[] speedSelect = {0x00, 0x01, 0x02, 0x03};	//风速
		
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mWeek = c.get(Calendar.DAY_OF_WEEK);//采用的是美国星期格式，周日为1，周一为2...
		
		//包头
		buff[0] = (byte) 0xA1;		//主命令
		buff[1] = (byte) sendType;		//副命令
		
		//用户密码
		buff[2] = 0x41;
		buff[3] = 0x4f;
		buff[4] = 0x59;
		buff[5] = 0x55;		
		
	
		// The high bit is set and the hour is kept in the low bits; example: 14 h gives 0x8E.
		buff[6] = (byte)(0x80 | mHour);
		buff[7] = (byte)mMinute;
		buff[8] = (byte)mSec;
		

		// Example: Sunday (1) maps to 0x00 and Monday (2) to 0x01, up to Saturday (7) at 0x06.
		buff[9]  =(byte)( 0x7f& weekSelect[mWeek]);
		// Example: state 1, mode 1 and wind speed 2 give 0x80 | 0x40 | 0x02 = 0xC2.
		buff[10] =  (byte)(stateSelect[eb.getState()] | modeSelect[eb.getMode()]|speedSelect[eb.getWindSpeed()]);
			
		buff[11] = (byte) eb.getTartgetTemp();		//目标温度
		buff[12] = (byte) 0x20;
		buff[13] = (byte) 0x83;
		buff[14] = 4;
		buff[15] = (byte) 0x81;
		buff[16] = 2;
		
		//校验
		for (int i = 6; i < 17; i++) {
			// Bytes 6 to 16 are summed into byte 17, which starts at 0; the narrowing compound
			// assignment wraps the sum modulo 256.
			buff[17] += buff[i];
		}
		buff[17] &= 0xff;
		String str = "";
		for (int i = 0; i < buff.length; i++) {
			// Each byte is logged as unsigned hex without zero padding, so 0x05 appears as "5:".
			str+=Integer.toHexString(buff[i]&0xff)+":";
		}
		
		// The frame is addressed by the device's UID, with the full 18-byte length.
		MainActivity.cmdSender.ndkNetUartSend(eb.getUID(), buff.length, buff);
		Log.i("SwipeAdapter sendcommend", str);
	}
}
