/*
 * Checks the phone-contacts settings page: the privacy switch read from and saved to the server,
 * the result code on back, the blacklist entry, a failed save and the offline view. This @Before
 * runs after the base's, which clears the same property, so the switch row is enabled only for
 * this class's tests.
 */
package com.didi.theonebts.business.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;

import com.didi.carmate.social.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest extends SocialTestBase {

    @Before
    public void showTheSwitch() {
        System.setProperty("bts_social_contacts_v5.socialIsShowContactsPhone", "true");
    }

    /** The page once its query has answered. */
    private Activity openQueried() {
        Activity page = open("/beatles/social_phone");
        // The loading layout hiding is the sign that the settings query has answered.
        waitFor(() -> !page.findViewById(R.id.bts_loading_layout).isShown());
        return page;
    }

    private static SwitchCompat privacySwitch(Activity page) {
        return page.findViewById(R.id.bts_social_phone_setting_privacy_switch);
    }

    @Test
    public void aToggleIsSavedOnTheServerSoThePageOpenedAgainShowsIt() throws Exception {
        // A served value of 1 shows the switch checked. One tap unchecks it, and a freshly opened
        // page must read back the saved off state.
        serve("{'me':{'contactPrivacySwitch':1}}");
        Activity page = openQueried();
        assertTrue(privacySwitch(page).isShown());
        tap(privacySwitch(page));
        assertFalse(privacySwitch(page).isChecked());
        Activity again = open("/beatles/social_phone");
        waitFor(() -> !privacySwitch(again).isChecked());

        page.onBackPressed();
        // The page whose switch changed returns result code 1 on back, while the page that changed
        // nothing returns RESULT_CANCELED.
        assertEquals(1, shadowOf(page).getResultCode());
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void theBlacklistRowOpensTheBlacklist() throws Exception {
        serve(DATA);
        Activity page = open("/beatles/social_phone");
        tap(page.findViewById(R.id.rl_setting_black));
        assertEquals(BtsBlackListActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aToggleTheServerDidNotSaveShowsTheFailureAndPutsTheSwitchBack() throws Exception {
        serve(DATA);
        Activity page = openQueried();
        assertTrue(privacySwitch(page).isChecked());
        server.stop();
        // With the server stopped the save fails, so the page must show the toast and turn the
        // switch back on.
        tap(privacySwitch(page));
        waitFor(() -> "The setting was not saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(privacySwitch(page).isChecked());
    }

    @Test
    public void offlineShowsTheOfflineView() {
        // Without an active network the page shows its offline view and no loading view, so no
        // server is served here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity page = open("/beatles/social_phone");
        assertTrue(page.findViewById(R.id.bts_social_phone_setting_offline).isShown());
        assertFalse(page.findViewById(R.id.bts_loading_layout).isShown());
    }
}
