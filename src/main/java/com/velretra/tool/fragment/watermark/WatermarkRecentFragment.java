/*
 * Shows recently used watermark templates in the shared grid and applies the one the user taps. A
 * tap turns the item into template metadata, loads its template pack, and gets the saved
 * WatermarkNewBean for that id or makes a new one. It then passes item, model and pack to a
 * WatermarkSelectFragment.SelectListener. A login hint appears only for users who were logged out
 * when the view was bound.
 */
package com.velretra.tool.fragment.watermark;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkAdapter;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.LoginFragment;

import app.common.util.UserManager;
import app.watermark.WatermarkRecentStore;
import app.watermark.edit.WatermarkItemListPresenter;
import app.watermark.view.WatermarkItemView;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;
import app.watermark.render.WatermarkTemplateMeta;

public class WatermarkRecentFragment extends BaseWatermarkItemFragment<WatermarkItemListPresenter> implements WatermarkItemView {
    /**
     * This field has the same name as the base class's ItemSelectListener field but is a separate
     * one. setSelectListener sets this field, while the inherited setItemListener sets the base
     * one.
     */
    private WatermarkSelectFragment.SelectListener itemListener;

    private void onLoginClick(View v) {
        LoginFragment.startLogin(activity);
    }

    /**
     * Returns early, without notifying, for a null item or null metadata. A saved model always
     * gets this item's templateId, but its type is replaced only when it is 0. Any exception while
     * loading is printed and swallowed, and the listener is then not called.
     */
    private void selectItem(WatermarkItemBean item) {
        if (item == null) return;

        try {
            WatermarkTemplateMeta meta = item.toTemplateMeta();
            if (meta == null) return;
            PackEntry templatePack = TemplateLoader.load(activity, meta);
            WatermarkNewBean model = WatermarkRecentStore.getRecentNewBean(activity, item.id);
            if (model == null) {
                model = new WatermarkNewBean();
                model.templateId = item.id;
                model.type = item.type;
            } else {
                model.templateId = item.id;
                if (model.type == 0) {
                    model.type = item.type;
                }
            }

            if (itemListener != null) {
                itemListener.onWatermarkApplied(item, model, templatePack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position, WatermarkItemBean data) {
        super.onItemClick(view, position, data);
        ((WatermarkAdapter) listAdapter).setSelectedPosition(position);
        selectItem(data);
    }

    public void setSelectListener(WatermarkSelectFragment.SelectListener listener) {
        itemListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.q1;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        // Login state is read only here, so logging in later does not hide the hint until the view
        // is bound again.
        TextView hint = view.findViewById(R.id.O9);
        //noinspection deprecation
        hint.setText(Html.fromHtml(activity.getResources().getString(R.string.m5)));
        hint.setOnClickListener(this::onLoginClick);
        hint.setVisibility(UserManager.getInstance().isLogin() ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return "WatermarkRecentFragment";
    }
}
