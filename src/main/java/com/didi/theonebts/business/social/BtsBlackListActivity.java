/*
 * Shows blacklisted users in a pull-to-refresh list that BtsBlackListRequest loads page by page,
 * and keeps the list current when a user is unblocked. onResume starts a first-page load whenever
 * the backing list is empty. Pull-down, pull-up, the retry view and the block/unblock EventBus
 * event all go through loadPage, which refuses to start while isLoading is set. BlackListCallback
 * replaces or appends rows in blackList, updates hasMore and the footer, then advances page.
 * Tapping a row opens the user home page through the router with a request code. onActivityResult
 * drops that row if the returned flag says the user is no longer blacklisted.
 */
package com.didi.theonebts.business.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.carmate.common.base.ui.BtsBaseActivity;
import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsViewUtils;
import com.didi.carmate.common.widget.BtsClickListener;
import com.didi.carmate.common.widget.BtsNetStateView;
import com.didi.carmate.common.widget.list.BtsPullRefreshListView;
import com.didi.carmate.social.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didi.sdk.view.titlebar.CommonTitleBar;
import com.didi.theonebts.business.social.api.BtsBlackOperationInfo;
import com.didi.theonebts.business.social.entity.BtsBlackInfoList;
import com.didi.theonebts.business.social.entity.BtsBlackInfoListItem;
import com.didi.theonebts.business.social.request.BtsBlackListRequest;
import com.didi.theonebts.business.social.widget.BtsBlackListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 拉黑列表和取消拉黑
 */
public class BtsBlackListActivity extends BtsBaseActivity implements BtsPullRefreshListView.OnRefreshListener{

    /**
     * TYPE_REFRESH restarts at page 1 and replaces the list. TYPE_LOAD_MORE appends the next page.
     * BlackListCallback and showLoadResult receive these values as their load type.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;

    /**
     * Sent with the home page route, and the only request code onActivityResult reacts to.
     */
    private static final int REQUEST_CODE_BLACK = 0x41;

    private BtsPullRefreshListView listView;
    private CommonTitleBar titleBar;
    private BtsNetStateView netStateView;

    private BtsBlackListAdapter adapter;
    /**
     * Handed to the adapter at construction and changed in place by the callback before each
     * notifyDataSetChanged; onResume and the item click listener read it too.
     */
    private final List<BtsBlackInfoListItem> blackList = new ArrayList<BtsBlackInfoListItem>();
    /**
     * Set by loadPage before sending and cleared by the success and failure callbacks, so a second
     * trigger while a request runs is dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Next page to request: reset to 1 on refresh and incremented after each successful response
     * that reaches the UI, so after a refresh of page 1 the next load-more asks for page 2.
     */
    private volatile int page = 1;
    /**
     * The server's isNext flag from the last successful page; checkEmptyState uses it to decide
     * whether an empty adapter should fetch further.
     */
    private volatile boolean hasMore = false;
    private View footerView;

    public static void start(Context context){
        Intent intent = new Intent(context,BtsBlackListActivity.class);
        // The router's context is not always an Activity, and such a start needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_black_list_activity);

        initViews();
        initListeners();

        // Registering here and unregistering in onDestroy ties updateBlackList to this activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        listView = (BtsPullRefreshListView)findViewById(R.id.bts_order_list_view);
        titleBar = (CommonTitleBar) findViewById(R.id.bts_order_title_bar);
        netStateView = (BtsNetStateView) findViewById(R.id.net_state_view);

        // The loading state stays until showLoadResult runs on the first response, or until
        // loadPage shows the error when offline.
        netStateView.showLoading();
        netStateView.setRetryListener(retryClickListener);

        // Reuses the pull-refresh header layout as a 'no more' footer, with its timestamp and
        // arrow hidden.
        footerView = LayoutInflater.from(this).inflate(R.layout.bts_pull_refresh_view, null, false);
        TextView footText = (TextView) footerView.findViewById(R.id.head_title);
        footText.setText(BtsStringUtils.getString(this, R.string.bts_order_listview_foot_text_no_more));
        footerView.setBackgroundResource(0);
        footerView.findViewById(R.id.head_lastUpdate).setVisibility(View.GONE);
        footerView.findViewById(R.id.pull_listview_arrow).setVisibility(View.GONE);

        // Added before setAdapter and collapsed at once; the callback shows it only when no
        // further page exists and the list has rows.
        listView.addFooterView(footerView, null, true);
        listView.setCacheColorHint(Color.TRANSPARENT);
        hideFooter();
        listView.init();

        listView.setOnRefreshListener(BtsBlackListActivity.this);
        listView.setRefreshable(true);
        listView.resetHeader();

        titleBar.setTitle(BtsStringUtils.getString(this, R.string.bts_black_list_title));



        adapter =new BtsBlackListAdapter(this,blackList);
        listView.setAdapter(adapter);

        // Inflated with listView as parent but not attached, so it gets layout params from the
        // list without being added to it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bts_no_content_layout, listView, false);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.tips_im_2);
        emptyImage.setImageResource(R.drawable.bts_tongluren);
        TextView emptyTitleView = (TextView) emptyView.findViewById(R.id.tv_no_content_tips1);
        emptyTitleView.setText(BtsStringUtils.getString(this, R.string.bts_black_none_text));
        listView.setEmptyView(emptyView);

    }

