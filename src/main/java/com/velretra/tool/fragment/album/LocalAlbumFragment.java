/*
 * Pages full screen through local photos and videos and runs toolbar actions on whichever item is
 * shown. The presenter delivers the list through onPhotosLoaded, which builds one preview page per
 * item (a video page for videos, a photo page otherwise) and moves to the given position. Each
 * action reads the shown index from the pager and gets the item from the presenter, so a null item
 * stops it. Check results for the shown item drive a badge whose tag holds the success flag;
 * tapping the badge opens a dialog that leads to login. Video pages are released when the fragment
 * stops.
 */
package com.velretra.tool.fragment.album;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.base.fragment.ViewPagerFragment;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.R;
import com.velretra.tool.app.album.select.AlbumSelectActivity;
import com.velretra.tool.app.edit.PhotoEditActivity;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.LoginFragment;
import com.velretra.tool.fragment.PermissionFragment;
import com.velretra.tool.fragment.video.VideoEditFragment;
import com.velretra.tool.fragment.video.VideoPreviewFragment;
import com.velretra.tool.model.album.LocalAlbumModel;

import app.ui.dialog.ConfirmDialog;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.bitmap.ActionHelper;
import app.bitmap.BitmapPool;
import app.core.base.launcher.ActivityLauncher;
import app.base.span.RoundBackgroundSpan;
import app.tool.manager.ShareManager;
import app.video.watermark.WatermarkPresenter;
import app.tool.presenter.album.LocalAlbumPresenter;
import app.image.watermark.DensityUtils;
import app.image.watermark.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are added only in onPhotosLoaded; initPages does nothing, so the pager stays empty until
 * the presenter reports.
 */
public class LocalAlbumFragment extends ViewPagerFragment<LocalAlbumPresenter> implements LocalAlbumModel {

    private View selectButton;
    /**
     * Check badge; its tag holds the Boolean that onMoreClick reads to choose the dialog text.
     */
    private ImageView previewImage;
    private View puzzleButton;
    private View saveButton;
    private View shareButton;
    private View cropButton;
    private View filterButton;
    private View editButton;
    private View videoEditButton;

    public static void start(final Context context) {
        Intent intent = new Intent();
        // The page is hosted in a generic activity with the title bar turned off, and the
        // fragment's own action layout is used instead.
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("has_title", false);
        ActivityLauncher.startActivity(context, LocalAlbumFragment.class, intent);
    }

    @Override
    public int getNavigationIcon() {
        return R.drawable.X3;
    }

    @Override
    public void initView(final LayoutInflater inflater, final View root) {
        super.initView(inflater, root);
        titleLayout = (ActionBasicLayout) root.findViewById(R.id.dx);
        // Zero start margin puts the title right beside the navigation icon.
        titleLayout.setTitleMarginStart(0);
        titleLayout.setTitleTextAppearance(getContext(), R.style.a);
        setupActionBar(titleLayout);
        previewImage = root.findViewById(R.id.P6);
        puzzleButton = root.findViewById(R.id.M6);
        selectButton = root.findViewById(R.id.I6);
        shareButton = root.findViewById(R.id.Q6);
        saveButton = root.findViewById(R.id.O6);
        filterButton = root.findViewById(R.id.H6);
        cropButton = root.findViewById(R.id.N6);
        videoEditButton = root.findViewById(R.id.L6);
        editButton = root.findViewById(R.id.K6);

        puzzleButton.setOnClickListener(view -> onPuzzleClick(view));
        selectButton.setOnClickListener(view -> onSelectClick(view));
        shareButton.setOnClickListener(view -> onShareClick(view));
        saveButton.setOnClickListener(view -> onSaveClick(view));
        filterButton.setOnClickListener(view -> onFilterClick(view));
        // The crop button opens the editor with type 2, the filter button with type 1; both go
        // through editPhoto.
        cropButton.setOnClickListener(view -> onEditPhotoClick(view));
        videoEditButton.setOnClickListener(view -> onVideoEditClick(view));
        editButton.setOnClickListener(view -> onEditClick(view));
        root.findViewById(R.id.J6).setOnClickListener(view -> onDeleteMenuClick(view));
        // Tapping the check badge opens the success or tip dialog in onMoreClick.
        previewImage.setOnClickListener(view -> onMoreClick(view));
    }

    @Override
    public String getPageName() {
        return "LocalAlbumFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.S0;
    }

