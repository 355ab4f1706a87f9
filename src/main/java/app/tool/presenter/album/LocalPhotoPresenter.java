/*
 * Restores a preview pager's photo list and starting page from its saved bundle. getPhotos returns
 * the held list itself, so callers share it.
 */
package app.tool.presenter.album;

import android.os.Bundle;

import com.velretra.base.model.IViewPagerModel;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;

import app.base.presenter.ViewPagerPresenter;

/**
 * The photos of a preview pager ("data") and the one it opens at ("position").
 */
public class LocalPhotoPresenter extends ViewPagerPresenter<IViewPagerModel> {
    private ArrayList<PhotoBean> photos;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        photos = savedState.getParcelableArrayList("data");
        // A bundle without "data" yields an empty list, so getPhotos never returns null after
        // restoreState.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        // Without "position" the index keeps the value it had after super.restoreState.
        currentIndex = savedState.getInt("position", currentIndex);
    }

    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }

    public int getCurrentPosition() {
        return currentIndex;
    }
}
