/*
 * An AlertDialog base whose subclasses give a layout id and bind its views. onCreate wraps the
 * inflated layout in a ContentLayout sized from getDialogWidth and getCustomHeight, or in a plain
 * LinearLayout when useCustomLayout is false, then calls initView and onViewReady in that order.
 * show and dismiss post to the main looper when called from another thread; show does nothing once
 * the context's activity is destroyed, and dismiss also removes the dialog from DialogManager.
 * Cancel runs its listener and then dismisses, while sure dismisses first, unless
 * setClickDismiss(false) is set, and then runs its listener.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityUtils;
import app.common.util.DialogManager;
import app.common.util.DisplayUtils;
import app.common.util.HandlerUtils;
import app.image.watermark.ViewUtils;
import app.ui.widget.ContentLayout;

/**
 * Covers the casts of this to the caller's type in setCancelListener and setSureListener.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDialog extends AlertDialog {
    public Context context;
    public View contentView;
    public boolean useCustomLayout;
    /**
     * Bound to the main looper; every cross-thread show or dismiss and every delayed task goes
     * through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void dismissSafely(BaseDialog dialog) {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View convertView);

    /**
     * 内容布局的高度，默认 -1
     */
    public int getCustomHeight() {
        return -1;
    }

    public BaseDialog showSelf() {
        show();
        return this;
    }

    public void hideInputDelayed(final View searchInput) {
        // Waits 250 ms before hiding the keyboard for the given view.
        HandlerUtils.postDelayed(mainHandler, new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideInput(searchInput);
            }
        }, 250);
    }

    /**
     * 获取屏幕长宽中小的那个边，并且留出一定的空隙
     */
    public int getDialogWidth() {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics2();
        // For example, on a 1080x2340 screen where 13dp is 39 px, this gives 1080 - 78 = 1002 px.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - 2 * DisplayUtils.dp2px(13.0F);
    }

    @Override
    public void dismiss() {
        // Off the main thread only the dismissal itself is queued. The DialogManager removal below
        // happens at once in either case.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            super.dismiss();
        } else {
            HandlerUtils.post(mainHandler, new Runnable() {
                @Override
                public void run() {
                    BaseDialog.super.dismiss();
                }
            });
        }
        DialogManager.getInstance().removeDialog(this);
    }

    public Context getSafeContext() {
        return ActivityUtils.getContext(context);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches contentView rather than the window, so it only works after onCreate has
        // inflated the content.
        return contentView.findViewById(id);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getStringById(int id) {
        return context.getResources().getString(id);
    }

    private boolean clickDismiss = true;
    public LayoutInflater layoutInflater;

    public BaseDialog(Context context) {
        this(context, 1);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.useCustomLayout = true;
        layoutInflater = LayoutInflater.from(context);
        // Dialogs start non-cancelable, so the back key and outside taps do not close them until
        // configureCancelable(true) is called.
        setCancelable(false);
    }

    public void inflateContent(ViewGroup containerView) {
        // Inflating with a null parent drops the layout_ attributes of the layout's root when it
        // is added to the container.
        contentView = layoutInflater.inflate(getLayoutId(), null);
        containerView.addView(contentView);
    }

    public void bindTextButton(int id, CharSequence text, View.OnClickListener listener) {
        TextView button = contentView.findViewById(id);
        button.setText(text);

        button.setOnClickListener(listener);
    }

    public void onViewReady() {
    }

    public void handleCancelClick(View convertView) {
        if (cancelListener != null) {
            cancelListener.onClick(convertView);
        }
        dismiss();
    }

    public void handleSureClick(View convertView) {
        // The sure listener therefore runs after the dialog has been dismissed, or after the
        // dismissal has been queued.
        if (clickDismiss) {
            dismiss();
        }
        if (sureListener != null) {
            sureListener.onClick(convertView);
        }
    }

    /**
     * Final, so subclasses hook in through getLayoutId, initView and onViewReady.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfDialog = this;
        ViewGroup viewGroup;
        if (useCustomLayout) {
            viewGroup = new ContentLayout(getContext(), getDialogWidth(), getCustomHeight());
        } else {
            viewGroup = new LinearLayout(getContext());
        }
        inflateContent(viewGroup);
        setContentView(viewGroup);
        initView(contentView);
        onViewReady();
    }

    public View.OnClickListener cancelListener;
    public View.OnClickListener sureListener;

    public BaseDialog selfDialog;

    public <T> T setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        // Casts to whatever type the caller assigns, so chained calls keep the subclass type. A
        // wrong target type fails at the caller.
        return (T) this;
    }

    public void bindCancelById(int id) {
        View cancelButton = findViewById(id);
        bindCancelView(cancelButton);
    }

    public void bindCancelView(View cancelButton) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelClick(v);
            }
        });
    }

    @Override
    public void show() {
        // For a destroyed activity context nothing is shown, and the caller gets no sign of it.
        if (ActivityUtils.isActivityDestroyed(context)) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            super.show();
        } else {
            HandlerUtils.post(mainHandler, new Runnable() {
                @Override
                public void run() {
                    BaseDialog.super.show();
                }
            });
        }
    }

    public void setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
    }

    public BaseDialog setOnDismiss(DialogInterface.OnDismissListener onDismiss) {
        this.setOnDismissListener(onDismiss);
        return this;
    }

    public <T> T setSureListener(View.OnClickListener listener) {
        sureListener = listener;
        return (T) this;
    }

    public BaseDialog configureCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    public void bindSureById(int id) {
        View sureButton = findViewById(id);
        bindSureView(sureButton);
    }

    public void bindSureTextById(int id, CharSequence text) {
        bindTextButton(id, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSureClick(v);
            }
        });
    }

    public void bindSureView(View sureButton) {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSureClick(v);
            }
        });
    }
}
