package app.common.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner that holds the screen while work runs; the back key doesn't close it.
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
        setView(new ProgressBar(context));
        setCancelable(false);
    }

    public void dismissLoading() {
        dismiss();
    }
}
