// Stand-in for the host's list widget: a frame that holds a BtsPullRefreshListView.
package com.didi.carmate.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class BtsPinHeaderListWidget extends FrameLayout {
    private final BtsPullRefreshListView listView;

    public BtsPinHeaderListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new BtsPullRefreshListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BtsPullRefreshListView getListView() {
        return listView;
    }

    public void initList() {
        listView.init();
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
