/*
 * One friend row built in code: a bold name above a grey detail on the left and a blue follow
 * label on the right. bindData only fills the three texts, so the same view can be reused for any
 * row.
 */
package com.didi.theonebts.business.social.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.carmate.social.R;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;

/**
 * 好友列表的一行：名字、说明和关注状态
 */
public class FriendItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView detailView;
    private final TextView followView;
    private final String[] followStates;

    public FriendItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp on every side, scaled by density.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        detailView = new TextView(context);
        detailView.setTextColor(Color.DKGRAY);
        texts.addView(nameView);
        texts.addView(detailView);
        // Zero width with weight 1 gives the texts all the space the follow label leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // Read once per view; bindData indexes this array by the follow value.
        followStates = getResources().getStringArray(R.array.bts_social_follow_state);
        followView = new TextView(context);
        followView.setTextColor(Color.rgb(0x1f, 0x6f, 0xd0));
        addView(followView);
    }

    public void bindData(BtsSocialFriendItemEntity item, int position, BaseAdapter adapter, int style) {
        // A null item leaves the row showing whatever it held before.
        if (item == null) {
            return;
        }
        nameView.setText(item.name);
        detailView.setText(item.detail);
        // follow is used directly as the index, e.g. 4 needs at least five entries; negative or
        // too-large values show an empty label.
        followView.setText(item.follow >= 0 && item.follow < followStates.length ? followStates[item.follow] : "");
    }

    /**
     * 关注状态变化：status 为新的关注状态，uid 为对应用户
     */
    public static class FriendStatusEvent {
        public final int status;
        public final String uid;

        public FriendStatusEvent(int status, String uid) {
            this.status = status;
            this.uid = uid;
        }
    }
}
