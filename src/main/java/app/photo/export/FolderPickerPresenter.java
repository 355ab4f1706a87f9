/*
 * Lists the non-hidden subfolders of the public DCIM directory as a single result with no further
 * pages. It also lets the user create a new subfolder there, and sends the whole list again after
 * a successful create. The selected folder name is only set from saved state and is only compared
 * against.
 */
package app.photo.export;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import app.net.model.ResponseResult;
import app.base.presenter.PagingPresenter;
import app.lib.tool.view.setting.PathListView;

import java.io.File;
import java.util.ArrayList;

public class FolderPickerPresenter extends PagingPresenter<PathListView, String> {
    private ArrayList<String> folders = new ArrayList<>();
    private String selectedFolder;

    @Override
    public void refresh2() {
        super.refresh2();
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] files = file.listFiles();
        // The list is cleared first so repeated refreshes rebuild it rather than append to it. If
        // listFiles returns null, the list is sent empty.
        folders.clear();
        if (files != null && files.length > 0) {
            for (File file1 : files) {
                //文件夹、非隐藏文件
                if (!file1.getName().startsWith(".") && file1.isDirectory()) {
                    folders.add(file1.getName());
                }
            }
        }
        singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(folders).build());
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        selectedFolder=savedState.getString("data");
    }

    public void createFolder(String startFolder) {
        // A name that is already listed or already exists on disk is skipped. The list grows and
        // is sent again only when mkdirs reports success.
        if (folders.contains(startFolder)){
            return;
        }
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file1 = new File(file,startFolder);
        if (file1.exists()){
            return;
        }
        if (file1.mkdirs()){
            folders.add(startFolder);
            singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(folders).build());
        }
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public boolean isSelectedFolder(String folder) {
        // The comparison is null-safe: with no saved selection, a null folder counts as selected.
        return TextUtils.equals(folder,selectedFolder);
    }
}
