/*
 * Base activity offering a blocking loading dialog through the managed dialog API under id 1.
 * showLoadingDialog creates and shows it; hideLoadingDialog removes it.
 */
package cn.dalrorix.spireader.ui;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import cn.dalrorix.spireader.R;

public class LoadingDialogActivity extends FragmentActivity {
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 1:
      dialog = new Dialog(this, R.style.LoadingDialog);
      dialog.setContentView(R.layout.loading_dialog);
      // Neither outside taps nor the back key dismiss it, so only hideLoadingDialog closes it.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      break;
    default:
      break;
    }
    // Any id other than 1 yields null.
    return dialog;
  }

  public void showLoadingDialog() {
    showDialog(1);
  }

  public void hideLoadingDialog() {
    removeDialog(1);
  }
}
