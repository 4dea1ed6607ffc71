/*
 * Presents a full-screen guide where the user picks a daily start and end time and a start and end
 * address, then submits them as a common route through BtsProfileService. Times begin from
 * resource defaults parsed by loadDefaultTimes and change through BtsHourMinuteDialog, which calls
 * back onTimeSelected. Addresses come back either through onActivityResult or through a local
 * broadcast, and addressSelectMode records which end a picker result belongs to. Each change ends
 * in updateSubmitState, which enables submit once both addresses are set. After a successful
 * submit the screen raises the stored route count, may open a follow-up page and finishes itself
 * 200 ms later.
 */
package com.didi.theonebts.business.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.carmate.common.base.ui.BtsBaseActivity;
import com.didi.carmate.common.event.BtsEventSender;
import com.didi.carmate.common.map.sug.BtsSugPageStarter;
import com.didi.carmate.common.model.BtsBaseObject;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.user.BtsUserInfoStore;
import com.didi.carmate.common.utils.BtsParseUtils;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsViewUtils;
import com.didi.carmate.common.utils.config.BtsConfigCenter;
import com.didi.carmate.common.widget.timepicker.BtsHourMinuteDialog;
import com.didi.carmate.framework.service.BtsServiceLoader;
import com.didi.carmate.common.utils.BtsTraceUtils;
import com.didi.carmate.framework.ui.dialog.BtsDialog;
import com.didi.carmate.framework.ui.dialog.BtsDialogFactory;
import com.didi.carmate.framework.utils.BtsLog;
import com.didi.carmate.social.R;
import com.didi.sdk.address.address.AddressResult;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didi.theonebts.business.profile.service.BtsProfileService;

import org.simple.eventbus.EventBus;

public class BtsSocialGuideTwoActivity extends BtsBaseActivity implements View.OnClickListener, BtsHourMinuteDialog.OnTimeSelectListener {
    /**
     * These codes are passed to BtsHourMinuteDialog and handed back as the type in onTimeSelected.
     */
    private static final int TYPE_END_TIME = 2;
    private static final int TYPE_START_TIME = 1;
    /**
     * 1 while the start address is being picked and 2 for the end. selectAddress sets it and
     * onAddressSelected reads it, so a picker result goes to the last address row the user tapped.
     */
    private int addressSelectMode;
    View closeButton;
    View endAddressDivider;
    View endAddressRow;
    TextView endAddressTips;
    TextView endAddressValue;
    /**
     * Fallback end time 17:30, kept unless loadDefaultTimes parses a valid value from resources.
     */
    private int endHour = 17;
    private int endMinute = 30;
    View endTimeRow;
    TextView endTimeTips;
    TextView endTimeValue;
    /**
     * 0 selects the first title string in bindViews; any other value selects the second.
     */
    private int fromPage;
    private BtsDialog loadingDialog;
    ImageView avatarImage;
    View startAddressDivider;
    View startAddressRow;
    TextView startAddressTips;
    TextView startAddressValue;
    /**
     * Fallback start time 08:30, kept unless loadDefaultTimes parses a valid value from resources.
     */
    private int startHour = 8;
    private int startMinute = 30;
    View startTimeRow;
    TextView startTimeTips;
    TextView startTimeValue;
    private Button submitButton;
    /**
     * Both stay null until chosen, and both must be non-null before submit is enabled.
     */
    private Address startAddress, endAddress;
    /**
     * Read from the src extra. A value of 1 skips the follow-up page after a successful submit.
     */
    private int source;

    /**
     * Passes source 0, which leaves the follow-up navigation after submit switched on.
     */
    public static void startFromPage(Context activity, int fromPage) {
        startFromPageAndSource(activity, fromPage, 0);
    }

