package app.common.dialog;

import android.content.Context;
import android.text.TextUtils;

import app.ui.dialog.LoadingDialog;

/**
 * The loading dialog with a title and message; cancelling it runs onCancel.
 */
public class ProgressDialog extends LoadingDialog {

    public ProgressDialog(Context context, String title, String message, Runnable onCancel) {
        super(context);
        setMessage(TextUtils.isEmpty(message) ? title : title + "\n" + message);
        setOnCancelListener(dialog -> onCancel.run());
    }

    public void dismissSafely() {
        dismissSafely(this);
    }
}
