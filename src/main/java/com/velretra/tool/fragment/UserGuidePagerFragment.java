/*
 * Opens a two-tab guide screen whose pages are web views without titles. openCourse and
 * openFamiliar put the start tab under "index_main", 0 or 1, and launch through ActivityLauncher.
 * addPages adds the pages in that order, so each index selects its page.
 */
package com.velretra.tool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velretra.base.fragment.ViewPagerFragment;
import com.velretra.tool.R;

import app.core.base.launcher.ActivityLauncher;
import app.base.presenter.ViewPagerPresenter;

public class UserGuidePagerFragment extends ViewPagerFragment<ViewPagerPresenter> {

    /**
     * These indexes must match the order of the addFragment calls in addPages.
     */
    private static final int INDEX_COURSE = 0;
    private static final int INDEX_FAMILIAR = 1;

    public static void openFamiliar(final Context context) {
        startWithTab(context, INDEX_FAMILIAR);
    }

    public static void openCourse(final Context context) {
        startWithTab(context, INDEX_COURSE);
    }

    private static void startWithTab(final Context context, final int index) {
        Intent intent = new Intent();
        intent.putExtra("index_main", index);
        ActivityLauncher.startActivity(context, UserGuidePagerFragment.class, intent);
    }

    /**
     * Both pages get has_title false and a url argument. The course page is added first and the
     * familiar page second, matching INDEX_COURSE and INDEX_FAMILIAR.
     */
    @Override
    public void addPages() {
        WebViewFragment usingFragment = new WebViewFragment();
        Bundle usingArgs = new Bundle();
        usingArgs.putBoolean("has_title", false);
        usingArgs.putString("url", "https://resource.guide.example/app/html/faq/index.html#/course");
        usingFragment.setArguments(usingArgs);
        presenter.addFragment(usingFragment);

        WebViewFragment vipFragment = new WebViewFragment();
        Bundle vipArgs = new Bundle();
        vipArgs.putBoolean("has_title", false);
        vipArgs.putString("url", "https://resource.guide.example/app/html/faq/index.html#/familiar");
        vipFragment.setArguments(vipArgs);
        presenter.addFragment(vipFragment);
    }

    @Override
    public int getPagerLayoutId() {
        return R.layout.D;
    }

    @Override
    public int getTitlesArrayId() {
        return R.array.e;
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return "UserGuidePagerFragment";
    }

}
