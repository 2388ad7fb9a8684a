package app.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** A determinate progress dialog shown while the app waits for a server. */
public class FProgressHUD {

    public enum Style { PIE_DETERMINATE }

    private final ProgressDialog dialog;

    private FProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
    }

    public static FProgressHUD create(Context context) {
        return new FProgressHUD(context);
    }

    public FProgressHUD setStyle(Style style) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        return this;
    }

    /** With auto dismiss off, the dialog stays up until dismiss() and cannot be cancelled. */
    public FProgressHUD setAutoDismiss(boolean autoDismiss) {
        dialog.setCancelable(autoDismiss);
        return this;
    }

    public FProgressHUD setLabel(String label) {
        dialog.setMessage(label);
        return this;
    }

    public void setMaxProgress(int max) {
        dialog.setMax(max);
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public FProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) dialog.dismiss();
    }
}
