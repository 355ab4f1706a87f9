/*
 * Shows the image paths handed over in saved state as a single page and lets the user remove
 * entries by position. Each removal sends the list again, posts a PhotoDeleteEvent carrying the
 * removed position, and rewrites the title with the new count.
 */
package app.photo.select;

import android.os.Bundle;

import com.velretra.tool.R;

import app.net.model.ResponseResult;
import app.base.presenter.PagingPresenter;
import app.main.tool.model.event.PhotoDeleteEvent;
import app.main.tool.view.select.PhotoSelectView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 选择已选中的图片
 */
public class PhotoSelectPresenter extends PagingPresenter<PhotoSelectView, String> {
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Defaults to 2, both here and when the saved state has no size.
     */
    private int size = 2;

    public int getSize() {
        return size;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        size = savedState.getInt("size", 2);
        ArrayList<String> data = savedState.getStringArrayList("data");
        // Appends to the list that is already held instead of replacing it.
        if (data != null && !data.isEmpty()) {
            selectedPaths.addAll(data);
        }
    }

    @Override
    public void refresh2() {
        super.refresh2();
        singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(selectedPaths).build());
    }

    @Override
    public void removeCallbacks() {
        super.removeCallbacks();
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    public void delete(int position) {
        // An out-of-range position makes remove throw. The catch swallows it, so nothing is sent,
        // posted or retitled.
        try {
            selectedPaths.remove(position);
            refresh2();
            //发送删除事件
            EventBus.getDefault().post(new PhotoDeleteEvent(position));
            //修改标题
            title = activity.getString(R.string.B6, selectedPaths.size());
            model.setTitle(title);
        } catch (Exception e) {

        }
    }
}
