package com.example.ui;

import DalneZa.smartwifi.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.bean.EquipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows show each device's name beside a checkbox. The caller's list is held by reference, so edits
 * to it appear after notifyDataSetChanged. The checked devices are kept here, so a recycled row
 * shows its own device's box.
 */
public class EquiplistAddAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	Context context;
	List<EquipBean> list = null;
	List<EquipBean> checkedList = new ArrayList<EquipBean>();
	
	public EquiplistAddAdapter(Context context, List<EquipBean> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate only when no recycled row is given. The holder in the tag saves repeated
		// findViewById calls.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.equiplistadd_item, null);
			holder = new ViewHolder();
			holder.mText = (TextView) convertView.findViewById(R.id.equiplistadd__name);
			holder.mcheck = (CheckBox) convertView.findViewById(R.id.equiplistadd_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mText.setText(list.get(position).getName());
		// Unhooked first, so setting the box for this row does not count as a tap.
		holder.mcheck.setOnCheckedChangeListener(null);
		holder.mcheck.setChecked(checkedList.contains(list.get(position)));
		holder.mcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedList.add(list.get(position));
				} else {
					checkedList.remove(list.get(position));
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {

		TextView mText;
		CheckBox mcheck;
	}
	
}
