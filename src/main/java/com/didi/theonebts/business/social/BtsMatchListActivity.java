/*
 * Shows a paged list of users matched to the current user's routes, with a route filter spinner
 * and a roles filter spinner above it. onCreate builds the views, registers on EventBus and runs a
 * full load. Every load goes through loadData, which shares one mutable request object with
 * BtsMatchListStore: the store writes the paging cursor into it, and spinners, activity results
 * and bus events set its filters and then ask for a full reload. The store's callback then redraws
 * the spinners, the empty-state texts, the title, the description header and the footer. Bus
 * subscribers change items in the store's list in place and then refresh the adapter.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.carmate.common.base.ui.BtsBaseActivity;
import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsTraceUtils;
import com.didi.carmate.common.utils.BtsViewUtils;
import com.didi.carmate.common.widget.BtsClickListener;
import com.didi.carmate.common.widget.list.BtsPinHeaderListWidget;
import com.didi.carmate.common.widget.list.BtsPullRefreshListView;
import com.didi.carmate.framework.ui.dialog.BtsDialog;
import com.didi.carmate.framework.ui.dialog.BtsDialogFactory;
import com.didi.carmate.social.R;
import com.didi.sdk.store.FetchCallback;
import com.didi.sdk.util.Utils;
import com.didi.sdk.view.titlebar.CommonTitleBar;
import com.didi.theonebts.business.social.entity.BtsSocialFilterItem;
import com.didi.theonebts.business.social.entity.BtsSocialFilterSnapshot;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.entity.BtsSocialMatchListResult;
import com.didi.theonebts.business.social.entity.ListSource;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;
import com.didi.theonebts.business.social.widget.BtsSocialCommonRouteSpinner;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BtsMatchListActivity extends BtsBaseActivity implements BtsPullRefreshListView.OnRefreshListener {

    /**
     * Sent as "page_source" when the right title button opens the route configuration page.
     */
    private static final int PAGE_SOURCE = 4;

    private CommonTitleBar titleBar;
    private BtsPullRefreshListView listView;
    private View loadingLayout;
    private TextView loadingMsg;
    private View netErrorLayout;

    private BtsPinHeaderListWidget pinHeaderListWidget;
    private FriendItemAdapter adapter;

    /**
     * Allows delayed retries after error 102. It is decremented per retry and never restored, so
     * an activity instance retries at most once in total.
     */
    private int retryCount = 1;
    /**
     * Set before each store fetch and cleared on every callback path. While it is true, loadData
     * calls made with the network up return at once.
     */
    private boolean requesting;
    private BtsMatchListStore store;
    /**
     * Holds the last non-null result that arrived while the activity was alive.
     */
    BtsSocialMatchListResult matchListResult;

    private View emptyView;
    private TextView emptyTitleText;
    private TextView emptyDescriptionText;

    private BtsSocialCommonRouteSpinner routeSpinner;
    private BtsSocialCommonRouteSpinner rolesSpinner;
    private View filterDivider;

    private LinearLayout descLayout;
    private TextView descText;

    /**
     * Built once and reused for every page. The store overwrites start, lastuid and
     * lastUserFollowTime after each non-empty page, so load-more continues from the last shown
     * row.
     */
    BtsSocialCommonRequest request;

    private View footerView;

    private Timer refreshTimer;

    private boolean pendingFlag = false;

    /**
     * Created only for full reloads that start while loadingLayout is hidden, and dismissed on
     * success or on final failure.
     */
    private BtsDialog loadingDialog = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, BtsMatchListActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an activity.
     */
    public static void startWithNewTask(Context context) {
        Intent intent = new Intent(context, BtsMatchListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_social_common_list);

        // Exists before initViews because the spinner listeners and loadData read and write its
        // fields.
        request = new BtsSocialCommonRequest(2);
        // Must run before loadData, which uses the list, the layouts and the spinners created
        // here.
        initViews();

        // Registered before the first load so that subscriber events can reach this instance from
        // the start.
        EventBus.getDefault().register(this);

        // The same tag and value are posted again in onDestroy, so listeners see the event both
        // when the screen opens and when it closes.
        EventBus.getDefault().post(1, "social_update_same_route_peo");
        // Showing loadingLayout first makes loadData(2) skip the loading dialog, because the
        // dialog is only opened when this layout is not visible.
        BtsViewUtils.show(loadingLayout);
        loadData(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(1, "social_update_same_route_peo");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters: initListView assigns listView, which initEmptyView, initDescription and
     * initFooter then use.
     */
    private void initViews() {
        initTitleBar();
        initRouteSpinner();
        initRolesSpinner();
        initListView();
        initEmptyView();
        initDescription();
        initFooter();
    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(BtsStringUtils.getString(this, R.string.bts_social_match_title));

        titleBar.setLeftBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BtsMatchListActivity.this.finish();
            }

        });

        titleBar.setRightText(BtsStringUtils
                .getString(this, R.string.bts_social_manage_common_route));
        // Opens the route configuration page and passes PAGE_SOURCE to it through the router's
        // parameter map.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("page_source", PAGE_SOURCE);
                BtsRouter.getInstance().open(
                        BtsMatchListActivity.this,
                        "/beatles/route_config", map);
            }
        });
    }

    /**
     * Shows the spinner row and its separator line, which the list is later anchored below in
     * initListView.
     */
    private void initRouteSpinner() {
        findViewById(R.id.bts_social_spinner_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.bts_social_spinner_line).setVisibility(View.VISIBLE);

        routeSpinner = (BtsSocialCommonRouteSpinner) findViewById(R.id.bts_social_spinner);
        routeSpinner.setVisibility(View.VISIBLE);
        routeSpinner.setUpdateSortListListener(routeSpinnerListener);
        // The short title format is switched off later when the server sends no roles, so the
        // route spinner can use the full width.
        routeSpinner.setTitleShortFormat(true);
        routeSpinner.setSpinnerTag(1);
    }

    private void initRolesSpinner() {
        rolesSpinner = (BtsSocialCommonRouteSpinner) findViewById(R.id.bts_social_spinner_roles);
        rolesSpinner.setVisibility(View.VISIBLE);
        rolesSpinner.setUpdateSortListListener(rolesSpinnerListener);
        rolesSpinner.setSpinnerTag(2);

        filterDivider = findViewById(R.id.bts_social_filter_divider);
    }

    private void initDescription() {
        // Inflated without a parent because the layout is added as a list header rather than into
        // the view tree.
        descLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bts_social_description, null, false);
        descText = (TextView) descLayout.findViewById(R.id.desc_text);
        descText.setText(BtsStringUtils.getString(this, R.string.bts_social_match_description));

        // The header is kept in all cases; handleResult only toggles descText inside it according
        // to whether the result has rows.
        listView.addHeaderView(descLayout);
    }

    private void initListView() {
        loadingLayout = findViewById(R.id.bts_loading_layout);
        loadingMsg = (TextView) findViewById(R.id.loadingMsg);

        netErrorLayout = findViewById(R.id.bts_order_list_net_error_layout);

        netErrorLayout.setOnClickListener(netErrorRetryListener);
        getImageLoader().load(R.drawable.bts_xexception_nowifi, findViewById(R.id.bts_net_error_img));

        pinHeaderListWidget = (BtsPinHeaderListWidget) findViewById(R.id.bts_social_common_list_view);
        // The pull list comes from the pin-header widget, so the adapter is set through the widget
        // while the listeners are set on the list.
        listView = pinHeaderListWidget.getListView();
        // A transparent cache color hint keeps the background from being painted over rows while
        // scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        pinHeaderListWidget.initList();

        listView.setOnRefreshListener(this);
        listView.setDivider(null);
        // Pulling from the top is disabled, but onRefresh stays wired to loadData(0).
        listView.setEnableHeadPull(false);

        store = new BtsMatchListStore();
        // The adapter gets the store's own list object; every change to the store here is followed
        // by notifyDataSetChanged.
        adapter = new FriendItemAdapter(this, store.getItems(), 1);
        pinHeaderListWidget.setAdapter(adapter);

        // The cast assumes the widget's parent is a RelativeLayout. The margin is zeroed and the
        // widget is re-anchored directly below the spinner row.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pinHeaderListWidget.getLayoutParams();
        params.topMargin = 0;
        params.addRule(RelativeLayout.BELOW, R.id.bts_social_spinner_ll);
        pinHeaderListWidget.setLayoutParams(params);
    }

    private void initEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.bts_no_content_layout, null, false);
        ImageView tipsImage = (ImageView) emptyView.findViewById(R.id.tips_im_2);
        tipsImage.setImageResource(R.drawable.bts_tongluren);

        emptyTitleText = (TextView) emptyView.findViewById(R.id.tv_no_content_tips1);
        emptyTitleText.setText(BtsStringUtils.getString(this, R.string.bts_social_match_empty_title));
        emptyDescriptionText = (TextView) emptyView.findViewById(R.id.tv_no_content_tips2);
        emptyDescriptionText.setText(BtsStringUtils.getString(this, R.string.bts_social_match_empty_description));

        // The list shows this view whenever the adapter is empty, and handleResult rewrites its
        // two texts to fit the current filters.
        listView.setEmptyView(emptyView);
    }

    private void initFooter() {
        // Reuses the pull-refresh row layout as a fixed "no more" footer, with its timestamp and
        // arrow hidden.
        footerView = LayoutInflater.from(this).inflate(R.layout.bts_pull_refresh_view, listView, false);

        TextView title = (TextView) footerView.findViewById(R.id.head_title);
        title.setText(BtsStringUtils.getString(this, R.string.bts_order_listview_foot_text_no_more));

        footerView.findViewById(R.id.head_lastUpdate).setVisibility(View.GONE);
        footerView.findViewById(R.id.pull_listview_arrow).setVisibility(View.GONE);

        // Collapsed before it is attached so that it takes no space until the list decides
        // otherwise.
        hideFooter();
        listView.addFooterView(footerView, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 107 resets the route filter to 0, stamps a new timeStamp and reloads from
        // the first page; the result code and data are ignored.
        if (requestCode == 107) {
            request.filter = 0;
            request.timeStamp = System.currentTimeMillis();
            loadData(2);
        }
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        loadData(1);
    }

    /**
     * Measures the footer and pulls it up by its own height before marking it GONE. For example, a
     * 60px footer gets top padding -60. An already GONE footer is left alone.
     */
    private void hideFooter() {
        if (footerView.getVisibility() != View.GONE) {
            BtsViewUtils.measure(footerView);
            int height = footerView.getMeasuredHeight();
            footerView.setPadding(0, -height, 0, 0);
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Retry is a full reload from the first page, because going offline cleared the shown rows.
     */
    private View.OnClickListener netErrorRetryListener = new BtsClickListener() {

        @Override
        public void onViewClick(View v) {
            // Showing loadingLayout again means this reload uses the full-screen loader instead of
            // the dialog.
            BtsViewUtils.show(loadingLayout);
            loadData(2);
        }
    };

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Waits 100 ms on a daemon timer thread, then posts to the main-thread handler and reloads
     * with type 2. Exceptions are caught, so a failure inside loadData cannot escape the posted
     * runnable.
     */
    private void scheduleLoad(final int mode) {
        refreshTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            loadData(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        refreshTimer.schedule(task, 100);
    }

    // refreshType: 0 下拉刷新, 1 加载更多, 2 整体刷新
    private void loadData(final int refreshType) {
        // The offline branch neither checks nor sets requesting. It ends any pull or load-more
        // animation, shows the error layout and clears the shown rows.
        if (!Utils.isNetworkConnected(this)) {
            BtsViewUtils.hide(loadingLayout);
            BtsViewUtils.show(netErrorLayout);

            if (refreshType == 0) {
                listView.onRefreshComplete();
            } else if (refreshType == 1) {
                listView.onLoadMoreComplete();
            }

            if (store.getItems() != null && store.getItems().size() > 0) {
                store.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // A call made during a fetch is dropped. A filter that a spinner wrote to request just
            // before the call stays set and is sent with the next load.
            if (requesting) {
                return;
            }

            requesting = true;
            BtsViewUtils.hide(netErrorLayout);

            // Pull refresh and full reload restart paging at offset 0 with lastuid "0". Load more
            // keeps the cursor that the store wrote after the previous page.
            if (refreshType == 0) {
                request.start = 0;
                request.lastuid = "0";
            } else if (refreshType == 2) {
                if (loadingLayout.getVisibility() != View.VISIBLE) {
                    loadingDialog = BtsDialogFactory.createLoadingDialog(this,
                            BtsStringUtils.getString(this, R.string.bts_common_loading_msg), false);
                    loadingDialog.show("BtsMatchListActivity");
                }
                request.start = 0;
                request.lastuid = "0";
            }
            // The store clears or appends to its list according to refreshType and stamps that
            // type onto the result before this callback runs.
            store.fetchList(request, refreshType, new FetchCallback<BtsSocialMatchListResult>() {
                @Override
                public void onSuccess(Object obj) {
                    handleResult((BtsSocialMatchListResult) obj);
                }

                public void handleResult(BtsSocialMatchListResult result) {
                    // Cleared before the isActivityAlive check, so a response arriving after the screen
                    // is gone still unblocks later loads. A null result leaves the views
                    // untouched.
                    requesting = false;
                    if (BtsMatchListActivity.this.isActivityAlive() && result != null) {
                        matchListResult = result;

                        // 路线数据不为空的情况，显示路线列表
                        if (result.filterMapping != null
                                && result.filterMapping.list != null
                                && !result.filterMapping.list.isEmpty()) {
                            // The mapping must be assigned before setDataSource, because
                            // routeFilterSource reads routeFilterMapping.list each time it is
                            // asked for items.
                            routeFilterMapping = result.filterMapping;
                            routeSpinner.clearItems();
                            routeSpinner.setDataSource(routeFilterSource);
                            routeSpinner.setItemSelected(routeFilterMapping.defaults);
                            routeSpinner.setVisibility(View.VISIBLE);
                            // The server's default becomes the filter sent with later requests, so
                            // a reload keeps the spinner and the query in step.
                            request.filter = result.filterMapping.defaults;

                            // Only used when the route filter has entries. A roles default of 1 or
                            // 2 picks the matching empty title and description; any other value
                            // keeps the base texts.
                            if (result.isEmpty()) {
                                int resourceTitleId = R.string.bts_social_match_empty_title;
                                int resourceDescriptionId = R.string.bts_social_match_empty_description;

                                if (result.filterRoles != null && result.filterRoles.defaults == 1) {
                                    resourceTitleId = R.string.bts_social_match_empty_title1;
                                    resourceDescriptionId = R.string.bts_social_match_empty_description1;
                                } else if (result.filterRoles != null && result.filterRoles.defaults == 2) {
                                    resourceTitleId = R.string.bts_social_match_empty_title2;
                                    resourceDescriptionId = R.string.bts_social_match_empty_description2;
                                }

                                emptyTitleText.setText(BtsStringUtils.getString(BtsMatchListActivity.this, resourceTitleId));
                                emptyDescriptionText.setText(BtsStringUtils.getString(BtsMatchListActivity.this, resourceDescriptionId));
                            }
                        } else if (result.filterMapping == null
                                || result.filterMapping.list == null
                                || result.filterMapping.list.isEmpty()) {
                            // 路线数据为空的情况
                            routeSpinner.setVisibility(View.GONE);
                            // With no routes, the no-route texts are set whether or not the result
                            // has rows.
                            emptyTitleText.setText(BtsStringUtils.getString(BtsMatchListActivity.this, R.string.bts_social_match_empty_no_route_title));
                            emptyDescriptionText.setText(BtsStringUtils.getString(BtsMatchListActivity.this, R.string.bts_social_match_empty_no_route_description));
                        }

                        // 角色数据不为空的情况，显示角色列表
                        if (result.filterRoles != null
                                && result.filterRoles.list != null
                                && !result.filterRoles.list.isEmpty()) {
                            // Assigned before setDataSource for the same reason as the route
                            // mapping: rolesFilterSource reads it lazily.
                            rolesFilterMapping = result.filterRoles;
                            rolesSpinner.clearItems();
                            rolesSpinner.setDataSource(rolesFilterSource);
                            rolesSpinner.setItemSelected(rolesFilterMapping.defaults);
                            rolesSpinner.setVisibility(View.VISIBLE);
                            filterDivider.setVisibility(View.VISIBLE);

                            request.rolesFilter = result.filterRoles.defaults;

                            // The short route title leaves room for the roles spinner next to it.
                            // When roles are absent, the full format is restored below.
                            routeSpinner.setTitleShortFormat(true);
                        } else if (result.filterRoles == null
                                || result.filterRoles.list == null
                                || result.filterRoles.list.isEmpty()) {
                            // 角色数据为空的情况
                            rolesSpinner.setVisibility(View.GONE);
                            filterDivider.setVisibility(View.GONE);

                            routeSpinner.setTitleShortFormat(false);
                        }

                        BtsViewUtils.hide(loadingLayout);

                        // A non-empty server title replaces the title set in initTitleBar; an
                        // empty one leaves the current title.
                        if (!TextUtils.isEmpty(result.title)) {
                            titleBar.setTitle(result.title);
                        }

                        // The description line is hidden for an empty result. A non-empty subTitle
                        // replaces its text, otherwise the previous text stays.
                        if (!result.isEmpty()) {
                            descText.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(result.subTitle)) {
                                descText.setText(result.subTitle);
                            }
                        } else {
                            descText.setVisibility(View.GONE);
                        }

                        // Footer loading is turned off only when the store reports no next page
                        // and the adapter has rows. The footer is collapsed in both branches.
                        if (!store.hasNextPage() && adapter.getCount() > 0) {
                            listView.setFootEnable(false);

                            hideFooter();
                        } else {
                            listView.setFootEnable(true);
                            hideFooter();
                        }

                        adapter.notifyDataSetChanged();

                        // result.refreshType is the type this load asked for, so the matching list
                        // animation is ended. A full reload scrolls back to the top instead.
                        if (result.refreshType == 0) {
                            listView.onRefreshComplete();
                        } else if (result.refreshType == 1) {
                            listView.onLoadMoreComplete();
                        } else {
                            listView.setSelection(0);
                        }

                        if (loadingDialog != null) {
                            loadingDialog.dismiss(getController());
                        }
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // 错误码 102 时延迟重试
                    if (102 == errorCode &&
                            retryCount > 0) {
                        // requesting is cleared so that the delayed reload is not dropped.
                        requesting = false;
                        // A retry is only scheduled after the store maps an HTTP error code of 102
                        // to this value.
                        retryCount--;
                        scheduleLoad(refreshType);
                    } else {
                        requesting = false;
                        // Both list animations are ended, because the failure path does not branch
                        // on the refresh type.
                        listView.onRefreshComplete();
                        listView.onLoadMoreComplete();
                        BtsViewUtils.hide(loadingLayout);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(getController());
                        }

                        // The store reports -1 for a failed response and -2 for any other request
                        // error.
                        if (errorCode == -1) {
                            BtsViewUtils.show(netErrorLayout);
                        } else {
                            BtsViewUtils.show(netErrorLayout);
                        }
                    }
                }
            });
        }
    }

    /**
     * Subscriber methods are kept so the bus can find them by reflection. An index outside the list
     * throws.
     */
    @Subscriber(tag = "lose_refresh")
    @Keep
    public void loseRefresh(int position) {
        // The store removes the row only from its item list. Its uid stays recorded, so load-more
        // pages will not show that user again until a pull or full reload.
        store.removeItem(position);
        adapter.notifyDataSetChanged();
    }

    public List<BtsSocialFriendItemEntity> getListItems() {
        return store.getItems();
    }

    /**
     * Applies a follow-status change for one user to the shown rows and then redraws the list.
     */
    @Subscriber(tag = "social_update_list_item_status")
    @Keep
    public void onListUpdateItemStatusListener(FriendItemView.FriendStatusEvent event) {
        if (event == null) {
            return;
        }

        int status = event.status;

        List<BtsSocialFriendItemEntity> items = getListItems();
        if (items != null) {
            // Matches the first row whose uid equals the event's uid. The store only adds rows
            // with a non-empty uid, so model.uid is never null here. If nothing matches, the list
            // is still redrawn unchanged.
            for (BtsSocialFriendItemEntity model : items) {
                if (model.uid.equals(event.uid)) {
                    model.follow = status;
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "social_touch_on_special_zone")
    @Keep
    public void onTouchZoneListener(TouchZoneEvent zoneEvent) {
        if (zoneEvent == null) {
            return;
        }

        float rawX = zoneEvent.event.getRawX();
        float rawY = zoneEvent.event.getRawY();

        if (zoneEvent.zone == 1) {
            if (isPointInView(rolesSpinner.titleLayout, (int) rawX, (int) rawY)) {
                rolesSpinner.titleButton.performClick();
            }
        } else if (zoneEvent.zone == 2) {
            if (isPointInView(routeSpinner.titleLayout, (int) rawX,
                    (int) rawY)) {
                routeSpinner.titleButton.performClick();
            }
        }
    }

    /**
     * Reused across hit tests to avoid creating a new Rect for every touch event.
     */
    private Rect touchRect = null;

    /**
     * Converts the view's drawing rectangle to screen coordinates and tests the raw point against
     * it. For example, a 200x50 view at screen position (30, 400) gives the rectangle (30, 400,
     * 230, 450). Rect.contains includes the left and top edges but excludes the right and bottom
     * edges.
     */
    private boolean isPointInView(View v, int rawX, int rawY) {
        if (touchRect == null) {
            touchRect = new Rect();
        }
        v.getDrawingRect(touchRect);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        touchRect.left = location[0];
        touchRect.top = location[1];
        touchRect.right += location[0];
        touchRect.bottom += location[1];
        return touchRect.contains(rawX, rawY);
    }

    /**
     * Carries the original MotionEvent, read for its raw coordinates, together with the zone
     * number checked by onTouchZoneListener.
     */
    public static class TouchZoneEvent {

        public TouchZoneEvent(MotionEvent event, int zone) {
            this.event = event;
            this.zone = zone;
        }

        public int zone = 0;
        public MotionEvent event;
    }

    @Subscriber(tag = "EVENT_JS_PAGE_REFRESH")
    @Keep
    public void onPageRefreshRequest(String pageUrl) {
        // Ignored while finishing, and before initViews has created the list.
        if (isFinishing()) {
            return;
        }

        if (listView == null) {
            return;
        }

        // Only reacts to the same path that getPageUrl returns. It resets the route filter and
        // timeStamp as in onActivityResult, then reloads fully.
        if (TextUtils.equals(pageUrl, "/beatles/social_wayfellow")) {
            request.filter = 0;
            request.timeStamp = System.currentTimeMillis();
            loadData(2);
        }
    }

    /**
     * Starts as an empty entity so routeFilterSource has an object before the first result
     * arrives. handleResult replaces it only when the server sends a non-empty route list.
     */
    BtsSocialMatchListResult.FilterMappingEntity routeFilterMapping = new BtsSocialMatchListResult.FilterMappingEntity();
    private ListSource routeFilterSource = new ListSource<BtsSocialFilterItem>() {

        @Override
        public List<BtsSocialFilterItem> getItems() {
            return routeFilterMapping.list;
        }
    };

    /**
     * Writes the picked key into the route filter and reloads, then updates the spinner's shown
     * selection. If a fetch is in flight, the reload is dropped but the filter stays set.
     */
    private final BtsSocialCommonRouteSpinner.OnUpdateSortListListener routeSpinnerListener = new BtsSocialCommonRouteSpinner.OnUpdateSortListListener() {
        @Override
        public void onItemSelected(BtsSocialFilterSnapshot snapshot) {
            request.filter = snapshot.key;
            loadData(2);
            routeSpinner.updateSelected(snapshot);
        }

        @Override
        public void onSpinnerClicked() {
        }
    };

    BtsSocialMatchListResult.FilterMappingEntity rolesFilterMapping = new BtsSocialMatchListResult.FilterMappingEntity();
    private ListSource rolesFilterSource = new ListSource<BtsSocialFilterItem>() {

        @Override
        public List<BtsSocialFilterItem> getItems() {
            return rolesFilterMapping.list;
        }
    };

    /**
     * Sends a trace event carrying the picked key as "op", then stores the key as the roles filter
     * and reloads; a click on the spinner sends the same event name without parameters.
     */
    private final BtsSocialCommonRouteSpinner.OnUpdateSortListListener rolesSpinnerListener = new BtsSocialCommonRouteSpinner.OnUpdateSortListListener() {
        @Override
        public void onItemSelected(BtsSocialFilterSnapshot snapshot) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("op", snapshot.key);
            BtsTraceUtils.trace("beat_*_x_cts_rtflt_ck", map);
            request.rolesFilter = snapshot.key;
            loadData(2);
            rolesSpinner.updateSelected(snapshot);
        }

        @Override
        public void onSpinnerClicked() {
            BtsTraceUtils.trace("beat_*_x_cts_rtflt_ck");
        }
    };

    /**
     * The same path is compared in onPageRefreshRequest to decide whether a page refresh event
     * targets this screen.
     */
    public String getPageUrl() {
        return "/beatles/social_wayfellow";
    }

}
