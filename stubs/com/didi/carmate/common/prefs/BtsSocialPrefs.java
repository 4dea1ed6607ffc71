// Stand-in for the host's social preferences, kept in SharedPreferences.
package com.didi.carmate.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class BtsSocialPrefs {
    private static final String FOLLOW_GUIDE = "follow_guide";
    private static final String MYPAGE_GUIDE = "mypage_guide";

    private final SharedPreferences prefs;

    private BtsSocialPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("bts_social_prefs", Context.MODE_PRIVATE);
    }

    public static BtsSocialPrefs getInstance(Context context) {
        return new BtsSocialPrefs(context);
    }

    public boolean getFollowGuideFlag() {
        return prefs.getBoolean(FOLLOW_GUIDE, true);
    }

    public void clearFollowGuideFlag() {
        prefs.edit().putBoolean(FOLLOW_GUIDE, false).apply();
    }

    public boolean getMypageGuideFlag() {
        return prefs.getBoolean(MYPAGE_GUIDE, false);
    }

    public void setMypageGuideFlag() {
        prefs.edit().putBoolean(MYPAGE_GUIDE, true).apply();
    }
}
