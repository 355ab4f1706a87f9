/*
 * Base for the album selection fragments. After the parent's initView, it looks up the action bar,
 * sets its title start margin to zero, applies title style a and passes the bar to setupActionBar.
 * Subclasses get layout H0 and back icon X3 unless they override them.
 */
package com.velretra.tool.fragment.album.select;

import android.view.LayoutInflater;
import android.view.View;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.R;

import app.base.presenter.TitlePresenter;

public abstract class BaseSelectFragment<Presenter extends TitlePresenter> extends TitleFragment<Presenter> {

    @Override
    public void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        actionBar = (ActionBasicLayout) view.findViewById(R.id.dx);
        actionBar.setTitleMarginStart(0);
        actionBar.setTitleTextAppearance(getContext(), R.style.a);
        setupActionBar(actionBar);
    }

    @Override
    public int getActionBarStyle() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.H0;
    }

    @Override
    public int getBackIcon() {
        return R.drawable.X3;
    }


}