    public static void startFromPageAndSource(Context activity, int fromPage, int source) {
        Intent intent = new Intent(activity, BtsSocialGuideTwoActivity.class);
        intent.putExtra("src", source);
        intent.putExtra("fromPage", fromPage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Screens no larger than 480 by 800 pixels in both dimensions get the compact layout. For
        // example, 480x800 uses it and 720x1280 does not.
        if (getResources().getDisplayMetrics().widthPixels <= 480 && getResources().getDisplayMetrics().heightPixels <= 800) {
            setContentView(R.layout.bts_social_set_up_route_view_small);
        } else {
            setContentView(R.layout.bts_social_set_up_route_view);
        }
        // Posts on the social_update_same_route_peo tag when the guide opens; a successful submit
        // posts on the same tag again.
        EventBus.getDefault().post(1, "social_update_same_route_peo");
        this.source = getIntent().getIntExtra("src", 0);
        this.fromPage = getIntent().getIntExtra("fromPage", 0);
        // refreshViews must run before updateSubmitState, because bindViews, called from it,
        // assigns submitButton and the text views that updateSubmitState reads.
        refreshViews();
        updateSubmitState();
        // Registered only after the views are bound, since the receiver writes to them; it is
        // unregistered in onDestroy.
        registerAddressReceiver();
        BtsTraceUtils.trace("beat_*_x_ngcall_x_sw");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAddressReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 that carries data is read as an AddressResult.
        if (1000 == requestCode && RESULT_OK == resultCode && data != null) {
            // The address goes to whichever end addressSelectMode names.
            onAddressSelected(((AddressResult) data.getSerializableExtra("ExtraAddressResult")).address);
        }
    }

    private void registerAddressReceiver() {
        IntentFilter intentFilter = new IntentFilter("oldstatus");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.addressReceiver, intentFilter);
    }

