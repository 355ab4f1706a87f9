/*
 * Runs a permission request inside a translucent activity and reports the outcome through the
 * presenter. startPermissionActivity, reached directly or through the two request helpers, calls
 * sucRun at once when the list is null, empty or passes k0.l. Otherwise it launches this fragment
 * with the permissions, notice texts and settings flag in the intent, plus a callback attached
 * through ActivityLauncher. initData shows the notice in a SlidingBanner and posts the request.
 * The h_2 callbacks hide the banner and report success or failure, and onActivityResult rechecks
 * the permissions after a trip to settings.
 */
package com.velretra.tool.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.app.TranslucentActivity;
import com.velretra.tool.listener.SimpleOnRequestResultAction;

import app.base.presenter.TitlePresenter;
import app.core.base.launcher.ActivityLauncher;
import app.collage.CategoryManager;
import app.core.tool.presenter.PermissionPresenter;
import d.b.d.n.ui.SlidingBanner;
import d.h.a.h_2;
import d.h.a.k0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限请求
 */
public class PermissionFragment extends TitleFragment<PermissionPresenter> {
    /**
     * This code is passed to k0.A and matched in onActivityResult, so only that result is handled
     * there.
     */
    private static final int REQUEST_CODE = 1103;

    /**
     * The banner is created in initView and shown in initData, and both h_2 callbacks hide it.
     */
    private SlidingBanner popup;

    @Override
    public String getPageName() {
        return "PermissionFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.u5;
    }

    // The first denial is only counted; later denials may open the permission settings page
    private boolean requestPermissionsAgain(List<String> denied) {
        // Only the first denied permission's name is used as the counter key in CategoryManager.
        // With count 0 it stores 1 and returns false, so the caller reports failure. With count 1
        // and isGotoSetting true, k0.A is called and true is returned. With count 1 and
        // isGotoSetting false, it returns false. The count is never raised past 1 here.
        if (denied != null && !denied.isEmpty()) {
            int count = CategoryManager.getInstance().getInt(denied.get(0));
            if (count == 0) {
                CategoryManager.getInstance().putInt(denied.get(0), count + 1);
                return false;
            }
            if (presenter.isGotoSetting()) {
                k0.A(activity, denied, REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    private void startPermissionRequest() {
        // The request is built from presenter.getPermissions and an h_2 callback: a receives the
        // denied list and a never flag, and b receives the granted list and an allGranted flag.
        k0.c0(this).q(presenter.getPermissions()).t(new h_2() {
            @Override
            public void a(@NonNull List<String> denied, boolean never) {
                getPopup(PermissionFragment.this).hide();
                // If never is true and the retry returns true, nothing is reported here, leaving
                // the outcome to onActivityResult. Every other denial calls notifyFail.
                if (never && retryRequestPermissions(PermissionFragment.this, denied)) {
                } else {
                    ((PermissionPresenter) getPresenterOnDenied(PermissionFragment.this)).notifyFail();
                }
            }

            @Override
            public void b(@NonNull List<String> granted, boolean allGranted) {
                getPopup(PermissionFragment.this).hide();
                // Success is reported only when allGranted is true; a partial grant reports
                // nothing from b.
                if (allGranted) {
                    ((PermissionPresenter) getPresenterOnGranted(PermissionFragment.this)).notifySuccess();
                }
            }
        });
    }

    /**
     * The varargs are copied into an ArrayList, the type startPermissionActivity takes and puts in
     * the intent. The two helpers order their parameters differently, so callers must match each
     * signature.
     */
    public static void requestWithNotice(Context context, String noticeTitle, String noticeContent, boolean gotoSetting, Runnable sucRun, Runnable failRun, String... permission) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(permission));
        startPermissionActivity(context, list, gotoSetting, noticeTitle, noticeContent, sucRun, failRun);
    }

    public static void requestSingleWithNotice(Context context, String permission, boolean gotoSetting, String noticeTitle, String noticeContent, Runnable success, Runnable fail) {
        ArrayList<String> list = new ArrayList<>();
        list.add(permission);
        startPermissionActivity(context, list, gotoSetting, noticeTitle, noticeContent, success, fail);
    }

    public static void startPermissionActivity(Context context, ArrayList<String> permissions, boolean gotoSetting, String noticeTitle, String noticeContent, Runnable sucRun, Runnable failRun) {
        // A null or empty list skips the launch and falls through to sucRun.
        if (permissions != null && !permissions.isEmpty()) {
            if (!k0.l(context, permissions)) {
                SimpleOnRequestResultAction callback = new SimpleOnRequestResultAction() {
                    @Override
                    public void onRequestSuccess() {
                        if (sucRun != null) {
                            sucRun.run();
                        }
                    }

                    @Override
                    public void onRequestFail() {
                        if (failRun != null) {
                            failRun.run();
                        }
                    }
                };

                Intent intent = new Intent();
                intent.setClass(context, TranslucentActivity.class);
                intent.putExtra("has_title", false);
                // The intent keys carry the request data: data holds the permissions, name the
                // title, keyword the content and data_selected the gotoSetting flag. Readers must
                // use the same keys.
                intent.putExtra("data", permissions);
                intent.putExtra("name", noticeTitle);
                intent.putExtra("keyword", noticeContent);
                intent.putExtra("data_selected", gotoSetting);
                ActivityLauncher.attachAction(intent, callback);
                ActivityLauncher.startActivity(context, PermissionFragment.class, intent);
                return;
            }
        }

        // Reached when the list is null or empty, or when k0.l returns true. sucRun then runs
        // synchronously on the caller and failRun is never used.
        if (sucRun != null) {
            sucRun.run();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // After returning from settings, the whole presenter list is checked again with k0.l,
            // not only the permissions denied earlier.
            if (k0.l(activity, presenter.getPermissions())) {
                presenter.notifySuccess();
            } else {
                presenter.notifyFail();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        popup.showText(presenter.getNoticeTitle(), presenter.getNoticeContent());
        // The request is deferred with post rather than run inline, after the notice has been
        // shown.
        post(() -> startPermissionRequest());
    }

    @Override
    public void initView(LayoutInflater inflater, View container) {
        super.initView(inflater, container);
        // The banner content comes from layout G5, with a duration of 3000 ms.
        popup = new SlidingBanner(activity).inflateContent(R.layout.G5).setDuration(3000L);
    }

    /**
     * These static accessors are what the anonymous h_2 callback calls. Both presenter getters
     * return the same field.
     */
    public static TitlePresenter getPresenterOnDenied(PermissionFragment mPermissionFragment) {
        return mPermissionFragment.presenter;
    }

    public static TitlePresenter getPresenterOnGranted(PermissionFragment mPermissionFragment) {
        return mPermissionFragment.presenter;
    }

    public static boolean retryRequestPermissions(PermissionFragment mPermissionFragment, List denied) {
        return mPermissionFragment.requestPermissionsAgain(denied);
    }

    public static SlidingBanner getPopup(PermissionFragment mPermissionFragment) {
        return mPermissionFragment.popup;
    }
}
