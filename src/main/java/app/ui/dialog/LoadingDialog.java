package app.ui.dialog;

import android.content.Context;

/**
 * The message dialog shown while work runs, with its layout's loading text.
 */
public class LoadingDialog extends SimpleMessageDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Closes the dialog, the same as dismiss.
     */
    public void dismissLoading() {
        dismiss();
    }
}
