/*
 * Shows a captured photo in an editable view with a watermark overlay and a logo, and offers
 * notes, marking tools, colour filters, watermark templates and a location picker before the photo
 * is saved, shared or exported. initView binds the views and click handlers, and initData posts
 * the layout work so that it runs only after the views have been measured. setupPhotoLayout sizes
 * the photo container from the stored size type and then sets up the edit view, which posts a
 * second pass that lifts the watermark and logo above the photo's bottom gap. All three output
 * buttons go through share, which hands the edited bitmap and the snapshots of the watermark and
 * logo to AppSettings.sharePhoto. Back presses and the help button open an exit confirmation that
 * is passed to the presenter.
 */
package com.velretra.tool.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.fragment.address.AddressFragment;
import com.velretra.tool.fragment.edit.PhotoEditAddNoteFragment;
import com.velretra.tool.fragment.edit.PhotoEditMarkSettingFragment;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.velretra.tool.widget.watermark.YishanWatermarkLogoView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.ui.dialog.ConfirmDialog;
import app.core.base.launcher.ActivityLauncher;
import app.base.listener.ClickListener;
import app.common.util.DialogManager;
import app.bitmap.BitmapPool;
import app.watermark.view.WatermarkPickerView;
import app.collage.AppSettings;
import app.collage.FilterPresets;
import lib.app.tool.model.watermark.ShareRequest;
import app.watermark.model.WatermarkTemplate;
import app.video.watermark.PhotoConfirmPresenter;
import app.image.watermark.DensityUtils;
import app.image.watermark.ToastHelper;
import app.permission.request.PermissionChecker;

public class PhotoConfirmFragment extends TitleFragment<PhotoConfirmPresenter> implements WatermarkPickerView {
    private View bottomPanel;
    private FrameLayout photoContainer;
    private YishanPhotoEditView photoEditView;
    private YishanWatermarkLogoView logoView;
    private YishanWatermarkView watermarkView;
    private View saveButton;
    private View topBar;
    private TextView helpButton;
    private TextView templateButton;
    private TextView addNoteButton;
    private TextView markSettingButton;
    private TextView filterButton;
    private TextView exportButton;
    private TextView shareButton;

    @Override
    public int getLayoutId() {
        return R.layout.X0;
    }

    @Override
    public String getPageName() {
        return "PhotoConfirmFragment";
    }

    @Override
    public void initData() {
        super.initData();
        // The logo flag is read once here, so later changes to the setting are not reflected until
        // the page is built again.
        logoView.setLogo(AppSettings.getInstance().isLogoEnabled());
        // Posting defers the layout until after the first measure pass, because
        // layoutPhotoContainer reads topBar.getHeight(), which is still zero at this point.
        photoContainer.post(this::setupPhotoLayout);
        watermarkView.post(this::applyWatermarkTemplate);
    }

