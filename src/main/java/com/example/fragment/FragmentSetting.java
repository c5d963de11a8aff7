/*
 * Settings screen: four rows open the FAQ, warning, update and about screens. Each row's tag in
 * the layout, a numeric string from 1 to 4, chooses the screen that is started.
 */
package com.example.fragment;

import DalneZa.smartwifi.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.command.ClickUtils;
import com.example.view.AboutUsActivity;
import com.example.view.FAQActivity;
import com.example.view.UpdateActivity;
import com.example.view.WarningActivity;

/**
 * 设置
 */
public class FragmentSetting extends Fragment{
	/**
	 * rl and rlId are parallel arrays; both must keep the same length of 4.
	 */
	RelativeLayout[] rl = new RelativeLayout[4];
	int[] rlId = new int[]{
			R.id.RelativeLayout3,
			R.id.RelativeLayout4,
			R.id.RelativeLayout5,
			R.id.RelativeLayout6
};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting,
				container, false);
		// Every row shares one listener, which tells them apart by the view's tag rather than its
		// ID.
		for(int i=0;i<rl.length;i++){
			rl[i]=(RelativeLayout) rootView.findViewById(rlId[i]);
			rl[i].setOnClickListener(rowClickListener);
		}
		return rootView;
	}
	
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!ClickUtils.isFastDoubleClick()){
			// The tag must be a string that holds an integer; a tag outside 1 to 4 leaves intent
			// null, so nothing starts.
			int tag = Integer.valueOf((String) v.getTag());
			Intent intent = null;
			switch(tag){
			case 1:
				intent = new Intent(getActivity(),FAQActivity.class);
				break;
			case 2:
				intent = new Intent(getActivity(),WarningActivity.class);
				break;
			case 3:
				intent = new Intent(getActivity(),UpdateActivity.class);
				break;
			case 4:
				intent = new Intent(getActivity(),AboutUsActivity.class);
				break;
			}
			if(intent!=null){
				startActivity(intent);
			}
			}
		}
	};
}
