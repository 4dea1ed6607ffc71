/*
 * Shows a settings screen with one switch for a phone-contacts privacy flag kept on the server,
 * plus a row that opens the blacklist page. onCreate seeds the switch from an intent extra.
 * queryPrivacy then fetches the server value and updateSwitch applies it. A user toggle goes
 * through privacyCheckListener to savePrivacy, which sends the new value and puts the switch back
 * if the request fails. updateSwitch detaches the listener while it sets the state, so server
 * answers and rollbacks never trigger another save, and on leaving, result code 1 is set when
 * hasChanged is true.
 */
package com.didi.theonebts.business.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.carmate.common.base.ui.BtsBaseActivity;
import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.model.BtsBaseObject;
import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsViewUtils;
import com.didi.carmate.common.utils.config.BtsConfigCenter;
import com.didi.carmate.framework.utils.BtsLog;
import com.didi.carmate.social.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didi.sdk.view.titlebar.CommonTitleBar;
import com.didi.theonebts.business.social.entity.BtsSocialPrivacyResult;
import com.didi.theonebts.business.social.request.BtsQuerySocialPhonePrivacyRequest;
import com.didi.theonebts.business.social.request.BtsSetSocialPhonePrivacyRequest;

import org.simple.eventbus.EventBus;

public class BtsPhoneContactsSettingActivity extends BtsBaseActivity {
    private static final String CONTACT_PRIVACY = "contactPrivacySwitch";
    private SwitchCompat privacySwitch;
    /**
     * 1 means the privacy option is on and 0 off; initPrivacyViews treats any non-zero value as
     * on. Only onCreate writes this field, so later values from the query or from saves live only
     * in the switch.
     */
    private int contactPrivacySwitch = 1;
    /**
     * Flipped, not set, on every save attempt: one toggle makes it true and toggling back makes it
     * false again, so returning to the starting state sets no result on exit.
     */
    private boolean hasChanged = false;
    private View loadingView;
    private View offlineView;
    /**
     * Keeps queryPrivacy from sending a second query while one is in flight. The failure and error
     * callbacks clear it, and so does a success that carries a non-null result.
     */
    private boolean isQuerying;