    @Override
    public void initView(LayoutInflater inflater, View parent) {
        super.initView(inflater, parent);
        photoEditView = parent.findViewById(R.id.l7);
        logoView = parent.findViewById(R.id.n7);
        photoContainer = parent.findViewById(R.id.o7);
        topBar = parent.findViewById(R.id.r7);
        bottomPanel = parent.findViewById(R.id.i7);
        saveButton = parent.findViewById(R.id.p7);
        saveButton.setOnClickListener(this::onSaveClick);
        // The location button has three outcomes: with permission and a known location it opens
        // the address page; with permission but no location yet it starts locating and shows a
        // toast; without permission it asks for it.
        parent.findViewById(R.id.m7).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                boolean granted = PermissionChecker.isGranted(getContextActivity(PhotoConfirmFragment.this), Manifest.permission.ACCESS_FINE_LOCATION);
                if (granted && AppSettings.getInstance().getLocation(false) != null) {
                    AddressFragment.start(getAddressActivity(PhotoConfirmFragment.this));
                    return;
                }
                if (granted) {
                    AppSettings.getInstance().startLocation();
                    ToastHelper.getInstance().show(getToastActivity(PhotoConfirmFragment.this), getResourceActivity(PhotoConfirmFragment.this).getString(R.string.m4));
                    return;
                }
                requestLocation(PhotoConfirmFragment.this);
            }
        });
        watermarkView = parent.findViewById(R.id.t7);
        watermarkView.setCacheTemplateId(true);
        watermarkView.setDisableMove(true);
        // Tapping the watermark opens the watermark editor, since the two settings above keep it
        // from being dragged.
        watermarkView.setOnWatermarkTapListener(this::openWatermarkEditor);

        templateButton = parent.findViewById(R.id.s7);
        templateButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                getWatermarkView(PhotoConfirmFragment.this).showTemplatePicker(PhotoConfirmFragment.this);
            }
        });
        helpButton = parent.findViewById(R.id.j7);
        helpButton.setOnClickListener(this::onHelpClick);
        addNoteButton = parent.findViewById(R.id.h7);
        markSettingButton = parent.findViewById(R.id.g7);
        filterButton = parent.findViewById(R.id.k7);
        exportButton = parent.findViewById(R.id.q7);
        shareButton = parent.findViewById(R.id.u7);

        filterButton.setOnClickListener(this::onFilterClick);
        markSettingButton.setOnClickListener(this::onMarkClick);
        addNoteButton.setOnClickListener(this::onNoteClick);
        shareButton.setOnClickListener(this::onShareClick);
        exportButton.setOnClickListener(this::onExportClick);
    }

    // Static accessors used by the anonymous click listeners.
    public static void requestLocation(PhotoConfirmFragment fragment) {
        fragment.requestLocationPermission();
    }

    public static Activity getContextActivity(PhotoConfirmFragment fragment) {
        return fragment.activity;
    }

    public static Activity getAddressActivity(PhotoConfirmFragment fragment) {
        return fragment.activity;
    }

    public static Activity getToastActivity(PhotoConfirmFragment fragment) {
        return fragment.activity;
    }

    public static Activity getResourceActivity(PhotoConfirmFragment fragment) {
        return fragment.activity;
    }

    public static YishanWatermarkView getWatermarkView(PhotoConfirmFragment fragment) {
        return fragment.watermarkView;
    }

    /**
     * Sizing must come before initEditView so that the edit view is set up inside a container that
     * already has its final height.
     */
    private void setupPhotoLayout() {
        layoutPhotoContainer(AppSettings.getInstance().getSizeType());
        initEditView();
    }

    private void applyWatermarkTemplate() {
        WatermarkTemplate template = AppSettings.getInstance().getWatermarkTemplate();
        // A missing template leaves the watermark view unchanged; otherwise the capture template
        // and capture settings are applied before the template itself.
        if (template != null) {
            watermarkView.setTemplate(AppSettings.getInstance().getCaptureTemplate());
            watermarkView.setWatermarkNewBean(AppSettings.getInstance().getCaptureSettings());
            watermarkView.setWatermark(template);
        }
    }

    /**
     * The save, share and export buttons differ only in the mode passed to share (0, 1 and 2),
     * which sharePhoto interprets.
     */
    private void onSaveClick(View v) {
        share(0);
    }

    /**
     * The help button does not open help; it shows the same exit confirmation as the back key.
     */
    private void onHelpClick(View v) {
        onBackPressed();
    }

    private void onFilterClick(View v) {
        showFilterDialog();
    }

    private void onMarkClick(View v) {
        showMarkSettings();
    }

    private void onNoteClick(View v) {
        addNote();
    }

    private void onShareClick(View v) {
        share(1);
    }

    private void onExportClick(View v) {
        share(2);
    }

    private void onConfirmDialogClick(View v) {
        presenter.onExitConfirmed();
    }

    /**
     * If the user grants the permission, the callback starts location updates; the denial callback
     * is null, so a refusal does nothing further here.
     */
    private void requestLocationPermission() {
        PermissionFragment.requestSingleWithNotice(activity, Manifest.permission.ACCESS_FINE_LOCATION, true, activity.getString(R.string.l4), activity.getString(R.string.k4), () -> AppSettings.getInstance().startLocation(), null);
    }

    /**
     * The watermark content view and the logo are turned into bitmaps at the moment of the tap, so
     * they capture whatever is currently drawn. finishPage is passed as the completion callback
     * and closes the page after sharePhoto calls it.
     */
    private void share(final int mode) {
        ShareRequest request = AppSettings.getInstance().createShareRequest(watermarkView, logoView.getSecurityCode());
        AppSettings.getInstance().sharePhoto(activity, photoEditView.getEditedBitmap(), BitmapPool.fromView(watermarkView.getContentView()), BitmapPool.fromView(logoView), request, mode, this::finishPage, null);
    }

    private void finishPage() {
        finish();
    }

    // Modes: 0 = 3:4, 1 = 9:16, 2 = square, 3 = full screen.
    private void layoutPhotoContainer(int mode) {
        // Example for mode 0 on a 1080 by 2340 screen with a 144 px top bar at density 3: the
        // bottom area is 714 px, avail is 2340 - 144 - 714 = 1482, h43 is 1440, so the height
        // becomes 1440, the full 3:4 height.
        int topHeight = topBar.getHeight();
        int width = DensityUtils.getScreenWidth(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoContainer.getLayoutParams();
        if (mode == 0) {
            int bottomHeight = DensityUtils.dp2px(activity, 238);
            int avail = DensityUtils.getScreenHeight(activity) - topHeight - bottomHeight;
            int h43 = width * 4 / 3;
            // The 3:4 height is cut down to the free space when the screen is too short, so the
            // photo never runs under the top bar or the bottom panel.
            params.height = avail >= h43 ? h43 : avail;
            params.topMargin = topHeight;
            params.bottomMargin = bottomHeight;
            params.gravity = Gravity.BOTTOM;
        } else if (mode == 1) {
            // Example: a width of 1080 gives 1920 px for 9:16. That height is not capped, so on
            // short screens the container can pass the top edge.
            params.height = width * 16 / 9;
            params.bottomMargin = DensityUtils.dp2px(activity, 50);
            params.topMargin = 0;
            params.gravity = Gravity.BOTTOM;
        } else if (mode == 2) {
            params.height = width;
            params.topMargin = 0;
            params.bottomMargin = DensityUtils.dp2px(activity, 238);
            params.gravity = Gravity.BOTTOM;
        } else if (mode == 3) {
            params.height = DensityUtils.getScreenHeight(activity);
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.gravity = Gravity.CENTER;
        }
        photoContainer.setLayoutParams(params);
        updateBottomBar(mode);
    }

    private void updateBottomBar(int mode) {
        Context app = BaseApplication.appContext;
        if (mode == 3) {
            bottomPanel.setBackgroundColor(app.getResources().getColor(R.color.c0));
        } else {
            // Modes 1 and 3 get the c0 background and every other mode gets D0; the mode 3 branch
            // above gives the same result as this line would for mode 3.
            bottomPanel.setBackgroundColor(app.getResources().getColor(mode == 1 ? R.color.c0 : R.color.D0));
        }
        ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
        if (mode == 1) {
            // The taller 9:16 layout gets a 268 dp bottom panel, and every other mode gets 238 dp.
            lp.height = DensityUtils.dp2px(app, 268.0f);
        } else {
            lp.height = DensityUtils.dp2px(app, 238.0f);
        }
        bottomPanel.setLayoutParams(lp);
        // The selected state is set on every label button together; it is on only for the 9:16 and
        // full-screen modes, whose photo reaches the lower part of the screen.
        setTextsSelected(mode == 1 || mode == 3);
    }

    private void setTextsSelected(boolean selected) {
        helpButton.setSelected(selected);
        templateButton.setSelected(selected);
        saveButton.setSelected(selected);
        shareButton.setSelected(selected);
        exportButton.setSelected(selected);
        markSettingButton.setSelected(selected);
        addNoteButton.setSelected(selected);
        filterButton.setSelected(selected);
    }

    private void initEditView() {
        photoEditView.setup(AppSettings.getInstance().getPhoto(), presenter.isFitCenter());
        // The bottom gap is read only after the edit view has laid out the new photo, so it is
        // posted rather than read here.
        photoEditView.post(this::layoutBottomGap);
    }

    private void addNote() {
        // The note dialog opens with empty text and the PLAIN style; the result arrives in
        // onNoteAdded.
        PhotoEditAddNoteFragment.showNoteDialog(getChildFragmentManager(), "", YishanPhotoEditView.TextStyle.PLAIN, this::onNoteAdded);
    }

    private void showFilterDialog() {
        // The names array is built from the map's key set and captured by the click lambda, so the
        // index the dialog returns always matches this same array.
        String[] filterNames = FilterPresets.FILTERS.keySet().toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle("选择滤镜")
                .setItems(filterNames, (dialog, which) -> applyFilter(filterNames, dialog, which))
                .show();
    }

    private void openWatermarkEditor() {
        AppSettings.getInstance().editWatermark(this, watermarkView);
    }


    private void showMarkSettings() {
        PhotoEditMarkSettingFragment.show(getChildFragmentManager(), this::applyToolColor);
    }

    private void layoutBottomGap() {
        int gap = photoEditView.getBottomGap();
        layoutBottomViews(gap);
    }

    /**
     * The watermark content is pinned to the bottom-left and the logo to the bottom-right, both
     * raised by the same margin. The casts assume both views sit inside a FrameLayout.
     */
    private void layoutBottomViews(int margin) {
        View contentView = watermarkView.getContentView();
        // The watermark content view can be null, for example before any template is set, so it is
        // skipped; the logo is moved anyway.
        if (contentView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.bottomMargin = margin;
            contentView.setLayoutParams(params);
        }

        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoParams.bottomMargin = margin;
        logoView.setLayoutParams(logoParams);
    }

    /**
     * The colour is set before the sticker is added, and the tool then switches to moving stickers
     * so the new note can be placed straight away.
     */
    private void onNoteAdded(YishanPhotoEditView.TextStyle type, String text, int color) {
        photoEditView.setColor(color);
        photoEditView.addSticker(text, type, false);
        photoEditView.setToolMode(YishanPhotoEditView.ToolMode.STICKER_MOVE);
    }

    private void applyFilter(String[] filterNames, DialogInterface dialog, int which) {
        String selected = filterNames[which];
        // The selected name comes from the map's own keys, so the lookup finds a matrix unless the
        // map changed while the dialog was open.
        ColorMatrix matrix = FilterPresets.FILTERS.get(selected);
        photoEditView.setFilter(matrix);
    }

    /**
     * Called with the tool and colour chosen in the mark settings; the colour is set first, then
     * the tool.
     */
    private void applyToolColor(YishanPhotoEditView.ToolMode tool, int color) {
        photoEditView.setColor(color);
        photoEditView.setToolMode(tool);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed by returning true; the page is only left through
        // presenter.onExitConfirmed after the user confirms.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(R.string.E6);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageTextById(R.string.D6);
        dialog.setSureListener(this::onConfirmDialogClick);
        DialogManager.getInstance().addDialog(activity, dialog);
        return true;
    }

    /**
     * The fragment is hosted in the generic BaseActivity without a title bar. fillMode travels as
     * the "data" extra, and the result comes back to the caller under requestCode.
     */
    public static void startPhotoConfirm(Activity activity, boolean fillMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseActivity.class);
        intent.putExtra("has_title", false);
        intent.putExtra("data", fillMode);
        ActivityLauncher.startActivityForResult(activity, PhotoConfirmFragment.class, intent, requestCode);
    }
}
