package app.common.dialog;

import android.content.Context;
import android.text.TextUtils;

import app.ui.dialog.SimpleMessageDialog;

/**
 * The message dialog shown while work runs: its title and message; cancelling it runs onCancel.
 */
public class ProgressDialog extends SimpleMessageDialog {

    public ProgressDialog(Context context, String title, String message, Runnable onCancel) {
        super(context);
        setMessage(TextUtils.isEmpty(message) ? title : title + "\n" + message);
        setOnCancelListener(dialog -> onCancel.run());
    }

    public void dismissSafely() {
        dismissSafely(this);
    }
}
