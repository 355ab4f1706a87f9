/*
 * Shows watermark choices with a cover image, a name and a VIP badge, and keeps one selected row.
 * setSelectedPosition moves the selection and redraws the old and new rows. Binding then shows the
 * check mark, highlight background and click overlay only on the selected row. Tapping that
 * overlay forwards the item to the listener when a user is logged in, and opens the login screen
 * otherwise.
 */
package com.velretra.tool.adapter.watermark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.icon.RoundedCornersIconView;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.fragment.LoginFragment;

import app.image.ImageLoader;
import app.common.util.UserManager;

public class WatermarkAdapter extends BaseViewAdapter<WatermarkItemBean> {
    /**
     * -1 means nothing is selected, so no bound position matches it.
     */
    private int selectedPosition = -1;
    private OnItemActionListener listener;

    public interface OnItemActionListener {

        void onItemAction(WatermarkItemBean watermarkItemBean);
    }

    @Override
    public BaseHolder<WatermarkItemBean> getHolderByType(View view, int viewType) {
        return new WatermarkHolder(view, this);
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.I1;
    }

    public void setListener(OnItemActionListener itemAction) {
        this.listener = itemAction;
    }

    /**
     * Positions outside the loaded list are ignored. Both the previous and the new rows are
     * redrawn, so the old one loses its check mark and the new one gains it; for example, moving
     * from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        int off = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(off);
        notifyItemChanged(selectedPosition);
    }

    public class WatermarkHolder extends BaseHolder<WatermarkItemBean> {
        private final RoundedCornersIconView coverView;
        private final TextView nameView;
        private final ImageView checkView;
        private final View clickView;
        private final ImageView vipIconView;

        public WatermarkHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            coverView = itemView.findViewById(R.id.nb);
            nameView = itemView.findViewById(R.id.tb);
            checkView = itemView.findViewById(R.id.vb);
            clickView = itemView.findViewById(R.id.ub);
            vipIconView = itemView.findViewById(R.id.wb);
        }

        @Override
        public void bindItem(WatermarkItemBean watermarkItemBean, int position) {
            super.bindItem(watermarkItemBean, position);
            // The cover is either a remote URL, an asset path or a drawable resource name
            if (watermarkItemBean != null && watermarkItemBean.cover != null
                    && (watermarkItemBean.cover.startsWith("http://") || watermarkItemBean.cover.startsWith("https://"))) {
                ImageLoader.loadImage(watermarkItemBean.cover, coverView);
            } else if (watermarkItemBean != null && watermarkItemBean.cover != null
                    && watermarkItemBean.cover.contains("/") && !watermarkItemBean.cover.startsWith("file:")) {
                ImageLoader.loadImage("file:///android_asset/" + watermarkItemBean.cover, coverView);
            } else if (watermarkItemBean != null && watermarkItemBean.cover != null) {
                // getIdentifier returns 0 when no drawable has that name, and in that case the
                // cover view is left as it was.
                int drawableId = getContext().getResources().getIdentifier(watermarkItemBean.cover, "drawable", getContext().getPackageName());
                if (drawableId > 0) {
                    coverView.setImageResource(drawableId);
                }
            }
            nameView.setText(watermarkItemBean.name);
            if (watermarkItemBean.isVip()) {
                vipIconView.setVisibility(View.VISIBLE);
            } else {
                vipIconView.setVisibility(View.GONE);
            }
            // The click overlay is made visible only here, so only the currently selected row can
            // be tapped to trigger the action.
            if (selectedPosition == position) {
                checkView.setVisibility(View.VISIBLE);
                coverView.setBackgroundResource(R.drawable.Ae);
                clickView.setVisibility(View.VISIBLE);

            } else {
                checkView.setVisibility(View.GONE);
                coverView.setBackgroundResource(0);
                clickView.setVisibility(View.GONE);
            }
            clickView.setOnClickListener(v -> onItemClick(watermarkItemBean, v));
        }

        private void onItemClick(WatermarkItemBean watermarkItemBean, View view) {
            // Login is checked at tap time, not at bind time, so a user who logs in afterwards can
            // use the same row without a rebind.
            if (UserManager.getInstance().isLogin()) {
                if (listener != null) {
                    listener.onItemAction(watermarkItemBean);
                }
            } else {
                LoginFragment.startLogin(getContext());
            }
        }
    }
}
