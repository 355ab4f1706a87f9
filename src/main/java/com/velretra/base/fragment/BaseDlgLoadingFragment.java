package com.velretra.base.fragment;

import app.base.presenter.TitlePresenter;

/**
 * A TitleFragment, named for the loading dialog it shows while it works.
 */
public class BaseDlgLoadingFragment<P extends TitlePresenter> extends TitleFragment<P> {
}
