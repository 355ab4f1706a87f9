/*
 * A FrameLayout that switches among content, loading, empty and error states. It does this by
 * changing the visibility, text and top icon of a loading icon and a status TextView, both found
 * among its inflated children. Those children must carry the ids r and s, and every show method
 * dereferences them, so the show methods may only be called after onFinishInflate.
 */
package com.velretra.base.widget.loading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretra.base.R;

import app.common.base.text.LinkMovementFactory;
import app.common.base.view.listener.OnLoadingLayoutListener;

/*
 * 通用的加载状态组件，处理加载中、数据为空和加载失败的展示。
 * 空数据状态下点击提示文字会回调OnLoadingLayoutListener。
 */
public class LoadingLayout extends FrameLayout {
    private CharSequence emptyText = null;
    private CharSequence errorText = null;
    private OnLoadingLayoutListener listener = null;
    public TextView statusText = null;
    public ImageView loadingIcon = null;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default texts are resolved once, at construction. showEmpty and showError fall back to
        // them when given null or empty text.
        emptyText = getResources().getString(R.string.c);
        errorText = getResources().getString(R.string.f);
    }

    private void onTextClicked(View v) {
        // Only showEmpty makes the text clickable. The other states clear it, so a tap in those
        // states never reaches onRetry.
        if (!v.isClickable()) {
            return;
        }
        if (null != listener) {
            listener.onRetry();
        }
    }

    /**
     * INVISIBLE keeps the space of both views in the layout. The layout's other children are left
     * as they are.
     */
    public void showContent() {
        loadingIcon.setVisibility(INVISIBLE);
        statusText.setVisibility(INVISIBLE);
        statusText.setClickable(false);
    }

    public void showEmpty(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            text = emptyText;
        }
        loadingIcon.setVisibility(INVISIBLE);
        statusText.setVisibility(VISIBLE);
        // Clears the top icon that showError may have attached.
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        statusText.setText(text);
        statusText.setClickable(true);
    }

    public void showDefaultLoading() {
        showLoading(getContext().getString(R.string.e));
    }

    public void showLoading(String text) {
        loadingIcon.setVisibility(VISIBLE);
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // With null or empty text, only the spinner is visible.
        if (TextUtils.isEmpty(text)) {
            statusText.setVisibility(INVISIBLE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText(text);
        }
        statusText.setClickable(false);
    }

    public void showError(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            text = errorText;
        }
        loadingIcon.setVisibility(INVISIBLE);
        statusText.setVisibility(VISIBLE);
        // The error state attaches a top icon; the empty and loading states clear it again.
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i, 0, 0);
        statusText.setText(text);
        // Enables link taps in the error text. Nothing else resets it, so it stays on statusText
        // after a later state change.
        statusText.setMovementMethod(LinkMovementFactory.create());
        statusText.setClickable(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loadingIcon = findViewById(R.id.r);
        statusText = findViewById(R.id.s);
        // setOnClickListener also makes the text clickable, so until a show method runs, a tap
        // still calls onRetry.
        statusText.setOnClickListener(v -> onTextClicked(v));
    }

    //用户赋值callback，实现对应的loading逻辑
    public void setOnLoadingLayoutListener(OnLoadingLayoutListener listener) {
        this.listener = listener;
    }
}