    /**
     * Fires only on changes the user makes, because updateSwitch removes it before setting the
     * state from code.
     */
    private CompoundButton.OnCheckedChangeListener privacyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BtsLog.write("mPrivacySwitchView, @onCheckedChanged, isChecked=" + isChecked);
            BtsPhoneContactsSettingActivity.this.savePrivacy(isChecked);
        }
    };

    public static void startFromActivity(Activity context) {
        Intent intent = new Intent(context, BtsPhoneContactsSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context.
     */
    public static void startFromContext(Context context) {
        Intent intent = new Intent(context, BtsPhoneContactsSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_social_phone_contact_setting_layout);
        // A missing extra yields 1, so the switch starts on until the server answer arrives.
        this.contactPrivacySwitch = getIntent().getIntExtra(CONTACT_PRIVACY, 1);
        this.loadingView = findViewById(R.id.bts_loading_layout);
        this.offlineView = findViewById(R.id.bts_social_phone_setting_offline);
        // The loading view stays up until queryPrivacy either finds no network or gets a response.
        BtsViewUtils.show(this.loadingView);
        initViews();
        // Paired with the unregister in onDestroy so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        initTitleBar();
        initPrivacyViews();
        queryPrivacy();
    }

    private void initTitleBar() {
        CommonTitleBar bar = (CommonTitleBar) findViewById(R.id.title_bar);
        bar.setTitle(BtsStringUtils.getString(this, R.string.bts_social_phone_contact_setting));
        bar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as onBackPressed. Result code 1, the value of
                // Activity.RESULT_FIRST_USER, tells the caller the setting was toggled; otherwise
                // the default result is left.
                if (BtsPhoneContactsSettingActivity.this.hasChanged) {
                    BtsPhoneContactsSettingActivity.this.setResult(1, null);
                }
                BtsPhoneContactsSettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.hasChanged) {
            setResult(1, null);
        }
        finish();
    }

    private void initPrivacyViews() {
        RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.bts_social_phone_setting_switch);
        ((TextView) findViewById(R.id.bts_social_phone_setting_privacy_title)).setText(BtsStringUtils.getString(this, R.string.bts_social_setting_privacy_title));
        ((TextView) findViewById(R.id.bts_social_phone_setting_privacy_desc)).setText(BtsStringUtils.getString(this, R.string.bts_social_setting_privacy_desc));
        this.privacySwitch = (SwitchCompat) findViewById(R.id.bts_social_phone_setting_privacy_switch);
        this.privacySwitch.setClickable(true);
        // Any non-zero value counts as on, e.g. 1 gives true and 0 gives false.
        boolean privacyOpen = this.contactPrivacySwitch != 0;
        ((TextView) findViewById(R.id.tv_setting_black)).setText(BtsStringUtils.getString(this, R.string.bts_black_list_title));
        findViewById(R.id.rl_setting_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtsRouter.getInstance().open(BtsPhoneContactsSettingActivity.this, "/beatles/profile/blacklist", null);
            }
        });
        // The initial state is applied through updateSwitch so that it does not fire a save, and
        // the listener is attached here for the first time.
        updateSwitch(privacyOpen);
        // The row is VISIBLE only when the remote config flag is true, otherwise GONE. A missing
        // flag defaults to false and hides it.
        switchLayout.setVisibility(BtsConfigCenter.getInstance().getValue("bts_social_contacts_v5", "socialIsShowContactsPhone", false) ? View.VISIBLE : View.GONE);
    }

    private void updateSwitch(boolean open) {
        // Detach the listener so that setting the state here does not trigger a save.
        this.privacySwitch.setOnCheckedChangeListener(null);
        this.privacySwitch.setChecked(open);
        this.privacySwitch.setOnCheckedChangeListener(this.privacyCheckListener);
    }

    private void savePrivacy(final boolean isOpen) {
        // The request uses the same encoding as contactPrivacySwitch, with on as 1 and off as 0.
        int openKey = isOpen ? 1 : 0;
        this.hasChanged = !this.hasChanged;
        BtsSetSocialPhonePrivacyRequest request = new BtsSetSocialPhonePrivacyRequest(openKey);
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsBaseObject>(new BtsRequestCallback<BtsBaseObject>() {
            // Nothing to do on success, because the switch already shows the value the user chose.
            @Override
            public void onRequestSuccess(BtsBaseObject obj) {
            }

            @Override
            public void onHttpError(int resultCode, String data) {
                ToastHelper.showLongError(BtsPhoneContactsSettingActivity.this, BtsStringUtils.getString(BtsPhoneContactsSettingActivity.this, R.string.bts_social_setting_fail));
                // Puts the switch back to its state before the toggle. updateSwitch detaches the
                // listener, so this does not send another save request.
                BtsPhoneContactsSettingActivity.this.updateSwitch(!isOpen);
            }

            @Override
            public void onRequestFailure(BtsBaseObject obj) {
                ToastHelper.showLongError(BtsPhoneContactsSettingActivity.this, BtsStringUtils.getString(BtsPhoneContactsSettingActivity.this, R.string.bts_social_setting_fail));
                BtsPhoneContactsSettingActivity.this.updateSwitch(!isOpen);
            }
        }) {
        });
    }

    private void queryPrivacy() {
        // With no connection, no query is sent. The loading view is swapped for the offline view
        // and the switch keeps the value from the intent.
        if (!Utils.isNetworkConnected(this)) {
            BtsViewUtils.hide(this.loadingView);
            BtsViewUtils.show(this.offlineView);
        } else if (!this.isQuerying) {
            this.isQuerying = true;
            BtsViewUtils.hide(this.offlineView);
            BtsQuerySocialPhonePrivacyRequest request = new BtsQuerySocialPhonePrivacyRequest();
            BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsSocialPrivacyResult>(new BtsRequestCallback<BtsSocialPrivacyResult>() {
                @Override
                public void onRequestSuccess(BtsSocialPrivacyResult obj) {
                    BtsViewUtils.hide(BtsPhoneContactsSettingActivity.this.loadingView);
                    if (obj != null) {
                        BtsPhoneContactsSettingActivity.this.isQuerying = false;
                        // The response can arrive after the activity has closed, so the switch is
                        // touched only while the activity is alive.
                        if (BtsPhoneContactsSettingActivity.this.isActivityAlive()) {
                            BtsPhoneContactsSettingActivity.this.updateSwitch(obj.isPrivacyOpen());
                        }
                    }
                }

                @Override
                public void onRequestFailure(BtsSocialPrivacyResult obj) {
                    super.onRequestFailure(obj);
                    BtsPhoneContactsSettingActivity.this.isQuerying = false;
                    BtsViewUtils.hide(BtsPhoneContactsSettingActivity.this.loadingView);
                }

                @Override
                public void onHttpError(int code, String msg) {
                    super.onHttpError(code, msg);
                    BtsPhoneContactsSettingActivity.this.isQuerying = false;
                    BtsViewUtils.hide(BtsPhoneContactsSettingActivity.this.loadingView);
                }
            }) {
            });
        }
    }
}
