// Stand-in for the host's dialog wrapper around a real Android dialog.
package com.didi.carmate.framework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

public class BtsDialog {
    protected final Dialog dialog;

    BtsDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show(String tag) {
        dialog.show();
    }

    /**
     * A dialog whose page is gone is left alone; its window went with the page.
     */
    public void dismiss(Activity controller) {
        if (controller != null && !controller.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
