/*
 * A loading dialog that subclasses show with showLoading and take down with hideLoading, built
 * through Android's managed-dialog calls.
 */
package cn.dalrorix.spireader.ui;

import android.app.Dialog;

import cn.dalrorix.spireader.R;

public class BaseActivity extends android.support.v7.app.ActionBarActivity {

    public void showLoading() {
        showDialog(DialogID.LOADING);
    }

    public void hideLoading() {
        // removeDialog drops the dialog rather than hiding it, so each showLoading builds a fresh
        // one through onCreateDialog.
        removeDialog(DialogID.LOADING);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DialogID.LOADING:
            dialog = new Dialog(this, R.style.LoadingDialog);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog, but a touch outside it cannot; any id other than
            // LOADING gets null.
            dialog.setCancelable(true);
            break;
        }
        return dialog;
    }

    public static class DialogID {
        public static final int LOADING = 1;
    }
}
