/*
 * Shows a dialog with a wheel for choosing a target temperature and a fixed one-item wheel showing
 * the current temperature. Choices run from minTmp to maxTmp inclusive, 10 to 90 unless the longer
 * constructor sets them. On OK, the chosen value is stored in setTemp and written into the
 * caller's TextView, coloured by mode; cancel, or a touch outside, closes the dialog without
 * changing anything.
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.command.ClickUtils;
import com.example.widget.WheelView;
import com.example.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class TempSetDialog extends Dialog {
	int nowTemp = 20,setTemp=20,mode=0;//0-cold 1-heat
	TextView tv;
	WheelView wv_set,wv_cur;
	int minTmp = 10,maxTmp=90;
	ArrayList<Integer> list;
	Context context;
	public TempSetDialog(Context context,int nowTemp,int setTemp,int mode,TextView tv) {
		super(context);
		this.context = context;
		this.setTemp = setTemp;
		this.nowTemp = nowTemp;
		this.mode = mode;
		this.tv=tv;
		
	}
	public TempSetDialog(Context context,int nowTemp,int setTemp,int mode,TextView tv,int minTmp,int maxTmp) {
		super(context);
		this.context = context;
		this.setTemp = setTemp;
		this.nowTemp = nowTemp;
		this.mode = mode;
		this.tv=tv;
		this.minTmp = minTmp;
		this.maxTmp = maxTmp;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wendu_layout);
		
		this.setCanceledOnTouchOutside(true); 
		Window dialogWindow = getWindow();
    	WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用  
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Example: on a 1920-pixel-high screen the dialog is 1152 pixels high and as wide as the
        // screen.
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6  
        p.width = d.getWidth(); // 宽度设置为屏幕宽度  
        dialogWindow.setAttributes(p);
		//声明控件
		wv_set = (WheelView)findViewById(R.id.set);
		wv_cur = (WheelView)findViewById(R.id.cur);
		
		//设置目标温度
		list = new ArrayList<Integer>();
		// One entry per degree; the default range gives 81 entries, indexes 0 to 80.
		for(int t=minTmp;t<=maxTmp;t++){
			list.add(t);
		}
		
		wv_set.setVisibleItems(3);
		wv_set.setViewAdapter(new TempAdapter(context, list,mode));
		// Example: with minTmp 10 and setTemp 25, index 15 is selected. If setTemp is outside the
		// range, no item is set and the wheel stays on its default.
		for(int i=0;i<list.size();i++){
			if(list.get(i)==setTemp){
				wv_set.setCurrentItem(i);
				break;
			}
		}
		
		//设置当前温度
		ArrayList<Integer> nowTempList = new ArrayList<Integer>();
		nowTempList.add(nowTemp);
		wv_cur.setVisibleItems(1);
		wv_cur.setViewAdapter(new TempAdapter(context, nowTempList,mode));
		// Holds only the one current value and is disabled, so it serves as display only.
		wv_cur.setEnabled(false);
		
		
		Button btn_cancel = (Button)findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()){
					dismiss();
				}
			}
		});
		
		Button btn_ok = (Button)findViewById(R.id.ok);
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()){
					// Reads the value from the wheel index, not from the index itself, so a
					// shifted minTmp still gives the right temperature.
					setTemp = list.get(wv_set.getCurrentItem());
					// Mode indexes the colour pair: 0 picks border_text_lan, 1 picks
					// border_text_nuan.
					tv.setTextColor(context.getResources().getColor(new int[]{R.color.border_text_lan,R.color.border_text_nuan}[mode]));
					tv.setText(setTemp+"");
					dismiss();
				}
				
			}
		});
	}

	/**
	 * Temperature value adapter
	 */
	private class TempAdapter extends AbstractWheelTextAdapter {
	
		ArrayList<Integer> list;

		/**
		 * Mode 0 places the text in tempValue2 within the tempitem layout; any other mode uses
		 * tempValue1.
		 */
		protected TempAdapter(Context context,ArrayList<Integer> list,int mode) {
			super(context, R.layout.tempitem, 0);
			this.list=list;
			if(mode==0)
				setItemTextResource(R.id.tempValue2);
			else
				setItemTextResource(R.id.tempValue1);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return list.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Each item shows the plain integer, with no unit.
			return String.valueOf(list.get(index));
		}
	}


	
	
}
