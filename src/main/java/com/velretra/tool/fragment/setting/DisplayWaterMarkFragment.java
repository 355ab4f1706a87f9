/*
 * Lets the user switch three watermark display options: the watermark itself, the logo and the
 * time. Each option is backed by a view whose selected state mirrors it. initView loads the shared
 * WaterMarkSetting from CategoryManager, and it must run before any toggle, because the toggles
 * write into that field. Every tap flips the view, updates the matching field and saves the whole
 * setting at once. The logo and time options are gated behind the VIP check.
 */
package com.velretra.tool.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.App;
import com.velretra.tool.R;

import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.WaterMarkSetting;
import app.collage.CategoryManager;

public class DisplayWaterMarkFragment extends TitleFragment {

    /**
     * Loaded in initView and shared by all three toggles, which change it in place and save it
     * back.
     */
    private WaterMarkSetting setting;

    /**
     * Open to every user: flips the view and stores the new selected state directly as
     * showWatermark.
     */
    private void toggleWatermark(View view) {
        boolean isSelected = view.isSelected();
        isSelected = !isSelected;
        view.setSelected(isSelected);

        setting.showWatermark = isSelected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void toggleLogo(View view) {
        // Locked users are sent to the VIP centre, and the method returns before the view or the
        // setting changes, so the option keeps its stored value.
        if (CategoryManager.getInstance().isVipLocked()) {
            App.openVipCentre(activity);
            return;
        }

        boolean isSelected = view.isSelected();
        isSelected = !isSelected;
        view.setSelected(isSelected);

        // The view is shown selected when the logo is not hidden
        setting.hideLogo = !isSelected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void toggleTime(View view) {
        if (CategoryManager.getInstance().isVipLocked()) {
            App.openVipCentre(activity);
            return;
        }

        boolean isSelected = view.isSelected();
        isSelected = !isSelected;
        view.setSelected(isSelected);

        // Inverted like the logo flag, because selected means the time is shown, so selecting the
        // view stores hideTime as false.
        setting.hideTime = !isSelected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseActivity.class);
        intent.putExtra("has_title", true);

        ActivityLauncher.startActivity(activity, DisplayWaterMarkFragment.class, intent);
    }

    /**
     * Launches the same way as start, but the caller receives a result under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseActivity.class);
        intent.putExtra("has_title", true);

        ActivityLauncher.startActivityForResult(activity, DisplayWaterMarkFragment.class, intent, requestCode);
    }

    @Override
    public CharSequence getTitle() {
        return BaseApplication.instance.getString(R.string.N3);
    }

    @Override
    public void initView(LayoutInflater inflater, View contentView) {
        super.initView(inflater, contentView);
        setting = CategoryManager.getInstance().getSetting();

        TextView textView = (TextView) contentView.findViewById(R.id.T5);
        // The string resource is parsed as HTML so its markup renders as styled text.
        textView.setText(Html.fromHtml(BaseApplication.instance.getString(R.string.O3)));

        View view = contentView.findViewById(R.id.U5);
        view.setSelected(setting.showWatermark);
        view.setOnClickListener(this::toggleWatermark);

        view = contentView.findViewById(R.id.R5);
        // The view is selected when the hide flag is false, matching toggleLogo; e.g. hideLogo
        // true gives an unselected view, and one tap selects it and saves hideLogo false.
        view.setSelected(!setting.hideLogo);
        view.setOnClickListener(this::toggleLogo);

        view = contentView.findViewById(R.id.P5);
        view.setSelected(!setting.hideTime);
        view.setOnClickListener(this::toggleTime);
    }

    @Override
    public String getFragmentTag() {
        return "DisplayWaterMarkFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.P0;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.L3;
    }
}
