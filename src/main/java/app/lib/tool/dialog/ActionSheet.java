package app.lib.tool.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velretra.tool.R;

import app.ui.dialog.BaseDialog;

/**
 * A sheet that asks for a name: its title, a field that shows the current choice as a hint, and
 * a button that hands the field to the click listener.
 */
public class ActionSheet extends BaseDialog {
    private CharSequence title;
    private String selectedItem;
    private View.OnClickListener clickListener;

    public ActionSheet(Context context) {
        super(context);
        // Cancelling dismisses the sheet without calling the click listener.
        setCancelable(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is only stored and read in initView, so it must be set before the view is
        // built.
        this.title = title;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.action_sheet;
    }

    @Override
    public void initView(View convertView) {
        ((TextView) convertView.findViewById(R.id.action_sheet_title)).setText(title);
        EditText input = convertView.findViewById(R.id.action_sheet_input);
        // The current choice is only a hint, so an untouched field has empty text.
        input.setHint(selectedItem);
        convertView.findViewById(R.id.action_sheet_ok).setOnClickListener(v -> {
            // The sheet dismisses first. The listener then gets the EditText, not the button.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(input);
            }
        });
    }
}
