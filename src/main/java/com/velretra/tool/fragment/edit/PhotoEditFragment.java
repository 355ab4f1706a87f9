/*
 * Runs a photo editor screen: a base photo is shown in an edit view with watermark and logo
 * overlays, and the toolbar buttons drive undo/redo, text stickers, mosaic, colour filters, mark
 * settings and saving. initView looks up the views, attaches the listeners and starts an
 * asynchronous Glide load of the presenter's photo. When the bitmap arrives it becomes the base
 * image, the watermark view is placed over it, and on the first load only, the presenter's type
 * picks a follow-up action. The presenter supplies templates and payloads and performs the export.
 * CategoryManager's limit and used count decide whether saving is allowed and feed the quota
 * label, which is refreshed after the save result dialog appears.
 */
package com.velretra.tool.fragment.edit;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.LoginFragment;
import com.velretra.tool.widget.edit.MarkSettingLayout;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.velretra.tool.widget.watermark.YishanWatermarkLogoView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.base.listener.ClickListener;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.watermark.model.WatermarkBounds;
import app.core.tool.contract.edit.PhotoEditView;
import app.common.photo.dialog.SaveResultDialog;
import app.core.tool.dialog.QuotaDialog;
import app.collage.CategoryManager;
import app.collage.FilterPresets;
import app.photo.watermark.WatermarkTemplatePresenter;
import app.image.watermark.ExifWatermark;
import app.image.watermark.ToastHelper;
import app.watermark.render.PackEntry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoEditFragment extends TitleFragment<WatermarkTemplatePresenter> implements PhotoEditView {

    private YishanPhotoEditView editView;
    private YishanWatermarkView watermarkView;
    private YishanWatermarkLogoView watermarkLogoView;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * Its selected state mirrors whether mosaic mode is on; setToolMode reads and writes it to
     * decide between switching mosaic on and off.
     */
    private TextView mosaicButton;
    /**
     * The tool panel and the back and confirm buttons are hidden by showMarkSetting and made
     * visible again only by the mark setting layout's onCancel callback.
     */
    private View toolPanel;
    private MarkSettingLayout markSettingLayout;
    private View backButton;
    private View confirmButton;

    @Override
    public int getLayoutId() {
        return R.layout.Y0;
    }

    @Override
    public String getFragmentTag() {
        return "PhotoEditFragment";
    }

    @Override
    public int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(LayoutInflater inflater, View root) {
        super.initView(inflater, root);
        root.findViewById(R.id.K5).setOnClickListener(this::onBackClick);
        root.findViewById(R.id.bz);
        actionBar = root.findViewById(R.id.dx);
        actionBar.setTitleMarginStart(0);
        actionBar.setTitleTextAppearance(getContext(), R.style.a);
        setupActionBar(actionBar);
        backButton = root.findViewById(R.id.K5);
        confirmButton = root.findViewById(R.id.a8);
        editView = findView(R.id.az);
        watermarkView = findView(R.id.dz);
        watermarkLogoView = findView(R.id.cz);
        undoButton = findView(R.id.P7);
        redoButton = findView(R.id.O7);
        TextView refreshButton = findView(R.id.c8);
        TextView applyButton = findView(R.id.h8);
        TextView watermarkButton = findView(R.id.e8);
        TextView markButton = findView(R.id.d8);
        TextView textButton = findView(R.id.i8);
        mosaicButton = findView(R.id.g8);
        TextView filterButton = findView(R.id.f8);
        toolPanel = findView(R.id.b8);
        markSettingLayout = findView(R.id.B7);
        // A colour goes straight to the edit view, but a mode goes through setToolMode so the
        // mosaic button's selected state stays consistent with the active tool.
        markSettingLayout.setActionListener(new MarkSettingLayout.ActionListener() {
            @Override
            public void onColorChanged(int color) {
                editView.setColor(color);
            }

            @Override
            public void onModeChanged(YishanPhotoEditView.ToolMode mode) {
                setToolMode(mode);
            }

            @Override
            public void onCancel() {
                backButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                toolPanel.setVisibility(View.VISIBLE);
            }
        });
        // Undo and redo start disabled and are re-enabled only by the edit-action listener, which
        // re-reads canUndo and canRedo after every edit.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(this::onUndoClick);
        redoButton.setOnClickListener(this::onRedoClick);
        refreshButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                refreshWatermark();
            }
        });
        applyButton.setOnClickListener(this::onApplyClick);
        watermarkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                showWatermarkEditor();
            }
        });
        if (watermarkView != null) {
            watermarkView.setOnWatermarkTapListener(this::showWatermarkEditor);
        }
        markButton.setOnClickListener(this::onHideToolsClick);
        textButton.setOnClickListener(this::onTextClick);
        mosaicButton.setOnClickListener(this::onMosaicClick);
        filterButton.setOnClickListener(this::onFilterClick);
        // View.findViewById returns the view itself when its own id matches, so this listener
        // lands on confirmButton, which was looked up by the same id.
        confirmButton.findViewById(R.id.a8).setOnClickListener(this::onSaveClick);
        // When the edit view reports a sticker, the note dialog opens pre-filled with its text and
        // style, and the result updates that sticker in place instead of adding a new one as
        // addText does.
        editView.setOnStickerActionListener(new YishanPhotoEditView.StickerActionListener() {
            @Override
            public void onStickerAdded(YishanPhotoEditView.TextStyle mode, String text) {
                showAddNoteDialog(text, mode, new PhotoEditAddNoteFragment.NoteResultListener() {
                    @Override
                    public void setResult(YishanPhotoEditView.TextStyle mode, String text, int color) {
                        editView.setColor(color);
                        editView.updateSticker(text, mode);
                    }
                });
            }
        });
        editView.setOnEditActionListener(() -> {
            undoButton.setEnabled(editView.canUndo());
            redoButton.setEnabled(editView.canRedo());
        });
        // Passing true lets the first load run continueAfterLoad; later reloads from
        // onPayloadLoaded pass false so the startup action is not repeated.
        loadBaseBitmap(true);
        // Each render request from the watermark view ends in presenter.saveTemplate(false)
        // through refreshMark.
        watermarkView.setMarkRenderAction(() -> refreshMark());
        quotaText = root.findViewById(R.id.j8);
        // The label is shown only for limited users, but its text is filled in either way.
        quotaText.setVisibility(CategoryManager.getInstance().isLimited() ? View.VISIBLE : View.GONE);
        updateQuotaText();
        quotaText.setOnClickListener(o -> {
        });
        TextView markToastText = root.findViewById(R.id.A7);
        // Html.fromHtml turns the markup in the string resource into styled text.
        markToastText.setText(Html.fromHtml(activity.getResources().getString(R.string.z3)));
        markToastText.setOnClickListener(o -> {
        });
    }

    // Opens the action requested by the caller once the photo is shown.
    private void continueAfterLoad() {
        // Type 3 opens the filter list, 2 the watermark editor and 1 calls reloadPhoto; any other
        // value does nothing.
        int type = presenter.getType();
        if (type == 3) showFilterDialog();
        else if (type == 2) showWatermarkEditor();
        else if (type == 1) reloadPhoto();
    }

    @Override
    public void refreshWatermark() {
        // The watermark view shows the template picker itself and receives this fragment as its
        // host.
        watermarkView.showTemplatePicker(this);
    }

    @Override
    public void addText() {
        // Starts from empty text in PLAIN style; the result goes to onStickerAdded, which adds a
        // new sticker and switches to STICKER_MOVE.
        showAddNoteDialog("", YishanPhotoEditView.TextStyle.PLAIN, new PhotoEditAddNoteFragment.NoteResultListener() {
            @Override
            public void setResult(YishanPhotoEditView.TextStyle mode, String text, int color) {
                onStickerAdded(mode, text, color);
            }
        });
    }

    @Override
    public void toggleMosaic() {
        setToolMode(YishanPhotoEditView.ToolMode.MOSAIC);
    }

    @Override
    public void showWatermarkEditor() {
        // Without a login, only the login screen opens and the watermark view is left untouched.
        if (UserManager.getInstance().isLogin()) {
            // When the view opens the editor for the watermark it shows, the template is not
            // requested at all.
            if (watermarkView.openEditor(this)) return;
            // Once the presenter has a template, the callback hands the template, its logos and
            // its state to the watermark view.
            presenter.ensureTemplate((selectedTemplate, selectedLogos, state) -> watermarkView.addItems(this, selectedTemplate, selectedLogos, state));
        } else {
            LoginFragment.startLogin(activity);
        }
    }

    @Override
    public void onPayloadLoaded(ExifWatermark.ExifPayload data) {
        // A new payload reloads the base bitmap from the presenter's photo uri without repeating
        // the startup action, and both overlays are cleared so no stale watermark stays on the new
        // image.
        loadBaseBitmap(false);
        watermarkView.reset();
        watermarkLogoView.reset();
    }

    @Override
    public void onWatermarkNotEditable() {
        ToastHelper.getInstance().showWarning(activity, "此照片不可编辑水印");
    }

    @Override
    public void reloadPhoto() {
        // reloadPhoto passes true to saveTemplate, while refreshMark passes false for the same
        // call.
        presenter.saveTemplate(true);
    }

    @Override
    public void showMarkSetting() {
        toolPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        markSettingLayout.show();
    }

    @Override
    public void applyOriginalPhoto(boolean force) {
        // With no payload from the presenter, nothing changes; otherwise the payload's original
        // JPEG bytes replace the base image, and both overlays are reset.
        ExifWatermark.ExifPayload payload = presenter.getPhotoTemplate();
        if (payload != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(payload.originalJpeg, 0, payload.originalJpeg.length);
            editView.setBaseBitmap(bitmap);
            watermarkView.reset();
            watermarkLogoView.reset();
            // The info toast appears only for a forced restore.
            if (force) ToastHelper.getInstance().showInfo(activity, getString(R.string.x7));
        }
    }

    @Override
    public void showFilterDialog() {
        // The dialog rows follow the key set's iteration order, and the same array maps the
        // clicked row index back to its preset name.
        String[] names = FilterPresets.FILTERS.keySet().toArray(new String[0]);
        new AlertDialog.Builder(activity).setTitle("选择滤镜")
                .setItems(names, (d, which) -> applyFilter(names, d, which))
                .show();
    }

    private void applyFilter(String[] names, DialogInterface d, int which) {
        // which is the clicked row's index into names, so its key always exists in FILTERS.
        String name = names[which];
        ColorMatrix matrix = FilterPresets.FILTERS.get(name);
        editView.setFilter(matrix);
    }

    @Override
    public void showResultDialog(Uri uri) {
        SaveResultDialog dialog = new SaveResultDialog(activity, uri);
        dialog.show();
        // The label update is posted to run after the dialog is shown; by then saveImage has
        // already raised the used count.
        postAction(() -> updateQuotaText());
    }

    private TextView quotaText;

    private void updateQuotaText() {
        // The first value is the limit and the second is what remains: with a limit of 10 and 3
        // used, the text shows 10 and 7.
        quotaText.setText(String.format(activity.getResources().getString(R.string.c7), CategoryManager.getInstance().getConfig().limit, CategoryManager.getInstance().getConfig().limit - CategoryManager.getInstance().getUsedCount()));
    }


    // Selecting mosaic again while it is active switches the tool off.
    private void setToolMode(YishanPhotoEditView.ToolMode mode) {
        // All three must hold to switch off: mosaic requested, the view already in mosaic, and the
        // button selected. Tapping mosaic twice gives MOSAIC with the button selected, then NONE
        // with it cleared; choosing any other mode also clears the button.
        if (mode == YishanPhotoEditView.ToolMode.MOSAIC && editView.getToolMode() == YishanPhotoEditView.ToolMode.MOSAIC && mosaicButton.isSelected()) {
            mosaicButton.setSelected(false);
            mode = YishanPhotoEditView.ToolMode.NONE;
        } else {
            mosaicButton.setSelected(YishanPhotoEditView.ToolMode.MOSAIC == mode);
        }
        editView.setToolMode(mode);
    }


    private void loadBaseBitmap(boolean handleAction) {
        // Glide.with(this) ties the request to this fragment's lifecycle, and the callbacks arrive
        // on the main thread.
        Glide.with(this).asBitmap().load(presenter.getPhoto().uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                editView.setBaseBitmap(resource);
                // coverPhoto is queued on the view's message queue, so it runs after this callback
                // has handed over the new bitmap.
                editView.post(() -> editView.coverPhoto(watermarkView));
                if (handleAction) {
                    // Posted after coverPhoto on the same queue, so the overlay is placed before
                    // the follow-up action starts.
                    editView.post(() -> continueAfterLoad());
                }
            }
        });
    }

    private void showAddNoteDialog(String text, YishanPhotoEditView.TextStyle mode, PhotoEditAddNoteFragment.NoteResultListener listener) {
        // Using the child fragment manager ties the note dialog's lifetime to this fragment.
        PhotoEditAddNoteFragment.showNoteDialog(getChildFragmentManager(), text, mode, listener);
    }

    private void undo() {
        if (editView.canUndo()) {
            editView.undo();
        }
    }

    private void onBackClick(View o) {
        goBack();
    }

    private void onUndoClick(View o) {
        undo();
    }

    private void onRedoClick(View o) {
        redo();
    }

    private void onApplyClick(View o) {
        reloadPhoto();
    }

    private void onHideToolsClick(View o) {
        showMarkSetting();
    }

    private void onTextClick(View o) {
        addText();
    }

    private void onMosaicClick(View o) {
        toggleMosaic();
    }

    private void onFilterClick(View o) {
        showFilterDialog();
    }

    // Limited users who used up their quota get the quota dialog instead of saving.
    private void onSaveClick(View o) {
        // With a limit of 5 and 5 saves used, the quota dialog is queued and nothing is exported.
        if (CategoryManager.getInstance().isLimited() && CategoryManager.getInstance().getUsedCount() >= CategoryManager.getInstance().getConfig().limit) {
            DialogManager.getInstance().addDialog(activity, new QuotaDialog(activity));
            return;
        }
        saveImage();
    }

    private void saveImage() {
        // The security mark is prepared before its bottom-right bitmap is read for the export.
        watermarkLogoView.prepareSecurityMark();
        Bitmap logo = watermarkLogoView.getRightBottomSecurityMarkBitmap();
        WatermarkBounds positionBean = watermarkView.getPositionBean();
        WatermarkNewBean watermarkNewBean = watermarkView.getWatermarkNewBean();
        final PackEntry template = watermarkView.getTemplate();
        // The presenter's template is replaced only when the watermark view has one; otherwise it
        // keeps the one it already has.
        if (template != null) presenter.setTemplate(template);
        presenter.exportWithPosition(editView, watermarkView, logo, watermarkNewBean, positionBean);
        // The used count rises once per save request, right after exportWithPosition returns.
        CategoryManager.getInstance().addUsedCount();
    }

    private void redo() {
        if (editView.canRedo()) {
            editView.redo();
        }
    }

    private void refreshMark() {
        presenter.saveTemplate(false);
    }

    /**
     * After adding the new sticker, the tool switches to STICKER_MOVE so the sticker can be
     * positioned; setToolMode also clears the mosaic button.
     */
    private void onStickerAdded(YishanPhotoEditView.TextStyle noteMode, String text, int color) {
        editView.setColor(color);
        editView.addSticker(text, noteMode, false);
        setToolMode(YishanPhotoEditView.ToolMode.STICKER_MOVE);
    }
}
