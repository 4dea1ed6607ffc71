/*
 * Lists blocked users, two lines each, from the list handed in, and removes a row by uid when the
 * page learns of an unblock. After each removal attempt it asks BtsBlackListActivity, when that is
 * the context, to check its empty state.
 */
package com.didi.theonebts.business.social.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.theonebts.business.social.BtsBlackListActivity;
import com.didi.theonebts.business.social.entity.BtsBlackInfoListItem;

import java.util.List;

/**
 * 黑名单列表：每行一个被拉黑的用户
 */
public class BtsBlackListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy: removals here change it, and changes made
     * outside show after notifyDataSetChanged.
     */
    private final List<BtsBlackInfoListItem> list;

    public BtsBlackListAdapter(Context context, List<BtsBlackInfoListItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BtsBlackInfoListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BtsBlackInfoListItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.detail);
        return row;
    }

    /**
     * 移除取消拉黑的用户，列表空了由页面决定是否加载下一页
     */
    public void removeByUid(String uid) {
        // Only the first row with that uid is removed; break ends the loop because indices shift
        // after a removal.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).uid, uid)) {
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
        // This runs even when no row matched.
        if (context instanceof BtsBlackListActivity) {
            ((BtsBlackListActivity) context).checkEmptyState();
        }
    }
}
