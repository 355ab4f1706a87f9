/*
 * A confirm dialog whose texts, flags and listeners are stored by setters and applied only in
 * initView, which runs from onCreate. Setters called after the views are built do not change them.
 * An empty text keeps the layout's own text, the tip line hides when empty, and both the close
 * icon and the cancel button go through the base cancel handling. The ignore toggle flips its
 * selected state on each tap before it notifies its listener.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.DisplayUtils;
import com.velretra.base.R;

public class ConfirmDialog extends BaseDialog {
    private View.OnClickListener ignoreListener;
    private CharSequence titleText;

    private CharSequence messageText;
    private CharSequence cancelText;

    private CharSequence sureText;
    private boolean showIgnore = false;

    private CharSequence tipText;
    private boolean hideCancelButton = false;
    private boolean showCloseButton = false;

    /**
     * By default the message is aligned top-start.
     */
    private int messageGravity = Gravity.TOP | Gravity.START;
    private boolean linkMovable = false;
    private View.OnClickListener redNoticeListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setCancelTextById(int cancel_text_id) {
        cancelText = context.getResources().getString(cancel_text_id);
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public void setHideCancelButton(boolean hideCancelButton) {
        this.hideCancelButton = hideCancelButton;
    }

    public void setIgnoreListener(View.OnClickListener ignoreListener) {
        this.ignoreListener = ignoreListener;
    }

    public void setLinkMovable(boolean linkMovable) {
        this.linkMovable = linkMovable;
    }

    public void setRedNoticeListener(View.OnClickListener redNoticeListener) {
        this.redNoticeListener = redNoticeListener;
    }

    public void setMessageTextById(int message_id) {
        this.messageText = context.getResources().getString(message_id);
    }

    public void setMessageText(CharSequence message_text) {
        this.messageText = message_text;
    }

    public void setTipText(CharSequence tipText) {
        this.tipText = tipText;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setShowIgnore(boolean showIgnore) {
        this.showIgnore = showIgnore;
    }

    public void setSureTextById(int sure_text_id) {
        this.sureText = context.getResources().getString(sure_text_id);
    }

    public void setSureText(CharSequence sureText) {
        this.sureText = sureText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.d;
    }

    @Override
    public void initView(View view) {
        TextView titleTextView = view.findViewById(R.id.i);
        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(titleText)) {
            titleTextView.setText(titleText);
        }

        TextView messageTextView = view.findViewById(R.id.f);
        if (!TextUtils.isEmpty(messageText)) {
            messageTextView.setText(messageText);
        }
        messageTextView.setGravity(messageGravity);

        // LinkMovementMethod lets clickable spans in the message respond to taps, and the
        // highlight colour tints a pressed link.
        if (linkMovable) {
            messageTextView.setHighlightColor(context.getResources().getColor(R.color.S));
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView tipTextView = view.findViewById(R.id.g);
        if (TextUtils.isEmpty(tipText)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(tipText);
            // With a notice listener, the tip gets a leading icon 5dp from its text and becomes
            // clickable.
            if (redNoticeListener != null) {
                tipTextView.setCompoundDrawablePadding(DisplayUtils.dp2px(5));
                tipTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a, 0, 0, 0);
                tipTextView.setOnClickListener(redNoticeListener);
            }
        }

        ImageView closeButton = view.findViewById(R.id.e);
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCancelClick(v);
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // The ids are held in locals so that the same ids are used both for setting texts and for
        // binding clicks below.
        int cancel_button_id = R.id.c;
        TextView cancelButton = view.findViewById(cancel_button_id);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        int sure_button_id = R.id.j;
        TextView sureButton = view.findViewById(sure_button_id);
        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setText(sureText);
        }

        // A hidden cancel button is still bound below; it simply cannot be tapped.
        if (hideCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }

        TextView chkIgnore = view.findViewById(R.id.h);
        chkIgnore.setVisibility(showIgnore ? View.VISIBLE : View.GONE);
        // The listener runs after the flip, so isSelected() on the view gives the new choice.
        chkIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (ignoreListener != null) {
                    ignoreListener.onClick(v);
                }
            }
        });

        // These lookups go through contentView, which onCreate set before calling initView.
        bindCancelById(cancel_button_id);
        bindSureById(sure_button_id);
    }

    /**
     * Only stores the text for initView and does not call super, so the dialog's built-in title is
     * not set.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.titleText = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.titleText = context.getResources().getString(titleId);
    }
}