    private void unregisterAddressReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.addressReceiver);
    }

    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BtsLog.writeWithTag("mAddressSelectReceiver", "onReceive");
            // Only the oldstatus action is handled. The select extra must be start or end, and any
            // other value is ignored.
            if ("oldstatus".equals(intent.getAction())) {
                String receiverType = intent.getStringExtra("select");
                Address address = (Address) intent.getSerializableExtra("address");
                if (receiverType.equals("start")) {
                    BtsSocialGuideTwoActivity.this.startAddress = address;
                    // Unlike onActivityResult, this path names the end itself and does not consult
                    // addressSelectMode.
                    BtsSocialGuideTwoActivity.this.showStartAddress(address.getDisplayName());
                    BtsSocialGuideTwoActivity.this.updateSubmitState();
                } else if (receiverType.equals("end")) {
                    BtsSocialGuideTwoActivity.this.endAddress = address;
                    BtsSocialGuideTwoActivity.this.showEndAddress(address.getDisplayName());
                    BtsSocialGuideTwoActivity.this.updateSubmitState();
                }
            }
        }
    };

    private void refreshViews() {
        bindViews();
        getImageLoader().load(R.drawable.bts_social_guide_two_icon, this.avatarImage);
        // Defaults are loaded before setTimeText, so the rows show the parsed resource times
        // instead of the field initialisers.
        loadDefaultTimes();
        setTimeText(this.startTimeValue, this.startHour, this.startMinute);
        setTimeText(this.endTimeValue, this.endHour, this.endMinute);
        // On creation both addresses are still null, so both rows start in the empty state; the
        // other branches apply only if an address was already set.
        if (this.startAddress == null || TextUtils.isEmpty(this.startAddress.getDisplayName())) {
            showStartAddress("");
        } else {
            showStartAddress(this.startAddress.getDisplayName());
        }
        if (this.endAddress == null || TextUtils.isEmpty(this.endAddress.getDisplayName())) {
            showEndAddress("");
        } else {
            showEndAddress(this.endAddress.getDisplayName());
        }
    }

    private void bindViews() {
        this.avatarImage = (ImageView) findViewById(R.id.user_avatar_img);
        this.startTimeRow = findViewById(R.id.line1_con);
        this.endTimeRow = findViewById(R.id.line2_con);
        this.startAddressRow = findViewById(R.id.line3_con);
        this.endAddressRow = findViewById(R.id.line4_con);
        this.startTimeValue = (TextView) findViewById(R.id.line_1_value);
        this.endTimeValue = (TextView) findViewById(R.id.line_2_value);
        this.startAddressValue = (TextView) findViewById(R.id.line_3_value);
        this.endAddressValue = (TextView) findViewById(R.id.line_4_value);
        this.startTimeTips = (TextView) findViewById(R.id.line_1_tips);
        this.endTimeTips = (TextView) findViewById(R.id.line_2_tips);
        this.startAddressTips = (TextView) findViewById(R.id.line_3_tips);
        this.endAddressTips = (TextView) findViewById(R.id.line_4_tips);
        if (this.fromPage == 0) {
            ((TextView) findViewById(R.id.title)).setText(BtsStringUtils.getString(this, R.string.bts_social_guide_tip1));
        } else {
            ((TextView) findViewById(R.id.title)).setText(BtsStringUtils.getString(this, R.string.bts_social_guide_tip2));
        }
        ((TextView) findViewById(R.id.submit)).setText(BtsStringUtils.getString(this, R.string.bts_social_add_route_btn));
        this.startAddressDivider = findViewById(R.id.line_3_de);
        this.endAddressDivider = findViewById(R.id.line_4_de);
        this.submitButton = (Button) findViewById(R.id.submit);
        this.closeButton = findViewById(R.id.close_btn);
        this.submitButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.startTimeRow.setOnClickListener(this);
        this.endTimeRow.setOnClickListener(this);
        this.startAddressRow.setOnClickListener(this);
        this.endAddressRow.setOnClickListener(this);
    }

    private void showStartAddress(String address) {
        // Empty text shows the divider and hides the tip and value. A real name does the reverse
        // and sets the text, which is the same visible state setStartAddress produces.
        if (TextUtils.isEmpty(address)) {
            BtsViewUtils.show(this.startAddressDivider);
            BtsViewUtils.hide(this.startAddressTips);
            BtsViewUtils.hide(this.startAddressValue);
            return;
        }
        BtsViewUtils.show(this.startAddressTips);
        BtsViewUtils.show(this.startAddressValue);
        BtsViewUtils.hide(this.startAddressDivider);
        this.startAddressValue.setText(address);
    }

    private void showEndAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            BtsViewUtils.show(this.endAddressDivider);
            BtsViewUtils.hide(this.endAddressTips);
            BtsViewUtils.hide(this.endAddressValue);
            return;
        }
        BtsViewUtils.show(this.endAddressTips);
        BtsViewUtils.show(this.endAddressValue);
        BtsViewUtils.hide(this.endAddressDivider);
        this.endAddressValue.setText(address);
    }

    private void setTimeText(TextView textView, int hour, int minute) {
        // Zero-pads both parts, e.g. hour 8 and minute 5 give 08:05.
        textView.setText(String.format("%02d:%02d", hour, minute));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            // Every action except submit is guarded here against fast repeated taps; submit
            // applies the same check inside submit().
            if (!Utils.isFastDoubleClick()) {
                BtsTraceUtils.trace("beat_*_x_ngcall_cl_ck");
                finish();
            }
        } else if (id == R.id.line1_con) {
            if (!Utils.isFastDoubleClick()) {
                BtsTraceUtils.trace("beat_*_x_ngcall_gw_ck");
                // TYPE_START_TIME comes back in onTimeSelected as the start time.
                BtsHourMinuteDialog.newInstance(TYPE_START_TIME, 0, 24, this.startHour, this.startMinute).show(getSupportFragmentManager(), "start");
            }
        } else if (id == R.id.line2_con) {
            if (!Utils.isFastDoubleClick()) {
                BtsTraceUtils.trace("beat_*_x_ngcall_gh_ck");
                BtsHourMinuteDialog.newInstance(TYPE_END_TIME, 0, 24, this.endHour, this.endMinute).show(getSupportFragmentManager(), "end");
            }
        } else if (id == R.id.line3_con) {
            if (!Utils.isFastDoubleClick()) {
                BtsTraceUtils.trace("beat_*_x_ngcall_ha_ck");
                // true picks the start address and false the end address.
                selectAddress(true);
            }
        } else if (id == R.id.line4_con) {
            if (!Utils.isFastDoubleClick()) {
                BtsTraceUtils.trace("beat_*_x_ngcall_wa_ck");
                selectAddress(false);
            }
        } else if (id == R.id.submit) {
            submit();
        }
    }

    private void showLoading() {
        // Created lazily and dropped in dismissLoading, so each submit builds a new dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = BtsDialogFactory.createLoadingDialog(this, BtsStringUtils.getString(this, R.string.bts_black_process), false);
        }
        this.loadingDialog.show("add_route_handling_dialog");
    }

    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss(getController());
            this.loadingDialog = null;
        }
    }

    private void submit() {
        if (!Utils.isFastDoubleClick()) {
            BtsTraceUtils.trace("beat_*_x_ngcall_sbmt_ck");
            // Disabled for the length of the request; the callback re-enables it on both success
            // and failure.
            this.submitButton.setEnabled(false);
            showLoading();
            String endTime = String.format("%02d:%02d", this.endHour, this.endMinute);
            // When the user's back time is disabled, the end time is sent as an empty string
            // instead of HH:MM.
            if (BtsUserInfoStore.getInstance().isBackTimeDisabled()) {
                endTime = "";
            }
            BtsRequestCallback<BtsBaseObject> observer = new BtsRequestCallback<BtsBaseObject>() {
                @Override
                public void onRequestFinish(BtsBaseObject obj) {
                    BtsSocialGuideTwoActivity.this.dismissLoading();
                    BtsSocialGuideTwoActivity.this.submitButton.setEnabled(true);
                    // A null response shows the generic failure text, and a response that is not
                    // available shows its own error message. Either way the screen stays open so
                    // the user can try again.
                    if (obj == null || !obj.isAvailable()) {
                        ToastHelper.showLongError(BtsSocialGuideTwoActivity.this, obj == null ? BtsStringUtils.getString(BtsSocialGuideTwoActivity.this, R.string.bts_social_add_route_failed) : obj.getFullErrorMsg());
                        return;
                    }
                    EventBus.getDefault().post("null", "social_update_same_route_peo");
                    ToastHelper.showShortInfo(BtsSocialGuideTwoActivity.this, BtsStringUtils.getString(BtsSocialGuideTwoActivity.this, R.string.bts_social_add_route_success));
                    // The stored common route count is raised by one locally once the server
                    // accepts the route.
                    BtsUserInfoStore.getInstance().setCommonRouteCount(BtsUserInfoStore.getInstance().getCommonRouteCount() + 1);
                    BtsEventSender.send("", "bts_home_driver_edit_common_route");
                    // Callers with source 1 get no follow-up page. Others go to the user-info web
                    // page when profile data is incomplete, or to the match list otherwise.
                    if (BtsSocialGuideTwoActivity.this.source != 1) {
                        if (BtsUserInfoStore.getInstance().needCompleteInfo()) {
                            // The URL comes from remote config, with a built-in fallback.
                            SocialFollowHelper.openWebWithUserInfo(BtsSocialGuideTwoActivity.this, BtsConfigCenter.getInstance().getValue("bts_social_contacts_v5", "userRegisterUrl", "https://wap.carpool.example/pinche/saverb/userinfo_index?show_gender=1&together=1"));
                        } else {
                            BtsMatchListActivity.start(BtsSocialGuideTwoActivity.this);
                        }
                    }
                    // Finishing waits 200 ms, after the toast and any follow-up page have been
                    // started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BtsSocialGuideTwoActivity.this.finish();
                        }
                    }, 200);
                }
            };
            BtsProfileService profile = BtsServiceLoader.load(BtsProfileService.class);
            if (profile != null) {
                // The start time is always sent as HH:MM, while endTime may be empty as set above.
                profile.addCommonRoute(this.startAddress, this.endAddress, String.format("%02d:%02d", this.startHour, this.startMinute), endTime, observer);
            }
        }
    }

    private void selectAddress(boolean start) {
        if (start) {
            this.addressSelectMode = 1;
        } else {
            this.addressSelectMode = 2;
        }
        // The picker's result comes back through onActivityResult or through the address
        // broadcast.
        BtsSugPageStarter.start(this, this.addressSelectMode);
    }

    private void loadDefaultTimes() {
        String startTime = BtsStringUtils.getString(this, R.string.bts_route_leave_time_default);
        String endTime = BtsStringUtils.getString(this, R.string.bts_route_back_time_default);
        // Each default is split at its first colon, e.g. 07:45 gives hour 7 and minute 45. Without
        // a colon, both parts keep their earlier values.
        int mark = startTime.indexOf(':');
        int hour;
        if (mark != -1) {
            hour = BtsParseUtils.parseInt(startTime.substring(0, mark));
            // Hour and minute are checked separately. A value outside 0–23 for hours or 0–59 for
            // minutes is ignored and the earlier value kept.
            if (hour >= 0 && hour <= 23) {
                this.startHour = hour;
            }
            int minute = BtsParseUtils.parseInt(startTime.substring(mark + 1, startTime.length()));
            if (minute >= 0 && minute <= 59) {
                this.startMinute = minute;
            }
        }
        mark = endTime.indexOf(':');
        if (mark != -1) {
            hour = BtsParseUtils.parseInt(endTime.substring(0, mark));
            if (hour >= 0 && hour <= 23) {
                this.endHour = hour;
            }
            int minute = BtsParseUtils.parseInt(endTime.substring(mark + 1, endTime.length()));
            if (minute >= 0 && minute <= 59) {
                this.endMinute = minute;
            }
        }
    }

    @Override
    public void onTimeSelected(int type, int hour, int minute) {
        // The types match the codes used when each dialog is opened. Any other type only rechecks
        // the submit state.
        if (type == TYPE_START_TIME) {
            this.startHour = hour;
            this.startMinute = minute;
            setTimeText(this.startTimeValue, hour, minute);
        } else if (type == TYPE_END_TIME) {
            this.endHour = hour;
            this.endMinute = minute;
            setTimeText(this.endTimeValue, hour, minute);
        }
        updateSubmitState();
    }

    private void updateSubmitState() {
        // Starts disabled and turns on again only if all checks pass. After refreshViews the start
        // time text is never empty, because setTimeText always writes HH:MM, so in practice the
        // two addresses decide.
        this.submitButton.setEnabled(false);
        if (this.startAddress != null && this.endAddress != null && !TextUtil.isEmpty(this.startTimeValue.getText().toString())) {
            this.submitButton.setEnabled(true);
        }
    }

    public void onAddressSelected(Address address) {
        // Any mode other than 1 is treated as the end address, including 0 before any address row
        // was tapped.
        if (this.addressSelectMode == 1) {
            setStartAddress(address);
        } else {
            setEndAddress(address);
        }
    }

    private void setStartAddress(Address address) {
        // Gives the same visible state as showStartAddress with a non-empty name, then rechecks
        // whether submit can be enabled.
        this.startAddress = address;
        this.startAddressValue.setText(address.getDisplayName());
        BtsViewUtils.show(this.startAddressTips);
        BtsViewUtils.show(this.startAddressValue);
        BtsViewUtils.hide(this.startAddressDivider);
        updateSubmitState();
    }

    private void setEndAddress(Address address) {
        this.endAddress = address;
        this.endAddressValue.setText(address.getDisplayName());
        BtsViewUtils.show(this.endAddressTips);
        BtsViewUtils.show(this.endAddressValue);
        BtsViewUtils.hide(this.endAddressDivider);
        updateSubmitState();
    }
}
