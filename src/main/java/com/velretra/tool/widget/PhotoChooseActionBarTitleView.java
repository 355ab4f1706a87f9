/*
 * Shows the current album name as an action-bar title and, on tap, drops down a list of albums to
 * switch between. A fresh PopupWindow and AlbumAdapter are built on every tap from the stored
 * album list and the last selected index. Picking an item updates the selection, the title and the
 * stored album, closes the popup, and then passes the click to the outside listener. The list from
 * setAlbumBeanList must be set before updateTitle runs or the popup opens.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velretra.base.widget.actionbar.ActionBarTitleView;
import com.velretra.base.widget.recycler.CustomRecyclerView;
import com.velretra.tool.R;
import com.velretra.tool.adapter.album.AlbumAdapter;

import app.image.watermark.DensityUtils;

import app.common.base.view.listener.OnItemClickListener;
import app.photo.tool.bean.album.AlbumBean;

import java.util.List;

public class PhotoChooseActionBarTitleView extends ActionBarTitleView {
    private List<AlbumBean> albumBeanList;
    private PopupWindow popupWindow;
    /**
     * Position of the last chosen album, passed to each new adapter so a reopened popup marks the
     * same row; starts at 0.
     */
    private int selectedIndex;
    private AlbumBean currentAlbum;
    private OnItemClickListener onItemClickListener;

    public PhotoChooseActionBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a full-width, content-high dropdown whose list rows report picks back through
     * createAdapter.
     */
    private PopupWindow createPopupWindow(final OnItemClickListener onItemClickListener) {
        PopupWindow window = new PopupWindow(getContext());
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a non-null background drawable, lets a tap
        // outside the window or Back close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout panel = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.p5, null);
        CustomRecyclerView recyclerView = panel.findViewById(R.id.Ip);
        recyclerView.setDividerHeight(0.5f);
        recyclerView.setHorizontalDrawable(getResources().getDrawable(R.color.h0));
        // Both divider margins are 16 dp, converted to pixels for this screen.
        recyclerView.setDividerMargins(
                DensityUtils.dpToPx(getContext(), 16F),
                DensityUtils.dpToPx(getContext(), 16F)
        );
        recyclerView.setOnDividerDecorationListener((position, parent) -> false);
        AlbumAdapter adapter = createAdapter(onItemClickListener, window);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        window.setContentView(panel);
        // Runs after setAdapter so the list shows the album list as it is when the popup is built.
        adapter.notifyDataSetChanged();
        return window;
    }

    @NonNull
    private AlbumAdapter createAdapter(OnItemClickListener onItemClickListener, PopupWindow window) {
        // Starts from the saved index, so a popup built after a pick shows that pick as selected.
        AlbumAdapter adapter = new AlbumAdapter(selectedIndex);
        adapter.setList(albumBeanList);
        adapter.setOnItemClickListener((v, position, item) ->
                onAlbumItemSelected(adapter, window, onItemClickListener, v, position, item)
        );
        return adapter;
    }

    /**
     * The order matters: selection and title change first, the window closes, and the outside
     * listener runs last, after this view's own state already matches the pick. The item must be
     * an AlbumBean.
     */
    private void onAlbumItemSelected(AlbumAdapter adapter, PopupWindow window, OnItemClickListener onItemClickListener, View v, int position, Object item) {
        selectedIndex = position;
        adapter.setSelectedPosition(position);
        setCurrentAlbum((AlbumBean) item);
        window.dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, position, item);
        }
    }

    private void showPopup(View view) {
        // A new window replaces the old field on every tap, so albums added since the last tap
        // show up.
        popupWindow = createPopupWindow(onItemClickListener);
        popupWindow.showAsDropDown(this);
    }

    /**
     * With two or more albums an end drawable is shown beside the title. With one album or none,
     * the text goes back to the default string and the drawable is removed.
     */
    public void updateTitle() {
        if (albumBeanList.size() > 1) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.D3, 0);
        } else {
            setText(R.string.F5);
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setText(R.string.F5);
        // Keeps a 6 dp gap between the title text and the end drawable set by updateTitle.
        setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 6f));
        setOnClickListener(this::showPopup);
    }

    public void setAlbumBeanList(List<AlbumBean> albumBeanList) {
        this.albumBeanList = albumBeanList;
    }

    public void setCurrentAlbum(AlbumBean currentAlbum) {
        this.currentAlbum = currentAlbum;
        // Reads name from the argument, so a null album is not accepted.
        setText(currentAlbum.name);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
