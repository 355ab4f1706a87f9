/*
 * Shows a collage's photos in a grid and a horizontal strip of templates; the chosen template sets
 * the grid's column count and whether the first cell spans the full row. The photo list lives in
 * the presenter and ends with a placeholder entry whose uri is Uri.EMPTY. The fragment inserts
 * picked photos before that placeholder, counts it when deciding whether to show the empty view,
 * and drops it before preview. Per-photo taps open a setting sheet whose callbacks call the
 * presenter, open the note input or start a replacement pick, and presenter callbacks such as
 * onPhotoChanged and onPhotoRemoved refresh the adapter and the empty state.
 */
package com.velretra.tool.fragment.edit.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.adapter.edit.PhotoEditPuzzlePhotoAdapter;
import com.velretra.tool.adapter.edit.PuzzleTemplateAdapter;
import com.velretra.tool.app.album.LocalPhotoPreviewActivity;
import com.velretra.tool.app.album.select.LocalPhotoSelectActivity;
import com.velretra.tool.app.album.select.PuzzlePhotoSelectActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.helper.PuzzleItemTouchHelper;
import com.velretra.tool.widget.itemdecoration.NormalHorizontalItemDecoration;

import app.base.presenter.TitlePresenter;
import app.ui.dialog.LoadingDialog;
import app.common.photo.dialog.SaveResultDialog;
import app.collage.CollageTemplate;
import app.photo.watermark.PuzzlePresenter;
import app.image.watermark.DensityUtils;
import app.common.photo.view.edit.PhotoEditPuzzleView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditPuzzleFragment extends TitleFragment<PuzzlePresenter> implements PhotoEditPuzzleView
{
    /**
     * Created by showLoading and dismissed by onSaveSuccess, so onSaveSuccess needs showLoading to
     * have run first.
     */
    private LoadingDialog loadingDialog;

    private View emptyView;
    private RecyclerView photoRecycler;
    private RecyclerView templateRecycler;
    private PhotoEditPuzzlePhotoAdapter photoAdapter;
    private PuzzleTemplateAdapter templateAdapter;

    /**
     * Kept so applyTemplate can remove the previous decoration before adding a new one.
     */
    private PhotoEditPuzzlePhotoAdapter.PuzzleGridItemDecoration itemDecoration;

    /**
     * Column count of the current template, at least 1 once applyTemplate has run; the span lookup
     * reads it to make full-width cells.
     */
    private int spanCount = 1;

    /**
     * Photo that the open replace pick is for; the picker itself always answers position 0.
     */
    private int replacePosition = -1;

    @Override
    public int getLayoutId()
    {
        return R.layout.b1;
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView)
    {
        super.initView(inflater, rootView);
        // applyTemplate uses the recycler and adapter created here, so initView must run before
        // initData.
        actionBar = rootView.findViewById(R.id.dx);
        actionBar.setTitleMarginStart(0);
        actionBar.setTitleTextAppearance(getContext(), R.style.a);
        setupActionBar(actionBar);
        photoRecycler = rootView.findViewById(R.id.Ip);
        templateRecycler = rootView.findViewById(R.id.Kp);
        emptyView = rootView.findViewById(R.id.Fp);
        // add photo
        rootView.findViewById(R.id.V7).setOnClickListener(this::openPhotoSelect);
        setupPhotoList();
        setupTemplateList();
        rootView.findViewById(R.id.U7).setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void initData()
    {
        super.initData();
        // fromSelect is false here, so no scroll position is read or restored.
        applyTemplate(presenter.getTemplate(), false);
    }

    private void attachItemTouchHelper()
    {
        // Touch gestures handled by PuzzleItemTouchHelper are bound to the photo grid, with
        // photoAdapter passed in.
        PuzzleItemTouchHelper touchHelper = new PuzzleItemTouchHelper(activity, photoAdapter);
        new ItemTouchHelper(touchHelper).attachToRecyclerView(photoRecycler);
    }

    private void updateEmptyState()
    {
        // The trailing placeholder counts as one entry, so a size of 1 or less means no real
        // photos: [placeholder] shows the empty view, while [photo, placeholder] shows the grid.
        if (getPhotoList().size() <= 1)
        {
            // empty
            photoRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            photoRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private ArrayList<PhotoBean> getPhotoList()
    {
        return presenter.getPhotos();
    }

    private void openPhotoSelect(View view)
    {
        PuzzlePhotoSelectActivity.launchForResult(activity);
    }

    private void onConfirmClick(View view)
    {
        presenter.composeAndSave();
    }

    @SuppressWarnings("unused")
    private void onPhotoItemClick(View view, int position, Object object)
    {
        PhotoBean photo = (PhotoBean) object;
        // Tapping the placeholder cell does nothing; the check compares the reference with
        // Uri.EMPTY.
        if (photo.uri == Uri.EMPTY)
        {
            return;
        }
        ArrayList<PhotoBean> photos = new ArrayList<>(getPhotoList());
        // The placeholder is removed from a copy of the shared list before preview, so the preview
        // only receives real photos; position stays valid because the placeholder is always last.
        if (photos.get(photos.size() - 1).uri == Uri.EMPTY)
        {
            photos.remove(photos.size() - 1);
        }
        LocalPhotoPreviewActivity.startPreview(activity, photos, position);
    }

    private void onTemplateSelected(CollageTemplate template)
    {
        if (template == null)
        {
            return;
        }
        applyTemplate(template, true);
    }

    private void applyTemplate(CollageTemplate template, boolean fromSelect)
    {
        // A zero or negative column count is written back as 1 into the template object itself, so
        // the presenter later stores the corrected value.
        if (template.columnCount < 1)
        {
            template.columnCount = 1;
        }
        // Note 1. 拿到当前正在显示的第一项的位置
        // Note     没有滚动 最上方显示的item是0
        // Note 2. 调整spanCount 创建LayoutManager
        // Note 3. scrollToPosition
        RecyclerView.LayoutManager temp = photoRecycler.getLayoutManager();
        // The scroll position is read only when switching templates. GridLayoutManager extends
        // LinearLayoutManager, so this finds the first visible item for both list and grid
        // layouts, and NO_POSITION, as on an empty list, falls back to 0.
        int tempScrollPosition = 0;
        if (fromSelect && temp instanceof LinearLayoutManager)
        {
            tempScrollPosition = ((LinearLayoutManager) temp).findFirstVisibleItemPosition();
            if (tempScrollPosition == RecyclerView.NO_POSITION)
            {
                tempScrollPosition = 0;
            }
        }
        RecyclerView.LayoutManager layoutManager;
        spanCount = template.columnCount;

        // Note update photoAdapter
        photoAdapter.setSpanCount(spanCount);
        photoAdapter.setLayoutType(template.layoutType);
        if (spanCount == 1)
        {
            // single column
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        }
        else
        {
            GridLayoutManager manager = new GridLayoutManager(activity, spanCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 1 fills the whole row through getSpanCountOf, which reads the same
                    // spanCount field. Other cells take one column, except position 0 under layout
                    // type 1. Example: with 3 columns, layout type 1 and four photos, item 0 spans
                    // 3 and items 1 to 3 sit one per column on the next row.
                    int type = photoAdapter.getItemViewType(position);
                    if (type == 1)
                    {
                        return getSpanCountOf(PhotoEditPuzzleFragment.this);
                    }
                    else
                    {
                        if (template.layoutType == 1 && position == 0)
                        {
                            // first item takes the full row
                            return spanCount;
                        }
                        return 1;
                    }
                }
            });
            layoutManager = manager;
        }

        // layout
        photoRecycler.removeItemDecoration(itemDecoration);
        itemDecoration = new PhotoEditPuzzlePhotoAdapter.PuzzleGridItemDecoration(
                spanCount,
                DensityUtils.dp2px(activity, 6.0F),
                template.layoutType
        );
        photoRecycler.addItemDecoration(itemDecoration);

        // A new layout manager is set each time, so the span lookup captures the new template.
        photoRecycler.setLayoutManager(layoutManager);

        // Note scrollToPosition
        if (fromSelect)
        {
            // Restores the first visible item saved above, so switching templates keeps the same
            // part of the list in view.
            photoRecycler.scrollToPosition(tempScrollPosition);
        }
        // exec template
        if (templateAdapter != null)
        {
            // update check.
            templateAdapter.updateLayout(template.layoutType, this.spanCount);
        }
        // Stored after the layout is rebuilt, so the next photo pick result re-applies this
        // template through presenter.getTemplate.
        presenter.setTemplate(template);
    }

    private void setupPhotoList()
    {
        photoAdapter = new PhotoEditPuzzlePhotoAdapter();
        // Item taps go to preview, and setting taps open the setting sheet for that position.
        photoAdapter.setItemClickListener(this::onPhotoItemClick);

        photoAdapter.setOnPhotoActionListener(new PhotoEditPuzzlePhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onSettingClick(int position)
            {
                showPhotoSetting(position);
            }

            @Override
            public void onRemoveLastItem()
            {
                // 移除最后一项
                int lastPosition = getPhotoList().size() - 1;
                // Removes whatever entry is last in the presenter's list and notifies the adapter
                // of that single index.
                getPhotoList().remove(lastPosition);
                getPhotoAdapterOf(PhotoEditPuzzleFragment.this).notifyItemRemoved(lastPosition);
            }
        });
        photoAdapter.setActivity(getActivity());
        // The adapter receives the presenter's list. Touch handling is attached after the adapter
        // is set, and the empty state is then computed from the initial list.
        photoAdapter.setItems(getPhotoList());
        photoRecycler.setAdapter(photoAdapter);

        attachItemTouchHelper();

        updateEmptyState();
    }

    private void setupTemplateList()
    {
        templateAdapter = new PuzzleTemplateAdapter();
        templateAdapter.setActivity(getActivity());
        templateAdapter.setItems(presenter.getTemplates());
        // A selected template goes through onTemplateSelected, which ignores null and otherwise
        // applies it with scroll restore.
        templateAdapter.setListener(template -> {
            onTemplateSelected(template);
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
        );
        templateRecycler.setLayoutManager(linearLayoutManager);
        templateRecycler.addItemDecoration(new NormalHorizontalItemDecoration(
                DensityUtils.dp2px(activity, 14.0F),
                DensityUtils.dp2px(activity, 12.0F)
        ));
        templateRecycler.setAdapter(templateAdapter);
    }

    public static ArrayList getPhotoListOf(PhotoEditPuzzleFragment fragment)
    {
        // Static accessors like this one give the anonymous listeners in this class access to
        // private state.
        return fragment.getPhotoList();
    }

    @Override
    public void onPhotoChanged(PhotoBean photo, int position)
    {
        // Removing and re-inserting at the same index leaves every other index unchanged, so only
        // that one cell is rebound.
        getPhotoList().remove(position);
        // add
        getPhotoList().add(position, photo);
        photoAdapter.notifyItemChanged(position);

        updateEmptyState();
    }

    @Override
    public void onPhotoRemoved(int position)
    {
        // The list itself is not touched here; only the adapter is told the index is gone, so the
        // entry must already be out of the presenter's list.
        photoAdapter.notifyItemRemoved(position);
        updateEmptyState();
    }

    public static PhotoEditPuzzlePhotoAdapter getPhotoAdapterOf(PhotoEditPuzzleFragment fragment)
    {
        return fragment.photoAdapter;
    }

    public static int getSpanCountOf(PhotoEditPuzzleFragment fragment)
    {
        return fragment.spanCount;
    }

    @Override
    public int getNavigationIcon()
    {
        return R.drawable.X3;
    }

    @Override
    public String getFragmentName() {
        return "PhotoEditPuzzleFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing. Any RESULT_OK result, whatever its request
        // code, recomputes the empty state at the end.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case 1024:
            {
                // Note 这里要向前挤一位
                ArrayList<PhotoBean> photos = data.getParcelableArrayListExtra("data");
                // New photos go in front of the trailing placeholder, so [A, B, placeholder] plus
                // [C, D] gives [A, B, C, D, placeholder]. Without a trailing placeholder, as on an
                // empty list, the photos are appended and a new placeholder follows, so [] plus
                // [A] gives [A, placeholder].
                if (photos != null)
                {
                    List<PhotoBean> photoList = getPhotoList();
                    if (!photoList.isEmpty() && photoList.get(photoList.size() - 1).uri == Uri.EMPTY)
                    {
                        photoList.addAll(photoList.size() - 1, photos);
                    }
                    else
                    {
                        photoList.addAll(photos);
                        photoList.add(new PhotoBean(0L, Uri.EMPTY, "", ""));
                    }
                }

                // Re-applies the current template, or else the first available one, with scroll
                // restore so the grid is rebuilt around the new items. With neither, the layout is
                // left as it was.
                CollageTemplate select = presenter.getTemplate();
                if (select == null && !presenter.getTemplates().isEmpty())
                {
                    select = (CollageTemplate) presenter.getTemplates().get(0);
                }
                if (select != null)
                {
                    applyTemplate(select, true);
                }
                break;
            }
            case 1025:
            {
                PhotoBean photo = data.getParcelableExtra("data");
                // The photo whose setting sheet asked for the replacement.
                int position = replacePosition;
                // A null photo leaves the list untouched; otherwise the entry at the saved
                // position is swapped in place, as in onPhotoChanged.
                if (photo != null)
                {
                    getPhotoList().remove(position);
                    // add
                    getPhotoList().add(position, photo);
                    photoAdapter.notifyItemChanged(position);
                }
                break;
            }
            default:
                break;
        }
        updateEmptyState();
    }

    public static Activity getHostActivityOf(PhotoEditPuzzleFragment fragment)
    {
        return fragment.activity;
    }

    public static TitlePresenter getPresenterForRemoval(PhotoEditPuzzleFragment fragment)
    {
        return fragment.presenter;
    }

    public static TitlePresenter getPresenterForSetting(PhotoEditPuzzleFragment fragment)
    {
        return fragment.presenter;
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog, and the field keeps only the latest one.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    @Override
    public void onSaveSuccess(Uri uri) {
        // Closes the loading dialog from showLoading, then shows the saved image's uri in a result
        // dialog.
        loadingDialog.dismissLoading();
        // save.
        SaveResultDialog save = new SaveResultDialog(activity, uri);
        save.show();
    }

    @Override
    public void showPhotoSetting(int position)
    {
        // position is captured when the sheet opens, and every callback below acts on that index.
        PhotoEditPuzzleSettingFragment.showSettingDialog(getChildFragmentManager(), new PhotoEditPuzzleSettingFragment.PhotoSettingListener() {
            @Override
            public void onReplacePhoto()
            {
                // Note replace to select
                replacePosition = position;
                // The index is stored before the picker opens, so the replace branch of
                // onActivityResult reads it.
                LocalPhotoSelectActivity.launch(getHostActivityOf(PhotoEditPuzzleFragment.this));
            }

            @Override
            public void onRemovePhoto()
            {
                // Removal and rotation are handed to the presenter by index.
                presenter.removePhoto(position);
            }

            @Override
            public void onEditNote()
            {
                // edit note
                showNoteInput(position);
            }

            @Override
            public void onRotatePhoto()
            {
                presenter.rotatePhoto(position);
            }
        });
    }

    @Override
    public void showNoteInput(int position) {
        PhotoEditPuzzleInputFragment.showInputDialog(getChildFragmentManager(), new PhotoEditPuzzleInputFragment.NoteInputListener() {
            @Override
            public void onNoteConfirmed(String note)
            {
                // Sets the note on the existing PhotoBean at the captured index, then passes that
                // same object back to the presenter's setPhoto for that index.
                PhotoBean photo = (PhotoBean) getPhotoListOf(PhotoEditPuzzleFragment.this).get(position);
                photo.note = note;
                // update photo
                ((PuzzlePresenter) getPresenterForNote(PhotoEditPuzzleFragment.this)).setPhoto(photo, position);
            }
        });
    }

    public static TitlePresenter getPresenterForNote(PhotoEditPuzzleFragment fragment)
    {
        return fragment.presenter;
    }
}
