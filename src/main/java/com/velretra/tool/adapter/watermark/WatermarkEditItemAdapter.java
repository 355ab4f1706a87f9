/*
 * Builds the editable list of a watermark's items and picks a different row holder and layout for
 * each item kind. getItemViewType maps an item's itemType text, or the special custom-item marker,
 * to one of the type constants. RecyclerView then passes that type to getItemLayoutId to inflate
 * the row and to getHolderByType to create the matching holder. Every holder is given the
 * adapter's edit listener when it is created, and date-time holders also get the tick value set by
 * setAutoTicker.
 */
package com.velretra.tool.adapter.watermark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.holder.WatermarkBaseItemHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkEditItemHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkEditItemLogoHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemAddCustomItemHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemAltitudeHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemAzimuthHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemCoordinateHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemDateTimeHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemLocationHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemMapHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemSoundHolder;
import com.velretra.tool.adapter.watermark.holder.WatermarkItemWeatherHolder;
import com.velretra.tool.bean.watermark.MarkItemBean;

import java.util.Objects;

public class WatermarkEditItemAdapter extends BaseViewAdapter<MarkItemBean> {
    /**
     * View-type codes shared by getItemViewType, getHolderByType and getItemLayoutId. A new kind
     * needs a distinct code handled in all three, because an unmatched code falls back to the
     * generic row in the last two.
     */
    private static final int TYPE_CUSTOM_ITEM = 11;
    private static final int TYPE_WEATHER = 5;
    private static final int TYPE_LOCATION = 6;
    private static final int TYPE_COORDINATE = 7;
    private static final int TYPE_SOUND = 8;
    private static final int TYPE_ALTITUDE = 9;
    private static final int TYPE_AZIMUTH = 10;
    private static final int TYPE_LOGO = 12;
    private static final int TYPE_DATE_TIME = 13;
    private static final int TYPE_MAP = 14;
    private OnEditItemListener listener;
    /**
     * This stored value is handed to each date-time holder when that holder is created. Holders
     * that already exist keep the value they were given.
     */
    private int autoTicker;

    /**
     * An item counts as the add-custom entry only when its id is exactly "0" and its spec node's
     * tag name is CustomItemLayout. A null bean, spec or node, or any other id, gives false.
     */
    private boolean isCustomItem(MarkItemBean markItemBean) {
        if (markItemBean != null && markItemBean.itemSpec != null && markItemBean.itemSpec.itemNode != null) {
            String tagName = markItemBean.itemSpec.itemNode.tagName;
            if (Objects.equals(markItemBean.id, "0")) {
                return "CustomItemLayout".equals(tagName);
            }
        }
        return false;
    }

    @Override
    public BaseHolder getHolderByType(View view, int viewType) {
        if (viewType == TYPE_WEATHER) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemWeatherHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_LOCATION) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemLocationHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_COORDINATE) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemCoordinateHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_SOUND) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemSoundHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_ALTITUDE) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemAltitudeHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_AZIMUTH) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemAzimuthHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_CUSTOM_ITEM) {
            WatermarkItemAddCustomItemHolder watermarkBaseItemHolder = new WatermarkItemAddCustomItemHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_LOGO) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkEditItemLogoHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_DATE_TIME) {
            // The date-time holder is the only one given autoTicker, and it takes the value once,
            // when the holder is created.
            WatermarkItemDateTimeHolder watermarkBaseItemHolder = new WatermarkItemDateTimeHolder(view, this);
            watermarkBaseItemHolder.setAutoTicker(autoTicker);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        } else if (viewType == TYPE_MAP) {
            WatermarkBaseItemHolder watermarkBaseItemHolder = new WatermarkItemMapHolder(view, this);
            watermarkBaseItemHolder.setListener(listener);
            return watermarkBaseItemHolder;
        }
        // Any view type not listed above, including whatever the base adapter returns for
        // unmatched items, gets the generic edit-item holder.
        WatermarkBaseItemHolder holder = new WatermarkEditItemHolder(view, this);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        MarkItemBean watermarkItemBean = getItem(position);
        // The custom-item check runs before the itemType checks, so an id "0" CustomItemLayout
        // item uses the custom row whatever its itemType says.
        if (isCustomItem(watermarkItemBean)) {
            return TYPE_CUSTOM_ITEM;
        }
        String itemType = watermarkItemBean.itemType;
        // Several item types share one view type: both coordinate formats use the coordinate row,
        // AZIMUTH and AzimuthView use the azimuth row, and LOGO and IMAGE use the logo row.
        // Matching is exact and case-sensitive, so "weather" falls through to the default.
        if (TextUtils.equals("WEATHER", itemType)) {
            return TYPE_WEATHER;
        } else if (TextUtils.equals("LOCATION", itemType)) {
            return TYPE_LOCATION;
        } else if (TextUtils.equals("COORDINATE", itemType) || TextUtils.equals("COORDINATE_INTERNATIONAL", itemType)) {
            return TYPE_COORDINATE;
        } else if (TextUtils.equals("SOUND", itemType)) {
            return TYPE_SOUND;
        } else if (TextUtils.equals("ALTITUDE", itemType)) {
            return TYPE_ALTITUDE;
        } else if (TextUtils.equals("AZIMUTH", itemType) || TextUtils.equals("AzimuthView", itemType)) {
            return TYPE_AZIMUTH;
        } else if (TextUtils.equals("LOGO", itemType) || TextUtils.equals("IMAGE", itemType)) {
            return TYPE_LOGO;
        } else if (TextUtils.equals("DATE_TIME", itemType)) {
            return TYPE_DATE_TIME;
        } else if (TextUtils.equals("MAP", itemType)) {
            return TYPE_MAP;
        }
        // An unmatched or null itemType falls back to the base adapter's view type.
        return super.getItemViewType(position);
    }

    public void setAutoTicker(int ticker) {
        this.autoTicker = ticker;
    }

    public void setListener(OnEditItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        // Each case returns the row layout for the holder that getHolderByType creates for the
        // same type. Any type without a case here gets the default L1 layout.
        switch (viewType) {
            case TYPE_WEATHER:
                return R.layout.S1;
            case TYPE_LOCATION:
                return R.layout.Q1;
            case TYPE_COORDINATE:
                return R.layout.M1;
            case TYPE_SOUND:
                return R.layout.R1;
            case TYPE_ALTITUDE:
                return R.layout.J1;
            case TYPE_AZIMUTH:
                return R.layout.K1;
            case TYPE_LOGO:
                return R.layout.P1;
            case TYPE_CUSTOM_ITEM:
                return R.layout.N1;
            case TYPE_DATE_TIME:
                return R.layout.O1;
            default:
                return R.layout.L1;
        }
    }

    /**
     * This callback is passed to every row holder. onItemClick carries the row position along with
     * the item, while onItemLongClick carries only the item.
     */
    public interface OnEditItemListener {

        void onItemClick(MarkItemBean markItemBean, int position);

        void onItemLongClick(MarkItemBean markItemBean);
    }
}
