/*
 * Shows the 'followed me' list in a pinned-header pull-to-refresh list backed by
 * BtsFollowedMeListStore. Every load goes through loadData with a type code: 0 refresh, 1
 * load-more, 2 initial load or retry, which also shows the full-screen loading view. The store
 * owns the item list the adapter displays and advances the shared request's paging cursor. The
 * activity only resets that cursor for types 0 and 2, then updates indicators, footer and title in
 * the callback. EventBus events remove an item or change an item's follow state in place.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.carmate.common.base.ui.BtsBaseActivity;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsViewUtils;
import com.didi.carmate.common.widget.BtsClickListener;
import com.didi.carmate.common.widget.list.BtsPinHeaderListWidget;
import com.didi.carmate.common.widget.list.BtsPullRefreshListView;
import com.didi.carmate.social.R;
import com.didi.sdk.store.FetchCallback;
import com.didi.sdk.util.Utils;
import com.didi.sdk.view.titlebar.CommonTitleBar;
import com.didi.theonebts.business.social.entity.BtsSocialFollowedMeListResult;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 关注我列表
 */
public class BtsFollowedMeListActivity extends BtsBaseActivity
        implements BtsPullRefreshListView.OnRefreshListener {
    /**
     * Reused for every page; start, lastuid and lastUserFollowTime form the paging cursor, which
     * the store advances after each page and loadData resets for types 0 and 2.
     */
    BtsSocialCommonRequest request;
    BtsSocialFollowedMeListResult result;

    private BtsPinHeaderListWidget pinHeaderListWidget;
    private BtsPullRefreshListView  listView;
    private View footerView;
    private View loadingView;
    private View errorView;
    private View emptyView;

    private TextView emptyTitleView;
    private TextView emptyDescView;

    private FriendItemAdapter adapter;
    private BtsFollowedMeListStore store;
    private CommonTitleBar titleBar;

    /**
     * Blocks overlapping requests; set in loadData and cleared in handleResult and onFail.
     */
    private boolean isLoading;

    public static void start(Context context) {
        Intent intent = new Intent(context, BtsFollowedMeListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for callers whose Context is not an Activity; plain start is for
     * Activity contexts.
     */
    public static void startNewTask(Context context) {
        Intent intent = new Intent(context,
                BtsFollowedMeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_social_common_list);
        // Created before initViews, which sends it straight away.
        request = new BtsSocialCommonRequest(1);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        initTitleBar();
        initListView();
        initEmptyView();
        initFooter();
        request.filter = 0;
        // Type 2 shows the full-screen loading view and rewinds the cursor for the first page.
        loadData(2);
    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(BtsStringUtils.getString(this, R.string.bts_social_followed_me_title));
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    private void initListView() {
        loadingView = findViewById(R.id.bts_loading_layout);

        errorView = findViewById(R.id.bts_order_list_net_error_layout);
        errorView.setOnClickListener(retryClickListener);

        getImageLoader().load(R.drawable.bts_xexception_nowifi,
                findViewById(R.id.bts_net_error_img));

        pinHeaderListWidget = (BtsPinHeaderListWidget) findViewById(R.id.bts_social_common_list_view);
        listView = pinHeaderListWidget.getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        pinHeaderListWidget.initList();
        listView.setOnRefreshListener(this);
        listView.setDivider(null);
        listView.setEnableHeadPull(false);

        store = new BtsFollowedMeListStore();
        // The adapter gets the store's own list, so rows the store adds, clears or removes show
        // after notifyDataSetChanged.
        adapter = new FriendItemAdapter(this, store.getFriendItems(), 3);
        pinHeaderListWidget.setAdapter(adapter);
    }

    private void initEmptyView() {
        // Inflated without a parent, so its root layout params are ignored; the description line
        // is hidden, leaving image and title.
        emptyView = LayoutInflater.from(this).inflate(R.layout.bts_no_content_layout, null, false);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.tips_im_2);
        emptyImage.setImageResource(R.drawable.bts_tongluren);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.tv_no_content_tips1);
        emptyTitleView.setText(BtsStringUtils.getString(this, R.string.bts_social_followed_me_empty_title));
        emptyDescView = (TextView) emptyView.findViewById(R.id.tv_no_content_tips2);
        emptyDescView.setText(BtsStringUtils.getString(this, R.string.bts_social_followed_me_empty_description));
        emptyDescView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.bts_pull_refresh_view, listView, false);
        TextView footText = (TextView) footerView.findViewById(R.id.head_title);
        footText.setText(BtsStringUtils.getString(this, R.string.bts_order_listview_foot_text_no_more));
        footerView.findViewById(R.id.head_lastUpdate).setVisibility(View.GONE);
        footerView.findViewById(R.id.pull_listview_arrow).setVisibility(View.GONE);
        hideFooter();
        listView.addFooterView(footerView, null, true);
    }

    @Override public void onRefresh() {
        loadData(0);
    }

    @Override public void onLoadMore() {
        loadData(1);
    }

    /**
     * Collapses the footer by a negative top padding equal to its measured height, then hides it;
     * once GONE, further calls do nothing.
     */
    private void hideFooter() {
        if (footerView.getVisibility() != View.GONE) {
            BtsViewUtils.measure(footerView);
            int h = footerView.getMeasuredHeight();
            footerView.setPadding(0, -h, 0, 0);
            footerView.setVisibility(View.GONE);
        }
    }

    private void loadData(final int type) {
        // Offline: the loading view gives way to the error view, the indicator matching the type
        // stops, and shown items are cleared, so the retry on the error view starts over.
        // isLoading is not set here.
        if (!Utils.isNetworkConnected(this)) {
            BtsViewUtils.hide(loadingView);
            BtsViewUtils.show(errorView);
            if (type == 0) {
                listView.onRefreshComplete();
            } else if (type == 1) {
                listView.onLoadMoreComplete();
            }
            if (store.getFriendItems() != null && store.getFriendItems().size() > 0) {
                store.getFriendItems().clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // Checked only when online, so the offline branch still runs while a request is
            // pending.
            if (isLoading) {
                return;
            }
            isLoading = true;
            BtsViewUtils.hide(errorView);
            // Types 0 and 2 rewind the cursor to start 0, lastuid "0", time 0. Type 1 keeps what
            // the store wrote after the previous page, e.g. start 20 with the 20th kept item's uid
            // and follow time.
            if (type == 0) {
                request.start = 0;
                request.lastuid = "0";
                request.lastUserFollowTime = 0L;
            } else if (type == 2) {
                BtsViewUtils.show(loadingView);
                request.start = 0;
                request.lastuid = "0";
                request.lastUserFollowTime = 0L;
            }
            // The store clears its lists for types 0 and 2 before adding the new page, and appends
            // for type 1.
            store.fetchList(request, type,
                    new FetchCallback<BtsSocialFollowedMeListResult>() {
                        @Override public void onSuccess(Object object) {
                            handleResult((BtsSocialFollowedMeListResult) object);
                        }

                        // Not part of FetchCallback; onSuccess casts the result and forwards it
                        // here.
                        public void handleResult(BtsSocialFollowedMeListResult listResult) {
                            // Released before the liveness and null checks, so a late or empty
                            // response still lets later loads start.
                            isLoading = false;
                            if (!isActivityAlive() || listResult == null) {
                                return;
                            }
                            listView.setHeaderState(0);
                            result = listResult;
                            // The store copies the requested type into refreshType, so the
                            // matching indicator is stopped.
                            if (listResult.refreshType == 0) {
                                listView.onRefreshComplete();
                            } else if (listResult.refreshType == 1) {
                                listView.onLoadMoreComplete();
                            } else {
                                BtsViewUtils.hide(loadingView);
                                listView.setSelection(0);
                            }
                            // A non-empty server title replaces the one set in initTitleBar.
                            if (!TextUtils.isEmpty(listResult.title)) {
                                titleBar.setTitle(listResult.title);
                            }
                            // Load-more is turned off only when the store reports no next page and
                            // the adapter has rows; every branch keeps the footer hidden.
                            if (!store.isHasNextPage()
                                    && adapter.getCount() > 0) {
                                listView.setFootEnable(false);
                                hideFooter();
                            } else if (!store.isHasNextPage()
                                    && adapter.getCount() <= 0) {
                                listView.setFootEnable(true);
                                hideFooter();
                            } else {
                                listView.setFootEnable(true);
                                hideFooter();
                            }
                            // The store already changed its list on the network callback; this
                            // redraws the rows.
                            adapter.notifyDataSetChanged();
                        }

                        // The store passes -1 for a failure response and -2 for a request error.
                        // Either way both indicators stop, the loading view hides and the error
                        // view shows.
                        @Override public void onFail(int errorCode) {
                            isLoading = false;
                            listView.onRefreshComplete();
                            listView.onLoadMoreComplete();
                            BtsViewUtils.hide(loadingView);
                            if (errorCode == -1) {
                                BtsViewUtils.show(errorView);
                            } else {
                                BtsViewUtils.show(errorView);
                            }
                        }
                    });
        }
    }

    @Subscriber(tag = "lose_refresh")
    @Keep public void loseRefresh(int position) {
        // Removes by list position in the store's list, not by uid.
        store.removeItem(position);
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns the store's live list, not a copy.
     */
    public List<BtsSocialFriendItemEntity> getFriendItems() {
        return store.getFriendItems();
    }

    /**
     * 更新列表中对应用户的关注状态
     */
    @Subscriber(tag = "social_update_list_item_status")
    @Keep public void onListUpdateItemStatusListener(final FriendItemView.FriendStatusEvent event) {
        if (event == null) {
            return;
        }
        int tag = event.status;
        List<BtsSocialFriendItemEntity> list = getFriendItems();
        if (list != null) {
            // Store items always have a non-empty uid, because fetchList skips the rest, so equals
            // has a receiver; only the first match is updated.
            for (BtsSocialFriendItemEntity itemEntity : list) {
                if (itemEntity.uid.equals(event.uid)) {
                    itemEntity.follow = tag;
                    break;
                }
            }
            // Notifies even when no uid matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getRouteUrl() {
        // Same path that PluginApplication registers for this list.
        return "/beatles/social_follows";
    }

    private View.OnClickListener retryClickListener = new BtsClickListener() {
        @Override
        public void onViewClick(View v) {
            // Type 2 resets the cursor and the store's lists, so a retry after going offline, which
            // cleared the shown items, loads from the first page again.
            loadData(2);
        }
    };
}
