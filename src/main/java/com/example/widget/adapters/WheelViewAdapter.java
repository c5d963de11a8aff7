/*
 * Defines what a wheel widget needs from its data source: the item count, a view for each index, a
 * placeholder view with no index, and the standard Android DataSetObserver register and unregister
 * pair for change notices.
 */
package com.example.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The interface holds no state; the data behind getItemsCount, any observer list and how
 * convertView is reused all belong to the implementing class.
 */
public interface WheelViewAdapter {
    /**
     * 获取条目数
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 获取条目
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取空条目
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册DataSetObserver
     * @param observer the DataSetObserver
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册DataSetObserver
     * @param observer the DataSetObserver
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
