package app.core.tool.dialog;

import android.content.Context;

import app.ui.dialog.BaseDialog;
import app.watermark.callback.MarkItemCallback;

/**
 * A dialog that edits one watermark item through its views (the binding B) and tells the
 * callback of the change.
 */
public abstract class BaseEditDialog<B> extends BaseDialog {
    /**
     * Subclasses set binding in initView. callback must be set before a change is confirmed, since
     * it is called without a null check.
     */
    public B binding;
    public MarkItemCallback callback;

    public BaseEditDialog(Context context) {
        super(context);
    }

    public void setCallback(MarkItemCallback callback) {
        this.callback = callback;
    }
}
