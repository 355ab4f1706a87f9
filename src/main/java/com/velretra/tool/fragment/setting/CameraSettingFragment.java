/*
 * Camera settings screen: four on/off switches saved straight into the shared WaterMarkSetting,
 * plus a resolution row and a storage-path row that each open their own screen. The maximum-size
 * JSON given to start travels through the intent into maxResolutionData and on to
 * CameraResolutionFragment. When that screen returns OK, the resolution label is redrawn from the
 * setting.
 */
package com.velretra.tool.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.WaterMarkSetting;
import app.core.tool.bean.PreviewSize;
import app.collage.CategoryManager;
import app.image.watermark.JsonUtils;

public class CameraSettingFragment extends TitleFragment {

    /**
     * Request code that matches the resolution screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_RESOLUTION = 1110;
    private WaterMarkSetting setting;
    private TextView resolutionText;
    /**
     * Maximum-size JSON from the launching intent, or an empty string when start got no size; it
     * is passed to CameraResolutionFragment as is.
     */
    private String maxResolutionData;

    /**
     * Each toggle handler flips the view's selected state, writes that state to its own field of
     * the shared setting and saves the whole setting at once. This keeps the switch and the stored
     * value equal.
     */
    private void onFirstToggleClick(View sender) {
        boolean selected = sender.isSelected();
        selected = !selected;
        sender.setSelected(selected);
        setting.firstToggle = selected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void onSecondToggleClick(View sender) {
        boolean selected = sender.isSelected();
        selected = !selected;
        sender.setSelected(selected);
        setting.secondToggle = selected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void onThirdToggleClick(View sender) {
        boolean selected = sender.isSelected();
        selected = !selected;
        sender.setSelected(selected);
        setting.thirdToggle = selected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void onFourthToggleClick(View sender) {
        boolean selected = sender.isSelected();
        selected = !selected;
        sender.setSelected(selected);
        setting.fourthToggle = selected;
        CategoryManager.getInstance().saveSetting(setting);
    }

    private void onResolutionClick(View sender) {
        CameraResolutionFragment.start(activity, maxResolutionData, REQUEST_CODE_RESOLUTION);
    }

    private void onCachePathClick(View sender) {
        CameraCachePathFragment.start(activity);
    }

    @Override
    public String getFragmentName() {
        return "CameraSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.N0;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.L3;
    }

    @Override
    public CharSequence getTitleText() {
        return BaseApplication.instance.getString(R.string.u3);
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = activity.getIntent();
        // Read in initData, so the value is ready before any click; getStringExtra gives null if
        // the intent lacks the extra.
        maxResolutionData = intent.getStringExtra("data");
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        setting = CategoryManager.getInstance().getSetting();
        final TextView iText = (TextView) rootView.findViewById(R.id.y5);
        // The registration string is put into the R.string.t3 template and the result is parsed as
        // HTML, so markup in the template renders as styled text.
        final String iString = "闽ICP备12345678号-1";
        String fullText = BaseApplication.instance.getString(R.string.t3, iString);
        Spanned html = Html.fromHtml(fullText);
        iText.setText(html);
        View button = rootView.findViewById(R.id.z5);
        // Each switch starts from its stored flag before its listener is set, so the first click
        // flips the saved value.
        button.setSelected(setting.firstToggle);
        button.setOnClickListener(this::onFirstToggleClick);
        button = rootView.findViewById(R.id.G5);
        button.setSelected(setting.secondToggle);
        button.setOnClickListener(this::onSecondToggleClick);
        button = rootView.findViewById(R.id.I5);
        button.setSelected(setting.thirdToggle);
        button.setOnClickListener(this::onThirdToggleClick);
        button = rootView.findViewById(R.id.E5);
        button.setSelected(setting.fourthToggle);
        button.setOnClickListener(this::onFourthToggleClick);
        View resolutionButton = rootView.findViewById(R.id.B5);
        resolutionButton.setOnClickListener(this::onResolutionClick);
        resolutionText = (TextView) rootView.findViewById(R.id.D5);
        View pathButton = rootView.findViewById(R.id.A5);
        pathButton.setOnClickListener(this::onCachePathClick);
        showResolutionText(setting.resolution);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == Activity.RESULT_OK) {
            // Re-reads setting.resolution from the object fetched in initView; the label changes
            // only if that object now holds a different preset.
            showResolutionText(setting.resolution);
        }
    }

    /**
     * A null maxSize is sent as an empty string rather than left out, so initData finds a "data"
     * value whenever the screen is opened through here. Otherwise the size is serialized to JSON.
     */
    public static void start(Activity context, PreviewSize maxSize) {
        final Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("has_title", true);
        String maxString = "";
        if (maxSize != null) {
            maxString = JsonUtils.getInstance().toJson(maxSize);
        }
        intent.putExtra("data", maxString);
        ActivityLauncher.startActivity(context, CameraSettingFragment.class, intent);
    }

    /**
     * Shows the preset's name, its width and its height for the current sizeType. A preset named
     * "High", 1920 wide, whose heightFor gives 1080 shows "High：1920x1080"; a null preset leaves
     * the label untouched.
     */
    private void showResolutionText(PreviewSize preset) {
        if (preset == null) return;
        int size = setting.sizeType;
        resolutionText.setText(String.format("%s：%dx%d", preset.name,
                preset.width, preset.heightFor(size)));
    }
}