    /**
     * Removes the negative top padding set by hideFooter, so the footer takes its full height
     * again.
     */
    private void showFooter() {
        footerView.setPadding(0, 0, 0, 0);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Measures the footer and shifts it up by its own height with negative padding before hiding
     * it; once GONE, further calls do nothing.
     */
    private void hideFooter() {
        if (footerView.getVisibility() != View.GONE) {
            BtsViewUtils.measure(footerView);
            int h = footerView.getMeasuredHeight();
            footerView.setPadding(0, -h, 0, 0);
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty list triggers a reload, so coming back from another screen keeps the
        // loaded pages; the first resume after onCreate does the initial load.
        if(blackList != null && blackList.size() == 0 ){
            loadPage(TYPE_REFRESH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile screen reports IN_BLACK and key_uid. A missing IN_BLACK counts as still
        // blacklisted (default true), so only an explicit false removes the row, locally and
        // without a reload.
        if(requestCode == REQUEST_CODE_BLACK){
            if (data != null){
                boolean inBlack = data.getBooleanExtra("IN_BLACK", true);
                String uid = data.getStringExtra("key_uid");
                if(!inBlack){
                    adapter.removeByUid(uid);
                }
            }

        }
    }

    private void initListeners(){
        titleBar.setLeftBackListener(backClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }



    @Override
    public void onRefresh() {
        loadPage(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadPage(TYPE_LOAD_MORE);
    }

    private void loadPage(int loadType){
        // Checked before the isLoading guard, so the offline error shows even while a request is
        // pending; isLoading and page are left unchanged.
        if (!Utils.isNetworkConnected(BtsBlackListActivity.this)) {
            ToastHelper.showLongError(this,BtsStringUtils.getString(this, R.string.bts_common_no_net_error_tips2));
            netStateView.showError();
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        // Only refresh rewinds to page 1; load-more reuses page as the last success advanced it.
        if (loadType == TYPE_REFRESH) {
            page = 1;
        }
        BtsBlackListRequest request = new BtsBlackListRequest(page);
        // The trailing {} makes an anonymous subclass, which keeps BtsBlackInfoList as the type
        // argument of its generic superclass.
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsBlackInfoList>(new BlackListCallback(loadType)) {});
    }

    /**
     * For an empty adapter: with no further pages, load-more is turned off and the footer hidden;
     * otherwise the next page is fetched so the screen is not left blank while the server still
     * has rows.
     */
    public void checkEmptyState(){
        if(adapter.getCount()<=0){
            if(!hasMore){
                listView.setFootEnable(false);
                hideFooter();
            }else{
                loadPage(TYPE_LOAD_MORE);
            }
        }
    }

    /**
     * Remembers the load type of the request it answers, because refresh and load-more finish
     * differently.
     */
    private class BlackListCallback extends BtsRequestCallback<BtsBlackInfoList>{

        private int loadType;

        BlackListCallback(int loadType){
            this.loadType = loadType;
        }

        @Override
        public void onRequestSuccess(BtsBlackInfoList t) {
            super.onRequestSuccess(t);
            // A response after the activity is gone, or a null body, only releases isLoading;
            // page, hasMore and the rows stay as they were.
            if(isActivityAlive() && t != null){
                // Refresh replaces the rows and jumps to the top; load-more appends after the
                // existing rows.
                if(loadType == TYPE_REFRESH){
                    if (blackList != null && blackList.size() > 0) {
                        blackList.clear();
                    }
                    if (t.dataList != null) {
                        blackList.addAll(t.dataList);
                    }
                   listView.setHeaderState(0);
                   adapter.notifyDataSetChanged();
                   listView.setSelection(0);
                }else{
                    if (t.dataList != null) {
                        blackList.addAll(t.dataList);
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                }
                // With no further pages, load-more is turned off and the 'no more' footer appears
                // only if there are rows. With more pages, load-more stays on and the footer stays
                // hidden.
                hasMore = t.isNext;
                if (!hasMore) {
                    listView.setFootEnable(false);
                    if(adapter.getCount()<=0){
                        hideFooter();
                    }else{
                        showFooter();
                    }
                    
                } else {
                    listView.setFootEnable(true);
                    hideFooter();
                }
                showLoadResult(loadType,false);
                // Advances even when dataList is null, so a refresh that loaded page 1 leaves page
                // at 2 for the next load-more.
                BtsBlackListActivity.this.page ++;
                isLoading = false;
            }else{
                isLoading = false;
            }

        }

        @Override
        public void onRequestFailure(BtsBlackInfoList btsBlackInfoList) {
            super.onRequestFailure(btsBlackInfoList);
            isLoading = false;
            if (isActivityAlive()) {
                showLoadResult(loadType,true);
            }
        }
    }

    /**
     * Stops the indicator that matches the load type, then switches netStateView to its error or
     * content state.
     */
    private void showLoadResult(int pageType,boolean hasError){
        switch (pageType){
            case TYPE_REFRESH:
                listView.onRefreshComplete();
                break;
            case TYPE_LOAD_MORE:
                listView.onLoadMoreComplete();
                break;
            default:
                break;
        }
        if (hasError) {
            netStateView.showError();
        } else {
            netStateView.showContent();
        }
    }


    /**
     * Puts netStateView back into loading and starts again from page 1.
     */
    private BtsClickListener retryClickListener = new BtsClickListener() {

        @Override
        public void onViewClick(View v) {
            netStateView.showLoading();
            loadPage(TYPE_REFRESH);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            exitIfNotFastClick();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!Utils.isFastDoubleClick()){
                // Positions include the list's header views, so they are subtracted. Results
                // outside blackList, such as a tap on the footer, are ignored.
                int listPosition = position - listView.getHeaderViewsCount();
                if (listPosition >= blackList.size() || listPosition < 0) {
                    return;
                }
                BtsBlackInfoListItem blackInfoListItem = blackList.get(listPosition);
                if(blackInfoListItem != null){
                    Map<String, Object> userHomepageParams = new HashMap<>();
                    userHomepageParams.put("userid", blackInfoListItem.uid);
                    userHomepageParams.put("page_from", -1);
                    // Matches REQUEST_CODE_BLACK, which onActivityResult checks when the home page
                    // returns.
                    userHomepageParams.put("requestCode", REQUEST_CODE_BLACK);
                    BtsRouter.getInstance().open(BtsBlackListActivity.this.getActivity(), "/beatles/profile/userhomepage", userHomepageParams);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        exitIfNotFastClick();
    }

    /**
     * Shared by the title back button and the system back key, so a second fast tap does not
     * finish the activity twice.
     */
    private void exitIfNotFastClick() {
        if (!Utils.isFastDoubleClick()) {
            finish();
        }
    }

    @Subscriber(tag = "BTS_USER_BLACK_IN_OUT_EVENT")
    @Keep
    public void updateBlackList(BtsBlackOperationInfo manageInfo){
        // Any block or unblock event reloads from page 1; the payload is not read.
        loadPage(TYPE_REFRESH);
    }

    /**
     * Same path that PluginApplication registers for the blacklist route.
     */
    public String getRouteUrl(){
        return "/beatles/profile/blacklist";
    }

}
