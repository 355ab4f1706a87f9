/*
 * A message-only dialog built in a plain LinearLayout instead of the sized ContentLayout.
 * setMessage writes straight to the view once initView has found it; before that, it keeps the
 * text so initView can apply it when the view is built.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.R;

public class SimpleMessageDialog extends BaseDialog {
    private CharSequence pendingMessage;
    private TextView messageView;

    public SimpleMessageDialog(Context context) {
        super(context);
        useCustomLayout = false;
    }

    public void setMessage(CharSequence description) {
        if (messageView != null) {
            messageView.setText(description);
        } else {
            pendingMessage = description;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.b;
    }

    @Override
    public void initView(View convertView) {
        messageView = convertView.findViewById(R.id.d);
        // An empty pending message leaves the layout's default text in place.
        if (TextUtils.isEmpty(pendingMessage)) {
            return;
        }
        messageView.setText(pendingMessage);
    }
}
