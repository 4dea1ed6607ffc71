// Stand-in for the host's alert dialog: confirm and cancel reach the Callback.
package com.didi.carmate.framework.ui.dialog;

import android.app.Dialog;

public class BtsAlertDialog extends BtsDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    BtsAlertDialog(Dialog dialog) {
        super(dialog);
    }
}
