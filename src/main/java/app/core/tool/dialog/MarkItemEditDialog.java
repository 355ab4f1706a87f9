/*
 * Fills two fields from a watermark item and enables each one only where the item allows editing.
 * Cancel leaves the item untouched. Confirm writes both fields back into the same item object,
 * changing it in place, and then passes it to the listener if one is set.
 */
package app.core.tool.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;

import app.ui.dialog.BaseDialog;

/**
 * Edits a watermark item's title (where the item allows it) and content; confirming writes them
 * into the item and hands it to the listener.
 */
public class MarkItemEditDialog extends BaseDialog {
    private final MarkItemBean item;
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(MarkItemBean bean);
    }

    public MarkItemEditDialog(Context context, MarkItemBean item) {
        super(context);
        this.item = item;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mark_item;
    }

    @Override
    public void initView(View view) {
        EditText title = view.findViewById(R.id.edit_title);
        EditText content = view.findViewById(R.id.edit_content);
        title.setText(item.title);
        // A disabled field still shows its text, and that text is written back on confirm, so a
        // locked title stays as it was.
        title.setEnabled(item.titleEditable);
        content.setText(item.content);
        content.setEnabled(item.contentEditable);
        bindCancelById(R.id.dialog_cancel);
        // Both fields are always copied back, so the item's title and content are replaced as
        // strings even where the text did not change.
        setSureListener(v -> {
            item.title = title.getText().toString();
            item.content = content.getText().toString();
            if (listener != null) {
                listener.onConfirm(item);
            }
        });
        bindSureById(R.id.dialog_sure);
    }
}
