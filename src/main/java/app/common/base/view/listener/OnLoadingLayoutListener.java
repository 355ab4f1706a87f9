package app.common.base.view.listener;

public interface OnLoadingLayoutListener {
    void onRetry();
}
