package com.velretra.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.velretra.base.R;

import app.base.presenter.TitlePresenter;
import app.common.util.DialogManager;
import app.ui.dialog.LoadingDialog;
import app.ui.fragment.BasePresenterFragment;

/**
 * A fragment with a title bar: when its presenter has a title ("has_title"), the fragment's layout
 * is shown under the bar of layout_title, titled "f_title" or the fragment's own title text.
 * A fragment that brings its own bar hands it to setupActionBar.
 */
public class TitleFragment<P extends TitlePresenter> extends BasePresenterFragment<P> {

    public Toolbar actionBar;
    public Toolbar titleLayout;
    public Toolbar titleBar;
    /** The fragment's own view, under the title bar when there is one. */
    public View contentView;
    private boolean loadRequested;
    private LoadingDialog loadingDialog;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        contentView = super.createView(inflater, container);
        if (presenter.getLayoutId() == 0) {
            return contentView;
        }
        ViewGroup root = (ViewGroup) inflater.inflate(presenter.getLayoutId(), container, false);
        ((ViewGroup) root.findViewById(R.id.title_content)).addView(contentView);
        actionBar = root.findViewById(R.id.title_bar);
        setupActionBar(actionBar);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadRequested) {
            loadData();
        }
    }

    /** Loads the presenter's data afresh; asked before the fragment is created, it runs once it is. */
    public void loadData() {
        loadRequested = presenter == null;
        if (presenter != null) {
            presenter.startRefresh();
        }
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    /** Shows the loading dialog, with the message when one is given, unless the presenter has loading off. */
    public void showLoading(String message) {
        if (!presenter.hasLoading()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (message != null) {
            loadingDialog.setMessage(message);
        }
        DialogManager.getInstance().addDialog(activity, loadingDialog);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    public void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public void runOnUiThreadDelayed(Runnable task, long delay) {
        postDelayed(task, delay);
    }

    /** Gives the bar its title, navigation icon (back by default) and menu. */
    public void setupActionBar(Toolbar bar) {
        CharSequence title = getTitleText();
        if (TextUtils.isEmpty(title)) {
            title = getTitle();
        }
        bar.setTitle(TextUtils.isEmpty(title) ? presenter.getTitle() : title);
        int icon = getNavigationIconRes();
        if (icon != 0) {
            bar.setNavigationIcon(icon);
        }
        bar.setNavigationOnClickListener(v -> onNavigationClick());
        if (getMenuId() != 0) {
            bar.inflateMenu(getMenuId());
            bar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
    }

    public void setTitle(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setupTitleBar(Toolbar bar) {
        setupActionBar(bar);
    }

    public CharSequence getTitleText() {
        return null;
    }

    public CharSequence getTitle() {
        return null;
    }

    /** The first icon that the fragment names under any of its names. */
    public int getNavigationIconRes() {
        int[] icons = {getNavigationIcon(), getBackIcon(), getLeftIcon(), getTitleIcon()};
        for (int icon : icons) {
            if (icon != 0) {
                return icon;
            }
        }
        return 0;
    }

    public int getNavigationIcon() {
        return 0;
    }

    public int getBackIcon() {
        return 0;
    }

    public int getLeftIcon() {
        return 0;
    }

    public int getTitleIcon() {
        return 0;
    }

    public int getRightIcon() {
        return 0;
    }

    public int getMenuId() {
        return 0;
    }

    public int getTitleMode() {
        return 0;
    }

    public int getActionBarStyle() {
        return 0;
    }

    public int getPageType() {
        return 0;
    }

    public void onNavigationClick() {
        activity.onBackPressed();
    }

    public void close() {
        finish();
    }
}
