package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.app.album.LocalPhotoPreviewActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.album.LocalPhotoPreviewFragment;
import com.velretra.tool.widget.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.photo.tool.presenter.album.select.AlbumSelectPresenter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    private static void tap(ZoomImageView view, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void previewSwipesCountsAndZooms() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        for (int i = 0; i < 3; i++) {
            Gallery.put(caller, "Camera", Color.RED + i * 40, 1000 + i);
        }
        ArrayList<PhotoBean> photos = new ArrayList<>(AlbumSelectPresenter.queryAlbums(caller).get(0).photos);

        LocalPhotoPreviewActivity.startPreview(caller, photos, 1);
        BaseActivity preview = Screens.open(caller);
        LocalPhotoPreviewFragment pager = (LocalPhotoPreviewFragment) preview.fragment;
        TextView counter = preview.findViewById(R.id.n8);
        assertEquals("2/3", counter.getText().toString());
        pager.viewPager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        ZoomImageView image = pager.presenter.getFragments().get(2).getView().findViewById(R.id.m8);
        Screens.until(() -> image.getDrawable() != null);
        float fitted = image.getCurrentScale();
        long now = SystemClock.uptimeMillis();
        tap(image, now);
        tap(image, now + 150);
        Screens.until(() -> image.getCurrentScale() >= fitted * 2 - 0.01f);
        assertTrue(image.getCurrentScale() < fitted * 2 + 0.01f);
    }
}
