/*
 * Lets the user pick the folder that photos are saved in, and stores the choice as the dcimFolder
 * field of the shared WaterMarkSetting. The header shows the public DCIM directory, and the list
 * rows are folder-name strings. A button opens an action sheet whose entries are handed to the
 * presenter's createFolder. Picking a row saves the folder, returns RESULT_OK to the launching
 * activity and closes the screen.
 */
package com.velretra.tool.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.RecycleFragment;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.adapter.DcimPathAdapter;

import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;
import app.base.presenter.TitlePresenter;
import app.lib.tool.dialog.ActionSheet;
import app.core.tool.bean.WaterMarkSetting;
import app.collage.CategoryManager;
import app.photo.export.FolderPickerPresenter;
import app.lib.tool.view.setting.PathListView;

public class DcimPathSettingFragment extends RecycleFragment<FolderPickerPresenter, String> implements PathListView {

    /**
     * Exposes the inherited presenter typed as TitlePresenter; the action-sheet listener casts it
     * back to FolderPickerPresenter to reach createFolder.
     */
    public static TitlePresenter getPresenter(DcimPathSettingFragment fragment) {
        return fragment.presenter;
    }

    /**
     * Titles the sheet with the button's text and marks the presenter's current folder as
     * selected, so the user sees which entry is active.
     */
    private void showPathMenu(TextView btn, View view) {
        ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.setTitle(btn.getText());
        actionSheet.setSelectedItem(presenter.getSelectedFolder());

        actionSheet.setClickListener((v) -> {
            // Trimming keeps surrounding whitespace in the item text out of the folder name passed
            // to createFolder.
            String text = ((TextView) v).getText().toString().trim();

            ((FolderPickerPresenter) getPresenter(this)).createFolder(text);
        });

        DialogManager.getInstance().addDialog(activity, actionSheet);
    }

    /**
     * Hosts this fragment inside BaseActivity with a title bar and passes the current path under
     * the "data" extra; the caller's result arrives under requestCode.
     */
    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseActivity.class);
        intent.putExtra("has_title", true);
        intent.putExtra("data", path);

        ActivityLauncher.startActivityForResult(activity, DcimPathSettingFragment.class, intent, requestCode);
    }

    @Override
    public boolean isValidPath(String path) {
        // A path counts as valid only when the presenter reports it as the selected folder.
        return presenter.isSelectedFolder(path);
    }

    @Override
    public CharSequence getTitle() {
        return BaseApplication.instance.getString(R.string.p3);
    }

    @Override
    public BaseViewAdapter<String> createAdapter() {
        DcimPathAdapter adapter = new DcimPathAdapter();
        adapter.setItemClickListener(this);
        adapter.setSelectedListener(this);

        return adapter;
    }

    @Override
    public void initView(LayoutInflater inflater, View contentView) {
        super.initView(inflater, contentView);

        // Zero divider height and width leave no gap between list rows.
        recyclerView.setDividerHeight(0);
        recyclerView.setDividerWidth(0);

        TextView textView = (TextView) contentView.findViewById(R.id.M5);
        // The header always shows the public DCIM directory's absolute path, whichever folder is
        // currently saved.
        textView.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());

        TextView btn = (TextView) contentView.findViewById(R.id.N5);
        btn.setOnClickListener((v) -> showPathMenu(btn, v));
    }

    @Override
    public void onItemSelected(View view, int position, String s) {
        // A null or empty entry leaves the saved folder unchanged, yet the screen still returns
        // RESULT_OK and closes, so the result alone does not show whether the folder changed.
        if (!TextUtils.isEmpty(s)) {
            // The whole setting object is read, changed in one field and saved back, so its other
            // fields keep their stored values.
            WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
            setting.dcimFolder = s;
            CategoryManager.getInstance().saveSetting(setting);
        }

        activity.setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public String getFragmentTag() {
        return "DcimPathSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.O0;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.L3;
    }

    @Override
    public int getRightIcon() {
        return 0;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.O5;
    }
}
