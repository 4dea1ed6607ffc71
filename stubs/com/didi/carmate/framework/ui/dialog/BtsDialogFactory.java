// Stand-in for the host's dialog factory: loading, one-button and two-button dialogs.
package com.didi.carmate.framework.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

public final class BtsDialogFactory {
    private BtsDialogFactory() {
    }

    public static BtsDialog createLoadingDialog(Activity activity, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return new BtsDialog(dialog);
    }

    public static BtsAlertDialog createOneButtonDialog(Activity activity, int iconRes, String title, String message,
                                                       String button, BtsAlertDialog.Callback callback) {
        return new BtsAlertDialog(builder(activity, iconRes, title, message, button, callback).create());
    }

    public static BtsAlertDialog createTwoButtonDialog(Activity activity, int iconRes, String title, String message,
                                                       String confirm, String cancel, BtsAlertDialog.Callback callback) {
        return new BtsAlertDialog(builder(activity, iconRes, title, message, confirm, callback)
                .setNegativeButton(cancel, (d, which) -> callback.onCancel())
                .create());
    }

    private static AlertDialog.Builder builder(Activity activity, int iconRes, String title, String message,
                                               String confirm, BtsAlertDialog.Callback callback) {
        return new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirm, (d, which) -> callback.onConfirm());
    }
}
