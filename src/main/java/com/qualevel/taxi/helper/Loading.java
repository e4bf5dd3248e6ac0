/*
 * Keeps at most one ProgressDialog at a time for a given activity.
 */
package com.qualevel.taxi.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog for the calls to the server; it is made only when shown, since its owner
 * builds it before the activity has a window.
 */
public class Loading {
    private Activity activity;
    private ProgressDialog dialog;

    public Loading(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any dialog still up is dismissed first, so two shows in a row leave one dialog, not two;
     * setCancelable(false) means only dismissDialog closes it.
     */
    public void showLoading(String message) {
        dismissDialog();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * May be called before any show or more than once: it checks for null and for a showing
     * dialog, then forgets the dialog either way.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
