package app.dialog;

import android.content.Context;

import com.velretra.tool.App;
import com.velretra.tool.R;

import app.ui.dialog.ConfirmDialog;

/** Asks the user to go on with membership; the sure button opens the VIP centre. */
public class PayDialog extends ConfirmDialog {
    public PayDialog(Context context) {
        super(context);
        setTitle(R.string.pay_title);
        setMessageTextById(R.string.pay_message);
        // The listener keeps the context the dialog was built with.
        setSureListener(v -> App.openVipCentre(context));
    }
}
