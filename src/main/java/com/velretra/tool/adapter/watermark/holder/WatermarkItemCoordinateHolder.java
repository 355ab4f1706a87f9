/*
 * Row holder for coordinate watermark items. bindItem picks the coordinate system from the item
 * type, labels it, and configures CoordinateView with that system and the item's contentFormat. It
 * then fills in the coordinate through updateCoordinate. The switch listener stores the new
 * visibility and runs updateCoordinate again, which reads the inherited item field.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.talrora.watermark.widget.CoordinateView;

import app.core.base.location.LocationInfo;
import app.collage.AppSettings;

import kotlin.Pair;

public class WatermarkItemCoordinateHolder extends WatermarkBaseItemHolder {
    private TextView coordinateSystemView;
    private CoordinateView coordinateView;

    public WatermarkItemCoordinateHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        this.coordinateSystemView = itemView.findViewById(R.id.mb);
        this.coordinateView = itemView.findViewById(R.id.lb);
    }

    private void onVisibilityChanged(MarkItemBean item,
            CompoundButton compoundButton, boolean visibility) {
        item.visibility = visibility;
        updateCoordinate();
    }

    /**
     * When visible, content is parsed as a coordinate pair. If parsing returns null, the last
     * stored location from AppSettings is used instead, and if there is none, the "暂无定位" text is
     * shown. A hidden item shows "已隐藏" and the content is not parsed.
     */
    private void updateCoordinate() {
        if (item.visibility) {
            Pair<Double, Double> coordinate = CoordinateView.parseCoordinate(item.content);

            if (coordinate == null) {
                // fall back to the last known location
                LocationInfo location = AppSettings.getInstance().getLocation(false);
                if (location != null) {
                    coordinateView.setCoordinate(location.latitude, location.longitude);
                } else {
                    coordinateView.setText("暂无定位");
                }
            } else {
                coordinateView.setCoordinate(coordinate.getFirst(), coordinate.getSecond());
            }
        } else {
            coordinateView.setText("已隐藏");
        }
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // Only COORDINATE_INTERNATIONAL selects WGS84; every other type, including a null type,
        // uses GCJ02.
        CoordinateView.CoordSystem coordinateSystem = TextUtils.equals(
                item.itemType, "COORDINATE_INTERNATIONAL"
        ) ? CoordinateView.CoordSystem.WGS84 : CoordinateView.CoordSystem.GCJ02;

        coordinateSystemView.setText(
                (CoordinateView.CoordSystem.WGS84 == coordinateSystem) ?
                        "WGS84坐标系" : "GCJ02坐标系");

        // The system and format are set before updateCoordinate, so the latitude and longitude
        // written next use this row's settings.
        coordinateView.setCoordinate(
                coordinateSystem,
                this.item.contentFormat);

        updateCoordinate();

        visibilitySwitch.setOnCheckedChangeListener((compoundButton, visibility) -> {
            onVisibilityChanged(item, compoundButton, visibility);
        });
    }
}
