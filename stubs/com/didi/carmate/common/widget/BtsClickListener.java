// Stand-in for the host's click listener: a second click within half a second is dropped.
package com.didi.carmate.common.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class BtsClickListener implements View.OnClickListener {
    private long lastClick = -1;

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }
}
