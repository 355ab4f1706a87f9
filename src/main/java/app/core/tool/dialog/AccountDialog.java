/*
 * Confirms cancelling the account and sends the cancel request. On success the stored session is
 * dropped and the hosting activity closes. On failure the backend's message shows as a toast and
 * nothing else changes.
 */
package app.core.tool.dialog;

import android.app.Activity;

import com.velretra.tool.R;

import app.common.util.UserManager;
import app.image.watermark.ToastHelper;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.CancelAccountRequest;
import app.ui.dialog.ConfirmDialog;

/**
 * Asks before cancelling the account; on confirm the backend deletes it, the session is cleared
 * and the settings page closes.
 */
public class AccountDialog extends ConfirmDialog {
    public AccountDialog(Activity activity) {
        super(activity);
        setTitle(R.string.account_cancel_title);
        setMessageTextById(R.string.account_cancel_message);
        // The request is built and sent only when the user confirms; the dialog's constructor
        // sends nothing.
        setSureListener(view -> {
            CancelAccountRequest request = new CancelAccountRequest();
            request.setCallback(new ResponseCallback<Object>() {
                @Override
                public void onSuccess(ResponseResult<Object> result) {
                    // The session is cleared before the activity closes, so the next screen
                    // already sees the user as signed out.
                    UserManager.getInstance().logout();
                    activity.finish();
                }

                @Override
                public void onFailure(ResponseResult<Object> result) {
                    ToastHelper.getInstance().show(activity, result.msg);
                }
            });
            request.execute();
        });
    }
}
