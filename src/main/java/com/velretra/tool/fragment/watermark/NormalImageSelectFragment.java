/*
 * Lets the user pick a photo for a watermark template slot, showing either a placeholder or the
 * chosen image in a box sized to the template. start packs the image URL, map id, template node
 * and title into an intent and opens this fragment through ActivityLauncher. The box takes the
 * template width and height from the presenter, and the presenter calls showImage with the current
 * image. Three buttons pass control on: the one wired to onClearClick submits the watermark, reset
 * clears the image, and pick opens the local photo selector.
 */
package com.velretra.tool.fragment.watermark;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.app.album.select.LocalPhotoSelectActivity;
import com.talrora.watermark.template.TemplateNode;

import app.image.ImageLoader;
import app.core.base.launcher.ActivityLauncher;
import app.watermark.edit.WatermarkTemplatePresenter;
import app.main.tool.view.watermark.ImageSelectView;

public class NormalImageSelectFragment extends TitleFragment<WatermarkTemplatePresenter> implements ImageSelectView {
    private ImageView imageView;
    private View placeholderView;
    private View resetView;

    /**
     * The extras are read by the page after launch: "url" is the current image, "map_id" and
     * "data" identify the template node, and "has_title" with "f_title" set the page title.
     */
    public static void start(Context context, String mapId, String image, TemplateNode data) {
        Intent intent = new Intent();
        intent.putExtra("has_title", true);
        intent.putExtra("url", image);
        intent.putExtra("map_id", mapId);
        intent.putExtra("data", data);
        intent.putExtra("f_title", context.getString(R.string.N4));

        ActivityLauncher.startActivity(context, NormalImageSelectFragment.class, intent);
    }

    private void onClearClick(View view) {
        presenter.submitWatermark();
    }

    private void onResetClick(View view) {
        presenter.clearImage();
    }

    private void onPickPhotoClick(View view) {
        LocalPhotoSelectActivity.launch(activity);
    }

    /**
     * Depends on imageView having been found in onBindView. It sizes the preview box to the
     * template's width and height in pixels so the image shows at the template's proportions.
     */
    @Override
    public void initData() {
        super.initData();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = presenter.getTemplateWidth();
        layoutParams.height = presenter.getTemplateHeight();
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.W0;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        placeholderView = view.findViewById(R.id.a7);
        imageView = view.findViewById(R.id.b7);
        resetView = view.findViewById(R.id.c7);
        view.findViewById(R.id.d7).setOnClickListener(this::onClearClick);
        resetView.setOnClickListener(this::onResetClick);
        view.findViewById(R.id.Z6).setOnClickListener(this::onPickPhotoClick);
    }

    /**
     * An empty or null image shows only the placeholder. Any other value hides the placeholder,
     * shows the image and its reset button, and loads the image. Reset stays hidden whenever there
     * is nothing to reset.
     */
    @Override
    public void showImage(String image) {
        if (TextUtils.isEmpty(image)) {
            placeholderView.setVisibility(View.VISIBLE);
            resetView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            placeholderView.setVisibility(View.GONE);
            resetView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(image, imageView);
        }
    }

    @Override
    public String getPageName() {
        return "NormalImageSelectFragment";
    }
}
