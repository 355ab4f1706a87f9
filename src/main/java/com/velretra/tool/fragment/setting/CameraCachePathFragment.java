/*
 * Shows where captured photos are stored: the fixed default Camera folder under public DCIM, and
 * the folder currently set in the shared WaterMarkSetting. A button opens DcimPathSettingFragment
 * for a result. When that returns OK, the current-path label is rebuilt from the setting.
 */
package com.velretra.tool.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.WaterMarkSetting;
import app.collage.CategoryManager;

import java.io.File;

public class CameraCachePathFragment extends TitleFragment {

    /**
     * Request code that matches the folder picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_DCIM = 1100;

    private WaterMarkSetting setting;
    private TextView pathView;

    private void onChangePathClick(View sender) {
        DcimPathSettingFragment.startForResult(activity, setting.dcimFolder, REQUEST_CODE_DCIM);
    }

    @Override
    public String getFragmentName() {
        return "CameraCachePathFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.L0;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.L3;
    }

    @Override
    public CharSequence getTitleText() {
        return BaseApplication.instance.getString(R.string.p3);
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        setting = CategoryManager.getInstance().getSetting();
        pathView = (TextView) rootView.findViewById(R.id.v5);
        TextView bPath = (TextView) rootView.findViewById(R.id.w5);
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        // The reference path shown is the Camera folder under public DCIM, no matter what the
        // current setting holds.
        File defaultPath = new File(dcim, "Camera");
        bPath.setText(activity.getString(R.string.o3, defaultPath.getAbsolutePath()));
        // The current folder is resolved under public DCIM, so a dcimFolder of "Photos" displays
        // as the DCIM path followed by /Photos.
        File file = new File(dcim, setting.dcimFolder);
        pathView.setText(file.getAbsolutePath());
        rootView.findViewById(R.id.x5).setOnClickListener(this::onChangePathClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful pick, the path is re-read from the setting object fetched in initView,
        // so the label shows whatever that object holds now. A cancel leaves the label unchanged.
        if (requestCode == REQUEST_CODE_DCIM && resultCode == Activity.RESULT_OK) {
            File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
            File file = new File(dcim, setting.dcimFolder);
            pathView.setText(file.getAbsolutePath());
        }
    }

    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("has_title", true);
        ActivityLauncher.startActivity(context, CameraCachePathFragment.class, intent);
    }
}
