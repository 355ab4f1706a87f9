/*
 * Lists captured photo paths in a grid whose column count comes from the presenter, and lets the
 * user delete one after confirming in a dialog. startPreview builds the launching intent with the
 * paths, the grid size and a title carrying the item count, then opens this fragment inside
 * BaseActivity.
 */
package com.velretra.tool.fragment.puzzle;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.fragment.RecycleFragment;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.adapter.PuzzleTakePreviewAdapter;

import app.ui.dialog.ConfirmDialog;
import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;
import app.photo.select.PhotoSelectPresenter;
import app.main.tool.view.select.PhotoSelectView;

import java.util.ArrayList;

public class PuzzleTakePreviewFragment extends RecycleFragment<PhotoSelectPresenter, String>
        implements PhotoSelectView {

    @Override
    public String getFragmentName() {
        return "PuzzleTakePreviewFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.O5;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.X3;
    }

    @Override
    public int getSpanCount() {
        // The grid's column count is whatever the presenter's getSize returns.
        return presenter.getSize();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        // Thin dividers, 2 units in each direction, in the R.color.x1 color.
        divider.setHorizontalDrawable(getResources().getDrawable(R.color.x1));
        divider.setDrawCenter(true);
        divider.setDividerHeight(2f);
        divider.setDividerWidth(2f);
    }

    /**
     * Tapping a photo asks for confirmation; the tapped position is captured in the listener and
     * is removed only when the user confirms. The dialog is shown through DialogManager.
     */
    @Override
    public void onItemSelected(View sender, int position, String data) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.V4);
        confirmDialog.setMessageTextById(R.string.V4);
        confirmDialog.setMessageGravity(Gravity.CENTER);
        confirmDialog.setSureListener(v -> onDeleteItem(position, v));
        DialogManager.getInstance().addDialog(activity, confirmDialog);
    }

    private void onDeleteItem(int position, View sender) {
        presenter.delete(position);
    }

    @Override
    public BaseViewAdapter<String> createAdapter() {
        BaseViewAdapter<String> adapter = new PuzzleTakePreviewAdapter();
        adapter.setItemClickListener(this);
        return adapter;
    }

    /**
     * Opens this fragment in BaseActivity with the path list and grid size as extras. The title
     * formats R.string.B6 with the item count, so 3 paths give 3 and a null or empty list gives 0.
     */
    public static void startPreview(Context context, ArrayList<String> data, int size) {
        int num = 0;
        if (data != null && !data.isEmpty()) num = data.size();
        final Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putStringArrayListExtra("data", data);
        intent.putExtra("has_title", true);
        intent.putExtra("size", size);
        final String fTitle = context.getString(R.string.B6, num);
        intent.putExtra("f_title", fTitle);
        ActivityLauncher.startActivity(context, PuzzleTakePreviewFragment.class, intent);
    }
}
