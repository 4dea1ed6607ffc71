// Stand-in for the host's pull-to-refresh list: a pull down from the top refreshes, and reaching the
// last row asks for more while the footer is enabled.
package com.didi.carmate.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class BtsPullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DISTANCE = 120;

    private OnRefreshListener refreshListener;
    private boolean headPullEnabled = true;
    private boolean refreshable = true;
    private boolean footEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public BtsPullRefreshListView(Context context) {
        this(context, null);
    }

    public BtsPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEnableHeadPull(boolean enabled) {
        headPullEnabled = enabled;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Pages set the footer after each load, so a request for more that a busy page dropped may be
     * made again.
     */
    public void setFootEnable(boolean enabled) {
        footEnabled = enabled;
        loadingMore = false;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    /**
     * 0 puts the pull header back to its resting state.
     */
    public void setHeaderState(int state) {
        if (state == 0) {
            resetHeader();
        }
    }

    public void resetHeader() {
        refreshing = false;
        downY = -1;
    }

    /**
     * The empty view takes the list's place in its parent, under the views drawn over the list.
     */
    @Override
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(emptyView, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        super.setEmptyView(emptyView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            if (event.getY() - downY > PULL_DISTANCE && headPullEnabled && refreshable && !refreshing
                    && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh();
            }
            downY = -1;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (footEnabled && !loadingMore && !refreshing && refreshListener != null
                && getAdapter() != null && !getAdapter().isEmpty()
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            refreshListener.onLoadMore();
        }
    }
}
