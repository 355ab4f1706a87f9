package app.core.tool.dialog;

import android.content.Context;

import com.velretra.tool.App;
import com.velretra.tool.R;

import app.ui.dialog.ConfirmDialog;

/** The free exports are used up: membership lifts the limit; the sure button opens the VIP centre. */
public class QuotaDialog extends ConfirmDialog {
    public QuotaDialog(Context context) {
        super(context);
        setTitle(R.string.quota_title);
        setMessageTextById(R.string.quota_message);
        // Sure opens the VIP centre with this dialog's context; the quota isn't checked here.
        setSureListener(v -> App.openVipCentre(context));
    }
}
