/*
 * Row holder for the altitude watermark item. It shows either the live AltitudeView or a
 * hidden-text label, depending on item.visibility. Turning the switch on needs fine or coarse
 * location permission. Without it, a permission request is made, and its result decides whether
 * the row becomes visible or the switch is set back off. The static helpers let the anonymous
 * permission callback reach this holder's private view updates.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.talrora.watermark.widget.AltitudeView;

import app.permission.request.PermissionCallback;
import app.permission.request.PermissionChecker;

import java.util.List;

public class WatermarkItemAltitudeHolder extends WatermarkBaseItemHolder {
    private AltitudeView altitudeView;
    private TextView hiddenView;

    public WatermarkItemAltitudeHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        altitudeView = itemView.findViewById(R.id.hb);
        hiddenView = itemView.findViewById(R.id.zb);
    }

    /**
     * Calls setChecked only when the switch is on, so an already-off switch does not fire the
     * toggle listener again.
     */
    private void uncheckVisibilitySwitch() {
        if(visibilitySwitch.isChecked()) {
            visibilitySwitch.setChecked(false);
        }
    }

    /**
     * Each change to visible calls refreshAltitude. This includes every bind of a visible row, so
     * the reading is fetched again whenever the row is shown.
     */
    private void updateVisibility(boolean isVisible) {
        if(isVisible) {
            hiddenView.setVisibility(View.GONE);
            altitudeView.setVisibility(View.VISIBLE);
            altitudeView.refreshAltitude();
        } else {
            hiddenView.setText("已隐藏");
            altitudeView.setVisibility(View.GONE);
            hiddenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either permission is enough; fine or coarse location alone returns true.
     */
    private boolean hasLocationPermission(Context context) {
        return PermissionChecker.isGranted(context, "android.permission.ACCESS_FINE_LOCATION")
                || PermissionChecker.isGranted(context,
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    private void onSwitchToggled(MarkItemBean item,
            CompoundButton compoundButton, boolean visibility) {
        if(!visibility) {
            item.visibility = false;
            updateVisibility(false);
        } else {
            if(hasLocationPermission(itemView.getContext())) {
                item.visibility = true;
                updateVisibility(true);
            } else {
                // While the request is pending, the switch shows on, but item.visibility and the
                // views still show the old state until a callback arrives.
                requestLocationPermission(item);
            }
        }
    }

    private void requestLocationPermission(MarkItemBean item) {
        PermissionChecker.with(getContext())
                .permission("android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION")
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // The visibility flag is cleared before the switch is unchecked.
                        // Unchecking fires onSwitchToggled(false), which writes false and hides
                        // the altitude again; the direct apply call below gives the same result.
                        item.visibility = false;
                        uncheckHolderSwitch(WatermarkItemAltitudeHolder.this);
                        applyHolderVisibility(WatermarkItemAltitudeHolder.this, false);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // The switch is already checked from the user's tap, so only the model
                        // flag and the views need updating here.
                        item.visibility = true;
                        applyHolderVisibility(WatermarkItemAltitudeHolder.this, true);
                    }
                });
    }

    public static void uncheckHolderSwitch(WatermarkItemAltitudeHolder holder) {
        holder.uncheckVisibilitySwitch();
    }

    public static void applyHolderVisibility(WatermarkItemAltitudeHolder holder,
            boolean visibility) {
        holder.updateVisibility(visibility);
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // The views are set from the stored flag before the listener is attached, so binding never
        // starts a permission request.
        updateVisibility(item.visibility);

        visibilitySwitch.setOnCheckedChangeListener((compoundButton, visibility) -> {
            onSwitchToggled(item, compoundButton, visibility);
        });
    }
}
