/*
 * Flattens friend groups into one list of rows. A group with items gives a header row followed by
 * one row per item, and a group with null or empty data gives no rows. getCount, getItemViewType,
 * getItemAt and findGroupIndex each walk the groups with that same layout, so a change to one must
 * be made in all. getView creates a header layout or a FriendItemView by type, fills headers from
 * the group's follow value and binds items, caching header child views in the row's tag.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.social.R;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.List;

/**
 * 好友列表数据适配器
 */
public class GroupedFriendAdapter extends BaseAdapter {

    protected List<BtsSocialHomePageResult.FriendGroup> groups = null;

    private Context context = null;

    public int itemStyle;

    public GroupedFriendAdapter(Context context, List<BtsSocialHomePageResult.FriendGroup> items, int style) {
        this.context = context;
        this.groups = items;
        this.itemStyle = style;
    }

    protected Context getContext() {
        return context;
    }

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        int count = 0;
        // Stays -1 when the position lies past the last row.
        int type = -1;
        for (BtsSocialHomePageResult.FriendGroup group : groups) {
            if (group.data != null && group.data.size() > 0) {
                // A group with n items spans positions count through count + n. Example: sizes 2
                // and 3 give rows 0 header, 1-2 items, 3 header, 4-6 items. For position 4 the
                // first group is skipped (4 > 2) and count becomes 3; then 4 - 3 = 1 makes it an
                // item.
                if (position > group.data.size() + count) {
                    count += group.data.size() + 1;
                    continue;
                } else {
                    type = TYPE_ITEM;
                    if (position - count == 0) {
                        type = TYPE_GROUP;
                    }
                    break;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 and 1, so the list view only hands getView a convertView of the same type.
        return TYPE_ITEM + 1;
    }

    @Override
    public int getCount() {
        int total = 0;
        if (groups != null) {
            for (BtsSocialHomePageResult.FriendGroup group : groups) {
                if (group.data != null && group.data.size() > 0) {
                    // The extra row is the group's header.
                    total += group.data.size() + 1;
                }
            }
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BtsSocialFriendItemEntity getItemAt(int index) {
        if (groups == null || groups.size() == 0) {
            return null;
        }

        int beforeCount = 0;
        for (BtsSocialHomePageResult.FriendGroup group : groups) {
            if (group.data != null && group.data.size() > 0) {
                // Uses the same walk as getItemViewType. Offset 0 within a group is its header and
                // returns null, and offset k returns item k - 1. With sizes 2 and 3, index 4
                // returns the second group's item 0, and indexes past the last row return null.
                if (index > group.data.size() + beforeCount) {
                    beforeCount += group.data.size() + 1;
                    continue;
                } else {
                    return index - beforeCount == 0 ? null : group.data.get(index - beforeCount - 1);
                }
            }
        }
        return null;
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
        int type = getItemViewType(position);
        // Rows are created only when none is passed in, and a reused row already matches the type.
        if (convertView == null) {
            switch (type) {
                case TYPE_GROUP:
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.bts_social_home_group_item, null);
                    break;
                case TYPE_ITEM:
                    itemView = new FriendItemView(getContext());
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case TYPE_GROUP:
                // Header children are looked up once per row view and then read from its tag.
                TextView tv = findCachedView(itemView, R.id.group_name);
                TextView tvDesc = findCachedView(itemView, R.id.group_desc);
                // findGroupIndex uses the same row layout, so a header position maps to the group
                // it heads.
                BtsSocialHomePageResult.FriendGroup group = groups.get(findGroupIndex(position));
                // follow 4 and follow 1 each select their own title and description; any other
                // value gets a fixed title with the second description.
                if (group.follow == 4) {
                    tv.setText(BtsStringUtils.getString(context, R.string.bts_social_home_group_txt1));
                    tvDesc.setText(BtsStringUtils.getString(context, R.string.bts_social_home_group_desc1));
                } else if (group.follow == 1) {
                    tv.setText(BtsStringUtils.getString(context, R.string.bts_social_home_group_txt2));
                    tvDesc.setText(BtsStringUtils.getString(context, R.string.bts_social_home_group_desc2));
                } else {
                    tv.setText("errpr");
                    tvDesc.setText(BtsStringUtils.getString(context, R.string.bts_social_home_group_desc2));
                }
                break;
            case TYPE_ITEM:
                ((FriendItemView) itemView).bindData(getItemAt(position), position, this, itemStyle);
                break;
            default:
                break;
        }

        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findCachedView(View convertView, int resId) {
        // The row's tag must be unset or already this cache, since anything else fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        // findViewById runs for an id only while the cache holds no view for it.
        View childView = viewHolder.get(resId);
        if (childView == null) {
            childView = convertView.findViewById(resId);
            viewHolder.put(resId, childView);
        }
        return (T) childView;
    }

    public int findGroupIndex(int position) {
        int index = -1;
        int beforeCount = 0;
        for (int i = 0; i < groups.size(); i++) {
            // Groups without data take no rows, as in getCount and getItemViewType.
            if (groups.get(i).data == null || groups.get(i).data.isEmpty()) {
                continue;
            }
            // Matches from the header at beforeCount through the last item at beforeCount + size.
            // Position 3 with sizes 2 and 3 gives index 1, and positions past the last row give
            // -1.
            if (position >= beforeCount && position <= beforeCount + groups.get(i).data.size()) {
                index = i;
                break;
            }
            beforeCount += groups.get(i).data.size() + 1;
        }
        return index;
    }
}
