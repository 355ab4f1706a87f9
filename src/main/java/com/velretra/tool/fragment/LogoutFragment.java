/*
 * Settings page shown to a logged-in user. It displays the phone from UserManager.getDisplayPhone.
 * A logout row opens a confirm dialog whose sure button calls UserManager.logout and closes the
 * page, and another row queues an AccountDialog. startSettings launches this page only while
 * UserManager reports a login.
 */
package com.velretra.tool.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.ui.dialog.ConfirmDialog;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.core.base.launcher.ActivityLauncher;
import app.core.tool.dialog.AccountDialog;

public class LogoutFragment extends TitleFragment {

    @Override
    public String getPageName() {
        return "LogoutFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.V0;
    }

    /**
     * Nothing changes when the dialog opens; logout happens only in the sure listener.
     */
    private void onLogoutClick(View view) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageTextById(R.string.D4);
        dialog.setSureListener(view1 -> onLogoutConfirmed(view1));
        DialogManager.getInstance().addDialog(activity, dialog);
    }

    private void onLogoutConfirmed(View view) {
        UserManager.getInstance().logout();
        // The page is finished after logout so it does not stay open showing the former account.
        finish();
    }

    private void onCancelAccountClick(View view) {
        DialogManager.getInstance().addDialog(activity, new AccountDialog(activity));
    }

    public static void startSettings(Context context) {
        // With no login this returns silently and launches nothing.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        Intent intent = new Intent();
        // The intent targets BaseActivity with a title flag and title text, while ActivityLauncher
        // receives this fragment class to host.
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("has_title", true);
        intent.putExtra("f_title", "设置");
        ActivityLauncher.startActivity(context, LogoutFragment.class, intent);
    }

    @Override
    public void initView(LayoutInflater inflater, View container) {
        super.initView(inflater, container);
        TextView phoneView = container.findViewById(R.id.X6);
        phoneView.setText(UserManager.getInstance().getDisplayPhone());
        container.findViewById(R.id.W6).setOnClickListener(view -> onLogoutClick(view));
        container.findViewById(R.id.Y6).setOnClickListener(view -> onCancelAccountClick(view));
    }
}
