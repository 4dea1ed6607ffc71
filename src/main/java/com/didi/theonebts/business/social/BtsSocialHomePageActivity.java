/*
 * Shows the home list of people grouped by follow state, fed by BtsSocialHomePageStore through one
 * reused BtsSocialCommonRequest of type 10. onCreate builds the views and then starts a full load.
 * Pull-to-refresh, load-more and taps on the error view all go through loadData, each with its own
 * refresh type. isLoading is shared by those entry points so that only one request runs at a time;
 * every callback clears it and ends whichever list indicators apply.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;

/**
 * 熟人主页：互相关注和我关注的人，分组显示
 */
public class BtsSocialHomePageActivity extends BtsBaseActivity
        implements BtsPullRefreshListView.OnRefreshListener {
    /**
     * Created once in onCreate and changed before each load rather than rebuilt.
     */
    private BtsSocialCommonRequest request;

    private BtsPullRefreshListView listView;
    private View loadingView;
    private View errorView;

    private GroupedFriendAdapter adapter;
    private BtsSocialHomePageStore store;

    /**
     * Blocks overlapping loads; every callback clears it.
     */
    private boolean isLoading;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the router's, start this page.
     */
    public static void startInNewTask(Context context) {
        Intent intent = new Intent(context, BtsSocialHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_social_common_list);
        request = new BtsSocialCommonRequest(10);
        // Must come before loadData, which uses listView, store and the loading and error views
        // that initViews assigns.
        initViews();
        loadData(2);
    }

    private void initViews() {
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(BtsStringUtils.getString(this, R.string.bts_social_home_title));
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadingView = findViewById(R.id.bts_loading_layout);
        errorView = findViewById(R.id.bts_order_list_net_error_layout);
        errorView.setOnClickListener(new BtsClickListener() {
            @Override
            public void onViewClick(View v) {
                // A retry is always a full reload, which shows the loading view again.
                loadData(2);
            }
        });
        getImageLoader().load(R.drawable.bts_xexception_nowifi, findViewById(R.id.bts_net_error_img));

        BtsPinHeaderListWidget pinHeaderListWidget = (BtsPinHeaderListWidget) findViewById(R.id.bts_social_common_list_view);
        listView = pinHeaderListWidget.getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        pinHeaderListWidget.initList();
        listView.setOnRefreshListener(this);
        listView.setDivider(null);

        store = new BtsSocialHomePageStore();
        // The adapter gets the store's groups once; later loads only call notifyDataSetChanged and
        // never hand it new data.
        adapter = new GroupedFriendAdapter(this, store.getFriendGroups(), 2);
        pinHeaderListWidget.setAdapter(adapter);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bts_no_content_layout, null, false);
        ((ImageView) emptyView.findViewById(R.id.tips_im_2)).setImageResource(R.drawable.bts_tongluren);
        ((TextView) emptyView.findViewById(R.id.tv_no_content_tips1)).setText(BtsStringUtils.getString(this, R.string.bts_social_home_empty_title));
        ((TextView) emptyView.findViewById(R.id.tv_no_content_tips2)).setText(BtsStringUtils.getString(this, R.string.bts_social_home_empty_description));
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        // With no next page the footer is closed at once, so its indicator does not spin with no
        // request behind it.
        if (store.getHasNextPage()) {
            loadData(1);
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * refreshType: 0 下拉刷新, 1 加载更多（从最后一个人之后）, 2 整体刷新
     */
    private void loadData(int refreshType) {
        // The network check runs before the isLoading guard, so going offline always shows the
        // error view and ends both indicators, even while a request is still out.
        if (!Utils.isNetworkConnected(this)) {
            BtsViewUtils.hide(loadingView);
            BtsViewUtils.show(errorView);
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            return;
        }
        // Calls that arrive while a load is running are dropped outright.
        if (isLoading) {
            return;
        }
        isLoading = true;
        BtsViewUtils.hide(errorView);
        request.refreshType = refreshType;
        // Only load-more sends a position: the store's last friend uid, e.g. "c" after a page that
        // ended with uid c. Refresh and full loads send "0".
        request.lastuid = refreshType == 1 ? store.getLastFriendUid() : "0";
        if (refreshType == 2) {
            BtsViewUtils.show(loadingView);
        }
        store.loadHomePage(request, new FetchCallback<BtsSocialHomePageResult>() {
            @Override
            public void onSuccess(Object object) {
                // Cleared before the liveness check, so a closed page or a null result never
                // leaves later loads blocked.
                isLoading = false;
                BtsSocialHomePageResult result = (BtsSocialHomePageResult) object;
                if (!isActivityAlive() || result == null) {
                    return;
                }
                // Branches on the type carried back in the result: 0 ends the pull indicator and 1
                // ends the footer. Any other value, such as a full load, hides the loading view
                // and scrolls back to the first row.
                if (result.refreshType == 0) {
                    listView.onRefreshComplete();
                } else if (result.refreshType == 1) {
                    listView.onLoadMoreComplete();
                } else {
                    BtsViewUtils.hide(loadingView);
                    listView.setSelection(0);
                }
                // The footer stays enabled only while the store reports another page.
                listView.setFootEnable(store.getHasNextPage());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode) {
                // The callback does not know which load failed, so it ends both indicators and
                // hides the loading view before showing the error view.
                isLoading = false;
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                BtsViewUtils.hide(loadingView);
                BtsViewUtils.show(errorView);
            }
        });
    }

    @Override
    public String getRouteUrl() {
        // Matches the default route of SocialHostExample.
        return "/beatles/social_contacts";
    }
}
