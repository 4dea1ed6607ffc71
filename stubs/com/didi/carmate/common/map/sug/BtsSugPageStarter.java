// Stand-in for the host's address picker start: the host's picker page answers request 1000 with an
// AddressResult under "ExtraAddressResult".
package com.didi.carmate.common.map.sug;

import android.app.Activity;
import android.content.Intent;

public final class BtsSugPageStarter {
    public static final String ACTION_PICK_ADDRESS = "com.didi.carmate.action.PICK_ADDRESS";

    private BtsSugPageStarter() {
    }

    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(ACTION_PICK_ADDRESS).putExtra("mode", mode);
        activity.startActivityForResult(intent, 1000);
    }
}
