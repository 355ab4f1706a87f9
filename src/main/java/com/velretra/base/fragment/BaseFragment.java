/*
 * Base fragment that finds its presenter class by walking up the generic superclass chain, creates
 * it, and drives it through the fragment lifecycle. The presenter is wired in onCreate. The view
 * is built inside onCreateView, by createView and then the initView hooks, before onViewCreated
 * runs the presenter's onCreate, initData and onStart2. Resume, pause, destroy, activity results
 * and permission results are all passed to the presenter. The remaining helpers are thin aliases
 * over the handler, the root view and the host activity.
 */
package com.velretra.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import app.base.presenter.BasePresenter;
import app.common.mvp.IBaseModel;
import app.image.watermark.ToastHelper;
import app.image.watermark.ViewUtils;

/**
 * The app's base fragment. It creates its presenter (the class its subclass names, else the bound),
 * gives it the activity, the handler, itself as the model and its arguments, then builds the view:
 * getLayoutId, then the view hooks (initView, onBindView, onInitView, onViewCreated), then the
 * presenter's onCreate, initData and the presenter's onStart2. The presenter hears each resume, and
 * the first one as onLazyLoad.
 */
public class BaseFragment<P extends BasePresenter> extends Fragment implements IBaseModel {

    public FragmentActivity activity;
    public P presenter;
    public Handler handler = new Handler(Looper.getMainLooper());
    public View rootView;
    public LayoutInflater layoutInflater;
    /**
     * Set on the first onResume, so onLazyLoad fires once per fragment instance. It is not saved,
     * so a recreated fragment fires it again.
     */
    private boolean shown;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // newInstance needs an accessible no-argument constructor; a reflective failure
            // becomes IllegalStateException.
            presenter = (P) presenterClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        presenter.setActivity(activity);
        presenter.setHandler(handler);
        presenter.setModel(this);
        presenter.restoreState(getArguments() != null ? getArguments() : new Bundle());
        // onArguments gets the presenter's savedState field after restoreState has run, so these
        // two calls keep this order.
        presenter.onArguments(presenter.savedState);
    }

    private Class<?> presenterClass() {
        Class<?> bound = BasePresenter.class;
        // Walks from the runtime class up to BaseFragment, leaving BaseFragment out, so the
        // nearest declaration wins. A concrete presenter class argument is returned at once.
        // Otherwise the first type-variable bound that is a presenter subtype is kept. For
        // example, Foo extends RecycleFragment<MyPresenter, Item> returns MyPresenter at the first
        // step. A raw subclass of RecycleFragment instead falls to PagingPresenter, the bound of P
        // in RecycleFragment's superclass TitleFragment<P>.
        for (Class<?> each = getClass(); each != BaseFragment.class; each = each.getSuperclass()) {
            Type type = each.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                // A parameterized argument such as MyPresenter<X> is not a Class and does not
                // match here.
                if (arg instanceof Class && BasePresenter.class.isAssignableFrom((Class<?>) arg)) {
                    return (Class<?>) arg;
                }
                if (bound == BasePresenter.class && arg instanceof TypeVariable) {
                    Type upper = ((TypeVariable<?>) arg).getBounds()[0];
                    // A bound like Foo<Bar> is cut down to its raw class before the subtype test.
                    Type raw = upper instanceof ParameterizedType ? ((ParameterizedType) upper).getRawType() : upper;
                    if (raw instanceof Class && BasePresenter.class.isAssignableFrom((Class<?>) raw)) {
                        bound = (Class<?>) raw;
                    }
                }
            }
        }
        // BasePresenter when nothing in the chain names a presenter, as for a plain BaseFragment.
        return bound;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        // rootView is set before initView, so the hooks can already use findView.
        rootView = createView(inflater, container);
        initView(inflater, rootView);
        return rootView;
    }

    /** The fragment's view, from its layout. */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // getLayoutId gives 0 by default, so a subclass must override it or this method.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The no-argument hook runs before the presenter's onCreate; the presenter's onStart2 runs
        // last, after initData.
        onViewCreated();
        presenter.onCreate();
        initData();
        presenter.onStart2();
    }

    public int getLayoutId() {
        return 0;
    }

    public void initView(LayoutInflater inflater, View rootView) {
        // Overrides such as RecycleFragment's set up their views first and then call this, so
        // these hooks find them ready.
        onBindView(inflater, rootView);
        onInitView(inflater, rootView);
        onViewCreated(inflater, rootView);
    }

    public void onBindView(LayoutInflater inflater, View rootView) {
    }

    public void onInitView(LayoutInflater inflater, View rootView) {
    }

    public void onViewCreated(LayoutInflater inflater, View rootView) {
    }

    public void onViewCreated() {
    }

    public void initData() {
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getFragmentName() {
        return getPageName();
    }

    public String getFragmentTag() {
        return getPageName();
    }

    /** True to have the host activity's window full screen. */
    public boolean isFullScreen() {
        return false;
    }

    /** True when the fragment has handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void refresh() {
    }

    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    public <V extends View> V findView(int id) {
        // Works only once onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    public <V extends View> V find(int id) {
        return findView(id);
    }

    public void post(Runnable task) {
        // Posts on the main-thread handler whatever the view's state; runWhenVisible posts on
        // rootView instead.
        handler.post(task);
    }

    public void postAction(Runnable task) {
        post(task);
    }

    /** Runs the task once the fragment's view is attached and laid out. */
    public void runWhenVisible(Runnable task) {
        rootView.post(task);
    }

    public void postRunnable(Runnable task) {
        runWhenVisible(task);
    }

    public void hideKeyboard() {
        ViewUtils.hideInput(rootView);
    }

    public void finish() {
        // close, closePage, exit and goBack all end here and finish the whole host activity, not
        // just this fragment.
        activity.finish();
    }

    public void close() {
        finish();
    }

    public void closePage() {
        finish();
    }

    public void exit() {
        finish();
    }

    public void goBack() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter hears every resume, and this comes before the one-time onLazyLoad.
        presenter.onResume();
        if (!shown) {
            shown = true;
            presenter.onLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed before the presenter's own onDestroy.
        presenter.removeCallbacks();
        presenter.onDestroy();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showToast(String message) {
        ToastHelper.getInstance().show(activity, message);
    }

    @Override
    public void showMessage(int resId) {
        showToast(getString(resId));
    }

    public void showContent() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError() {
    }
}
