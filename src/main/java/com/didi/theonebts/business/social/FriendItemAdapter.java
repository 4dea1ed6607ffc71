/*
 * Binds a flat list of friend entries to FriendItemView rows, reusing a row when the list view
 * passes one back. The list is held by reference, so changes the caller makes to it appear in
 * getCount and getView. Each row receives its entry, its position, this adapter and itemStyle when
 * bound.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.List;

/**
 * 好友列表数据适配器
 */
public class FriendItemAdapter extends BaseAdapter {
    /**
     * 列表项数据
     */
    protected List<BtsSocialFriendItemEntity> items = null;

    private Context context = null;

    public int itemStyle;

    public FriendItemAdapter(Context context, List<BtsSocialFriendItemEntity> items, int style) {
        this.context = context;
        this.items = items;
        this.itemStyle = style;
    }

    protected Context getContext() {
        return context;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items == null ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BtsSocialFriendItemEntity getItemAt(int index) {
        // Only a null or empty list yields null; any other index goes straight to List.get.
        if (items == null || items.size() == 0) {
            return null;
        }

        return items.get(index);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // A reused row is cast to FriendItemView below, which holds because this adapter never
            // creates any other view.
            itemView = new FriendItemView(getContext());
        }
        ((FriendItemView) itemView).bindData(getItemAt(position), position, this, itemStyle);
        return itemView;
    }

}
