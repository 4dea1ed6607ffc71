// Stand-in for the host's network state view: loading, an error that retries on a tap, or content
// (the view steps aside).
package com.didi.carmate.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BtsNetStateView extends FrameLayout {
    private final TextView stateText;
    private View.OnClickListener retryListener;

    public BtsNetStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextColor(Color.DKGRAY);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        stateText.setText("Loading…");
        stateText.setOnClickListener(null);
    }

    public void showError() {
        setVisibility(VISIBLE);
        stateText.setText("Network error, tap to retry");
        stateText.setOnClickListener(retryListener);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }
}
