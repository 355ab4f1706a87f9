/*
 * Row holder for image-style watermark items. It loads item.content as an image into the logo view
 * and shows the title. For IMAGE items, tapping the logo opens NormalImageSelectFragment with the
 * item's id and current content. The visibility switch only writes the flag back to the item and
 * does not hide the logo in this row.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.fragment.watermark.NormalImageSelectFragment;

import app.image.ImageLoader;
import app.image.watermark.ToastHelper;

public class WatermarkEditItemLogoHolder extends WatermarkBaseItemHolder {

    private ImageView logoView;

    public WatermarkEditItemLogoHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        logoView = itemView.findViewById(R.id.pb);
    }

    /**
     * Reads the inherited item field, not a captured argument, so it acts on whatever item is
     * bound when the tap happens.
     */
    private void onLogoClicked(View view) {
        if(TextUtils.equals("LOGO", item.itemType)) {
            ToastHelper.getInstance().show(getContext(), "TODO");
        } else if(TextUtils.equals("IMAGE", item.itemType)) {
            NormalImageSelectFragment.start(getContext(), item.id, item.content, null);
        }
    }

    /**
     * Changes only the model flag; the logo view stays on screen either way.
     */
    private void onVisibilityChanged(CompoundButton compoundButton, boolean visibility) {
        item.visibility = visibility;
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // item.content is used as the image source for ImageLoader.
        ImageLoader.loadImage(item.content, logoView);
        // The title is set again here after super.bindItem has already set it.
        titleView.setText(item.title);

        logoView.setOnClickListener(this::onLogoClicked);

        // Attached after super.bindItem has restored the checked state, so rebinding a row does
        // not write visibility back.
        visibilitySwitch.setOnCheckedChangeListener(this::onVisibilityChanged);
    }
}