    @Override
    public void onPhotosLoaded(List<PhotoBean> data, int position) {
        presenter.reset();
        int pageLimit = 0;
        // A null or empty list adds no pages and leaves the offscreen limit at 0.
        if (data != null && !data.isEmpty()) {
            pageLimit = data.size();
            for (PhotoBean photoBean : data) {
                // A null entry gets a photo page, since it cannot be a video.
                TitleFragment f = (photoBean != null && photoBean.isVideo()) ? new VideoPreviewFragment() : new PhotoPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", photoBean);
                f.setArguments(bundle);
                addPage(f);
            }
        }
        // Read before the adapter refresh so the comparison below uses the index shown before the
        // reload.
        int shown = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        // The offscreen limit is capped at 3: ten items give 3, two items give 2.
        viewPager.setOffscreenPageLimit(pageLimit >= 3 ? 3 : pageLimit);
        viewPager.setCurrentItem(position);
        // Setting the current item to the index already shown fires no onPageSelected, so that page
        // is refreshed by hand.
        if (position == shown) {
            presenter.onPositionChanged(position);
            updateOverlay(position);
        }
    }

    @Override
    public void onCheckReset(int position) {
        // Hides the badge and marks it failed, so the tag still holds a Boolean for onMoreClick
        // until a new result arrives.
        previewImage.setTag(Boolean.FALSE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Only hides the badge for videos; for photos the badge keeps whatever onCheckResult last set.
     */
    private void updateOverlay(int position) {
        PhotoBean photoBean = presenter.getPhoto(position);
        boolean isVideo = photoBean != null && photoBean.isVideo();
        if (isVideo) {
            previewImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the failure tip: a coloured header line, then each string-array entry on its own line
     * with a rounded background and an indent as wide as that background span.
     */
    private CharSequence buildTip() {
        Context context = BaseApplication.appContext;

        int radius = DensityUtils.dp2px(context, 6);
        int paddingStart = DensityUtils.dp2px(context, 3);
        int paddingEnd = DensityUtils.dp2px(context, 3);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String header = context.getString(R.string.a5);
        ssb.append(header).append("\n");
        // 颜色
        int start = ssb.length();
        // The colour span runs from 0 to the current length, so it covers the header and its
        // newline.
        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.W)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String[] array = context.getResources().getStringArray(R.array.b);
        for (String item : array) {
            // 背景色
            start = ssb.length();
            ssb.append(item).append("\n");
            int end = ssb.length();
            RoundBackgroundSpan roundBackgroundSpan = new RoundBackgroundSpan(radius, paddingStart, paddingEnd, activity.getResources().getColor(R.color.s1));
            ssb.setSpan(roundBackgroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 缩进
            int i = roundBackgroundSpan.getWidth();
            // The same width is used for the first line and the wrapped lines, so every line of an
            // entry lines up.
            ssb.setSpan(new LeadingMarginSpan.Standard(i, i), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Opens the photo editor with the given type for the shown item; a missing item does nothing
     * and a video shows a toast instead.
     */
    private void editPhoto(int showType) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean == null) {
            return;
        }
        if (photoBean.isVideo()) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.w7));
            return;
        }
        PhotoEditActivity.launchWithType(activity, photoBean, showType);
    }

    private void onPuzzleClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean != null && photoBean.isVideo()) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.u7));
            return;
        }
        // With a null item the puzzle editor still opens, with an empty list.
        ArrayList<PhotoBean> data = new ArrayList<>();
        if (photoBean != null) {
            data.add(photoBean);
        }
        PhotoEditPuzzleActivity.launch(activity, data);
    }

    private void onSelectClick(final View view) {
        // Without media permission, it asks for video and image read access and returns; after a
        // grant the user must tap again to open the picker.
        if (!WatermarkPresenter.hasMediaPermission()) {
            PermissionFragment.requestWithNotice(activity, activity.getString(R.string.r6), activity.getString(R.string.q6), true,
                    null, null, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
            return;
        }
        AlbumSelectActivity.launch(activity);
    }

    private void onLoginClick(final View view) {
        // Nothing happens for a user who is already logged in.
        if (!UserManager.getInstance().isLogin()) {
            LoginFragment.startLogin(activity);
        }
    }

    private void onMoreClick(final View view) {
        // A success shows a centred message; a failure shows the tip from buildTip. In both cases
        // the confirm button leads to onLoginClick.
        boolean isSuccess = (Boolean) view.getTag();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(isSuccess ? R.string.Z4 : R.string.b5);
        if (isSuccess) {
            confirmDialog.setMessageTextById(R.string.Y4);
            confirmDialog.setMessageGravity(Gravity.CENTER);
        } else {
            confirmDialog.setMessageText(buildTip());
        }
        confirmDialog.setCancelTextById(R.string.Y);
        confirmDialog.setSureTextById(R.string.W4);
        confirmDialog.setSureListener(view1 -> onLoginClick(view1));
        DialogManager.getInstance().addDialog(activity, confirmDialog);
    }

    private void onShareClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean == null || photoBean.uri == null) {
            return;
        }
        // Videos are shared by uri, while images are first turned into a bitmap through
        // BitmapPool.
        if (photoBean.isVideo()) {
            ActionHelper.shareVideo(activity, photoBean.uri);
        } else {
            ShareManager.getInstance().shareImage(BitmapPool.getBitmap(activity, photoBean.uri));
        }
    }

    private void onSaveClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean == null || photoBean.uri == null) {
            return;
        }
        // The video flag is passed on so the same call saves either kind of media.
        ActionHelper.save(activity, photoBean.uri, photoBean.isVideo());
    }

    private void onEditPhotoClick(final View view) {
        editPhoto(2);
    }

    private void onFilterClick(final View view) {
        editPhoto(1);
    }

    private void onVideoEditClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean == null || photoBean.uri == null) {
            return;
        }
        // Both branches pass type 3; only the target editor changes with the media kind.
        if (photoBean.isVideo()) {
            VideoEditFragment.launchWithType(activity, photoBean, 3);
        } else {
            PhotoEditActivity.launchWithType(activity, photoBean, 3);
        }
    }

    private void onEditClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        if (photoBean == null || photoBean.uri == null) {
            return;
        }
        if (photoBean.isVideo()) {
            VideoEditFragment.launch(activity, photoBean);
        } else {
            // Photos open the editor with type -1; videos open the plain video editor.
            PhotoEditActivity.launchWithType(activity, photoBean, -1);
        }
    }

    private void onDeleteClick(final View view) {
        int position = viewPager.getCurrentItem();
        // Runs only from the confirm button of the dialog in onDeleteMenuClick; it deletes
        // whichever item is shown when confirmed.
        presenter.delete(position);
    }

    private void onDeleteMenuClick(final View view) {
        int position = viewPager.getCurrentItem();
        PhotoBean photoBean = presenter.getPhoto(position);
        boolean isVideo = (photoBean != null && photoBean.isVideo());

        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        // The title depends on whether the item is a video; a missing item gets the photo title.
        confirmDialog.setTitle(isVideo ? R.string.V4 : R.string.V6);
        confirmDialog.setMessageTextById(R.string.U4);
        confirmDialog.setMessageGravity(Gravity.CENTER);
        confirmDialog.setSureListener(view1 -> onDeleteClick(view1));
        DialogManager.getInstance().addDialog(activity, confirmDialog);
    }

    @Override
    public void onCheckResult(int position, boolean isSuccess) {
        // Results for pages that are not shown are dropped, so the badge only ever reflects the
        // shown item.
        if (position == viewPager.getCurrentItem()) {
            PhotoBean photoBean = presenter.getPhoto(position);
            if (photoBean != null && photoBean.isVideo()) {
                previewImage.setVisibility(View.GONE);
                return;
            }
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setTag(isSuccess);
            // The flag picks the badge image and is also kept in the tag for onMoreClick.
            int resId = isSuccess ? R.drawable.c6 : R.drawable.d6;
            previewImage.setImageResource(resId);
        }
    }

    @Override
    public void initPages() {
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The presenter hears of the new position before the badge is updated for it.
        presenter.onPositionChanged(position);
        updateOverlay(position);
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseVideoPreviews();
    }

    private void pauseVideoPreviews() {
        // Child fragments can only be listed while attached; getChildFragmentManager throws
        // otherwise.
        if (!isAdded()) {
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Each video page is asked to release its player, so nothing keeps playing after the
        // screen stops.
        for (Fragment fragment : fragments) {
            if (fragment instanceof VideoPreviewFragment) {
                ((VideoPreviewFragment) fragment).releaseIfViewCreated();
            }
        }
    }
}
