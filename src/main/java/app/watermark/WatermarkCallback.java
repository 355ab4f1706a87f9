/*
 * Contract through which watermark code hands a PackEntry and its WatermarkNewBean to a host,
 * which adds items, refreshes or resets state, and mounts or removes a Fragment in a container id.
 */
package app.watermark;

import androidx.fragment.app.Fragment;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;

import app.watermark.render.PackEntry;

import java.util.ArrayList;

public interface WatermarkCallback {
    void bindWatermark(PackEntry entry, WatermarkNewBean bean);

    void addItems(Fragment fragment, PackEntry entry, ArrayList<MarkItemBean> items, WatermarkNewBean bean);

    void resetState();

    void clear();

    void update();

    void attachFragment(Fragment fragment, int containerResId, PackEntry entry);

    void detachFragment(Fragment fragment);
}
