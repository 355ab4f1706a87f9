/*
 * Adapter that shows image previews from strings and lets the user pick one through a
 * confirmation. Tapping a row's select button builds a ConfirmDialog and hands it to
 * DialogManager; only pressing its confirm button reaches the item-click listener, with the row's
 * position and string. Binding errors are printed and swallowed.
 */
package com.velretra.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import app.ui.dialog.ConfirmDialog;
import app.image.ImageLoader;
import app.common.util.DialogManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PuzzleTakePreviewAdapter extends BaseViewAdapter<String> {

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.E1;
    }

    @Override
    public BaseHolder<String> getHolderByType(View itemView, int type) {
        return new PreviewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(BaseHolder<String> baseHolder, int position) {
        // Any exception during binding is printed and dropped, leaving the row as it was.
        try {
            baseHolder.bindItem(getItem(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PreviewHolder extends BaseHolder<String> {

        private ImageView imageView;
        private View selectButton;

        public PreviewHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.imageView = itemView.findViewById(R.id.Xa);
            this.selectButton = itemView.findViewById(R.id.Wa);
        }

        @Override
        public void bindItem(String bean, int position) {
            super.bindItem(bean, position);
            // Both callbacks return false, which in Glide means the event is not consumed, so
            // Glide still places the loaded image or failure placeholder into the view itself.
            ImageLoader.loadImageWithListener(item, imageView, null, new RequestListener<Object>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
            // The position is captured when bound and carried through the dialog to the click
            // listener.
            this.selectButton.setOnClickListener(view -> onSelectClick(position, view));
        }

        private void onSelectClick(int i, View view) {
            // The dialog uses the holder's hostContext and is shown through DialogManager rather
            // than directly.
            ConfirmDialog dialog = new ConfirmDialog(hostContext);
            dialog.setMessageTextById(R.string.y6);
            // The view passed on is the dialog's confirm button, not the select button that opened
            // it.
            dialog.setSureListener(v -> onItemClick(i, v));
            DialogManager.getInstance().addDialog(hostContext, dialog);
        }


        /**
         * With no listener set, confirming closes the flow with no effect.
         */
        private void onItemClick(int i, View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, i, item);
            }
        }
    }
}
