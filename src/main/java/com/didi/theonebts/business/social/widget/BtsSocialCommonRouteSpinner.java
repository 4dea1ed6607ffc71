/*
 * A title button shows the current filter choice; tapping it opens a single-choice dialog built
 * from the data source. A pick is not applied here but sent to the listener as a
 * BtsSocialFilterSnapshot. The title changes only when the owner calls updateSelected or
 * setItemSelected. selectedKey and the selected strings are the state read by both the title and
 * the dialog's checked row, and clearItems resets all of it.
 */
package com.didi.theonebts.business.social.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.theonebts.business.social.entity.BtsSocialFilterItem;
import com.didi.theonebts.business.social.entity.BtsSocialFilterSnapshot;
import com.didi.theonebts.business.social.entity.ListSource;

import java.util.List;

/**
 * 筛选下拉：标题显示当前选择，点击标题弹出数据源的选项
 */
public class BtsSocialCommonRouteSpinner extends LinearLayout {
    /**
     * Public so that owners and tests can reach the button directly, for example to tap it.
     */
    public final LinearLayout titleLayout;
    public final TextView titleButton;

    private OnUpdateSortListListener listener;
    private ListSource<BtsSocialFilterItem> dataSource;
    private boolean shortFormat;
    /**
     * -1 means nothing is chosen; clearItems restores it.
     */
    private int selectedKey = -1;
    /**
     * time, from, line, to of the current choice.
     */
    private String[] selected;

    public interface OnUpdateSortListListener {
        void onItemSelected(BtsSocialFilterSnapshot snapshot);

        void onSpinnerClicked();
    }

    public BtsSocialCommonRouteSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleLayout = new LinearLayout(context);
        titleButton = new TextView(context);
        titleButton.setGravity(Gravity.CENTER);
        titleButton.setTextColor(Color.BLACK);
        titleButton.setSingleLine(true);
        titleButton.setEllipsize(TextUtils.TruncateAt.END);
        // 10 dp converted by screen density, e.g. 20 px at density 2.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        titleButton.setPadding(padding, padding, padding, padding);
        titleLayout.addView(titleButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the tap first, and the dialog opens even when there is no
                // listener.
                if (listener != null) {
                    listener.onSpinnerClicked();
                }
                showItems();
            }
        });
    }

    public void setUpdateSortListListener(OnUpdateSortListListener listener) {
        this.listener = listener;
    }

    public void setSpinnerTag(int tag) {
        setTag(tag);
    }

    public void setDataSource(ListSource<BtsSocialFilterItem> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Empties the title too, but leaves shortFormat as it was.
     */
    public void clearItems() {
        dataSource = null;
        selectedKey = -1;
        selected = null;
        titleButton.setText("");
    }

    /**
     * Short: from and to; full: time, from and to, and the line.
     */
    public void setTitleShortFormat(boolean shortFormat) {
        this.shortFormat = shortFormat;
        showTitle();
    }

    /**
     * Looks the key up in the current source. With no source, a null item list or an unknown key,
     * the current choice stays as it was.
     */
    public void setItemSelected(int key) {
        List<BtsSocialFilterItem> items = dataSource == null ? null : dataSource.getItems();
        if (items != null) {
            for (BtsSocialFilterItem item : items) {
                if (item.key == key) {
                    select(key, item.time, item.fromName, item.line, item.toName);
                    return;
                }
            }
        }
    }

    public void updateSelected(BtsSocialFilterSnapshot snapshot) {
        select(snapshot.key, snapshot.time, snapshot.fromName, snapshot.line, snapshot.toName);
    }

    /**
     * parts must be time, from, line and to, in that order, because showTitle reads them by index.
     */
    private void select(int key, String... parts) {
        selectedKey = key;
        selected = parts;
        showTitle();
    }

    /**
     * Until a choice is made the title keeps its text, so setTitleShortFormat alone changes
     * nothing.
     */
    private void showTitle() {
        if (selected != null) {
            titleButton.setText(label(selected[0], selected[1], selected[2], selected[3], shortFormat));
        }
    }

    /**
     * An empty or null to leaves just from, e.g. "Home". The full format joins the non-empty parts
     * with single spaces: time 06:45, from Home, to Gym and line "back 18:00" give "06:45 Home -
     * Gym back 18:00", while the short format gives "Home - Gym".
     */
    private static String label(String time, String from, String line, String to, boolean shortFormat) {
        String route = TextUtils.isEmpty(to) ? from : from + " - " + to;
        if (shortFormat) {
            return route;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{time, route, line}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        return text.toString();
    }

    private void showItems() {
        final List<BtsSocialFilterItem> items = dataSource == null ? null : dataSource.getItems();
        // Nothing opens when there are no items.
        if (items == null || items.isEmpty()) {
            return;
        }
        String[] labels = new String[items.size()];
        // Stays -1, meaning no row is checked, when the selected key is not among the items.
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            BtsSocialFilterItem item = items.get(i);
            // Dialog rows always use the full format, whatever the title uses.
            labels[i] = label(item.time, item.fromName, item.line, item.toName, false);
            if (item.key == selectedKey) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes and the listener gets a snapshot of the picked item;
                        // the title is not updated here.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemSelected(new BtsSocialFilterSnapshot(items.get(which)));
                        }
                    }
                })
                .show();
    }
}
