/*
 * Lets the user pick a capture resolution level and a quality value; the levels are three presets
 * plus an optional device-maximum row. Each pick goes to the presenter and is mirrored in
 * selected-state markers. The presenter reports the loaded setting through onSettingLoaded, which
 * sets the markers, shows or hides the maximum row and fills the preset labels. Leaving by back or
 * by the toolbar icon calls finishWithResult, which sends the result to the caller that used
 * start.
 */
package com.velretra.tool.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.common.util.ActivityUtils;
import app.core.tool.bean.WaterMarkSetting;
import app.core.tool.bean.PreviewSize;
import app.photo.export.ExportSettingsPresenter;
import app.core.base.launcher.ActivityLauncher;
import app.core.tool.contract.setting.ResolutionCallback;

// 拍摄分辨率设置
public class CameraResolutionFragment extends TitleFragment<ExportSettingsPresenter>
        implements ResolutionCallback {

    /**
     * Resolution labels for the low, medium and high presets, filled in onSettingLoaded.
     */
    private TextView sizeText1;
    private TextView sizeText2;
    private TextView sizeText3;
    private View maxSizeGroup;
    private View maxSizeContainer;
    private TextView maxSizeName;
    private TextView maxSizeText;
    /**
     * Selection markers for the four size levels: level N in the setting maps to sizeOptionN, and
     * level 4 is the device-maximum row.
     */
    private View sizeOption1;
    private View sizeOption2;
    private View sizeOption3;
    private View sizeOption4;
    /**
     * Quality markers: A stands for quality value 2, B for value 0.
     */
    private View rateOptionA;
    private View rateOptionB;

    /**
     * Each size handler stores its level through the presenter, then marks only its own option and
     * clears the other three. The click targets are separate views from these markers.
     */
    private void onSizeOneClick(View sender) {
        presenter.setResolution(1);
        selectOnly(sizeOption1, sizeOption2, sizeOption3, sizeOption4);
    }

    private void onSizeTwoClick(View sender) {
        presenter.setResolution(2);
        selectOnly(sizeOption2, sizeOption1, sizeOption3, sizeOption4);
    }

    private void onSizeThreeClick(View sender) {
        presenter.setResolution(3);
        selectOnly(sizeOption3, sizeOption1, sizeOption2, sizeOption4);
    }

    private void onSizeFourClick(View sender) {
        presenter.setResolution(4);
        selectOnly(sizeOption4, sizeOption3, sizeOption1, sizeOption2);
    }

    /**
     * Quality 2 marks A and clears B; onRateBClick does the reverse with quality 0.
     */
    private void onRateAClick(View sender) {
        presenter.setQuality(2);
        selectOnly(rateOptionA, rateOptionB);
    }

    private void onRateBClick(View sender) {
        presenter.setQuality(0);
        selectOnly(rateOptionB, rateOptionA);
    }

    @Override
    public String getFragmentName() {
        return "CameraResolutionFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.M0;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.L3;
    }

    @Override
    public CharSequence getTitleText() {
        return BaseApplication.instance.getString(R.string.s3);
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        sizeText1 = (TextView) rootView.findViewById(R.id.v8);
        sizeText2 = (TextView) rootView.findViewById(R.id.E8);
        sizeText3 = (TextView) rootView.findViewById(R.id.s8);
        sizeOption1 = rootView.findViewById(R.id.w8);
        sizeOption2 = rootView.findViewById(R.id.F8);
        sizeOption3 = rootView.findViewById(R.id.t8);
        sizeOption4 = rootView.findViewById(R.id.B8);
        rootView.findViewById(R.id.H8).setOnClickListener(this::onSizeOneClick);
        rootView.findViewById(R.id.D8).setOnClickListener(this::onSizeTwoClick);
        rootView.findViewById(R.id.r8).setOnClickListener(this::onSizeThreeClick);
        // The whole maximum-size row is clickable and selects level 4; onSettingLoaded hides it
        // when no maximum size is known.
        maxSizeContainer = rootView.findViewById(R.id.y8);
        maxSizeName = (TextView) rootView.findViewById(R.id.C8);
        maxSizeText = (TextView) rootView.findViewById(R.id.z8);
        maxSizeGroup = rootView.findViewById(R.id.A8);
        maxSizeContainer.setOnClickListener(this::onSizeFourClick);
        rateOptionA = rootView.findViewById(R.id.L8);
        rateOptionB = rootView.findViewById(R.id.J8);
        rootView.findViewById(R.id.K8).setOnClickListener(this::onRateAClick);
        rootView.findViewById(R.id.I8).setOnClickListener(this::onRateBClick);
        TextView sizeHint = (TextView) rootView.findViewById(R.id.M8);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(activity.getString(R.string.w3));
        // a and b bracket only the second string, so the color span and the 11dp size span below
        // style it alone. With a 10-character first string and a 6-character second, the spans
        // cover offsets 10 to 16.
        int a = builder.length();
        builder.append(activity.getString(R.string.v3));
        int b = builder.length();

        ActivityUtils.setSpan(builder,
                new ForegroundColorSpan(BaseApplication.instance.getResources().getColor(R.color.u1)),
                a, b);
        ActivityUtils.setSpan(builder,
                new AbsoluteSizeSpan(11, true),
                a, b);
        sizeHint.setText(builder);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
        super.onNavigationClick();
    }

    @Override
    public boolean onBackPressed() {
        // Hands the chosen settings back through the presenter, then returns false, leaving the
        // back event unconsumed here.
        presenter.finishWithResult();
        return false;
    }

    @Override
    public void onSettingLoaded(WaterMarkSetting setting, PreviewSize maxSize) {
        rateOptionA.setSelected(setting.quality == 2);
        rateOptionB.setSelected(setting.quality == 0);
        if (maxSize == null) {
            maxSizeContainer.setVisibility(View.GONE);
            maxSizeGroup.setVisibility(View.GONE);
        } else {
            maxSizeGroup.setVisibility(View.VISIBLE);
            maxSizeContainer.setVisibility(View.VISIBLE);
            maxSizeName.setText(maxSize.name);
            String resText = String.format("分辨率：%dx%d", maxSize.width, maxSize.height);
            maxSizeText.setText(resText);
        }
        updateSizeSelection(setting);
        // Preset heights depend on setting.sizeType, so all three labels are recomputed each time
        // the setting loads.
        showResolution(sizeText1, presenter.getLowPreset(), setting.sizeType);
        showResolution(sizeText2, presenter.getMediumPreset(), setting.sizeType);
        showResolution(sizeText3, presenter.getHighPreset(), setting.sizeType);
    }

    private void updateSizeSelection(WaterMarkSetting setting) {
        // Without a stored resolution, the markers keep their current state. With one, only the
        // option matching its level is selected, and a level outside 1 to 4 clears all four.
        if (setting.resolution == null) return;
        sizeOption4.setSelected(setting.resolution.level == 4);
        sizeOption3.setSelected(setting.resolution.level == 3);
        sizeOption2.setSelected(setting.resolution.level == 2);
        sizeOption1.setSelected(setting.resolution.level == 1);
    }

    /**
     * Selects yes and deselects each non-null view in others; the null checks tolerate views that
     * were not found.
     */
    private void selectOnly(View yes, View... others) {
        yes.setSelected(true);
        if (others == null) return;
        for (View v : others) {
            if (v == null) continue;
            v.setSelected(false);
        }
    }

    private static final String KEY_DATA = "data";
    /**
     * maxData is the maximum-size string that CameraSettingFragment received, forwarded unchanged
     * under "data"; the result returns to the caller under requestCode.
     */
    public static void start(Activity context, String maxData, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("has_title", true);
        intent.putExtra(KEY_DATA, maxData);
        ActivityLauncher.startActivityForResult(context, CameraResolutionFragment.class, intent, requestCode);
    }

    private void showResolution(TextView sizeText, PreviewSize size, int format) {
        // Width is fixed per preset, while height comes from heightFor with the size type, so one
        // preset can show different heights for different size types.
        String resText = String.format("分辨率：%dx%d", size.width, size.heightFor(format));
        sizeText.setText(resText);
    }
}
