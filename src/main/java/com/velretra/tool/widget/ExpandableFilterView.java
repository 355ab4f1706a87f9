/*
 * A category filter bar with two modes: collapsed, it shows tags in a horizontal scrolling row;
 * expanded, it hides that row, widens the header, turns the arrow and shows the same tags wrapped
 * in a FlowLayout inside a popup under the bar. setItems copies the list into allItems,
 * filterItems derives filteredItems from it, and refreshTags rebuilds the row, and the popup while
 * it is showing, from filteredItems. Picking a tag in either place records its index, notifies the
 * item listener and collapses the bar; tapping the header only reports an empty query.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velretra.tool.R;

import lib.core.tool.entity.CategoryInfo;
import app.image.watermark.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandableFilterView extends LinearLayout {

    private boolean expanded = false;
    private TextView headerText;
    private ImageView arrowIcon;
    private HorizontalScrollView scrollView;
    private LinearLayout tagContainer;
    private PopupWindow popupWindow;
    /**
     * allItems is the full list from setItems; filteredItems is the subset shown, and tag
     * positions are indices into it.
     */
    private final List<CategoryInfo> allItems = new ArrayList<>();
    private final List<CategoryInfo> filteredItems = new ArrayList<>();
    private ItemSelectedListener itemSelectedListener;
    private QueryChangedListener queryChangedListener;
    /**
     * Index into filteredItems of the highlighted tag; an index with no tag simply leaves every
     * tag unselected.
     */
    private int selectedPosition = 0;

    public interface ItemSelectedListener {
        void onItemSelected(@NonNull CategoryInfo bean, int position);
    }

    public interface QueryChangedListener {
        void onQueryChanged(@NonNull String keyword);
    }

    public ExpandableFilterView(Context context) {
        super(context);
        initView(context);
    }

    public ExpandableFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private TextView createTagView(@NonNull CategoryInfo bean, int position) {
        // Inflating with this view as parent but not attaching gives the tag LinearLayout params,
        // which extend MarginLayoutParams, so FlowLayout accepts the same kind of tag as the row
        // does.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.w1, this, false);
        textView.setText(bean.name);
        textView.setSelected(selectedPosition == position);
        // The listener captures this tag's position, so row and popup tags for the same index act
        // the same.
        textView.setOnClickListener(v -> onItemClicked(position, bean, v));
        return textView;
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void filterItems(@NonNull String keyword) {
        filteredItems.clear();
        // A blank or whitespace-only keyword keeps every item; otherwise only non-null items whose
        // name contains the trimmed keyword, case-sensitively, are kept, so for items named Red
        // and Blue the keyword " Re " keeps only Red.
        if (keyword.trim().isEmpty()) {
            filteredItems.addAll(allItems);
        } else {
            String query = keyword.trim();
            for (CategoryInfo bean : allItems) {
                if (bean == null || !bean.name.contains(query)) continue;
                filteredItems.add(bean);
            }
        }
        refreshTags();
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.j8, this, true);
        headerText = findViewById(R.id.I4);
        arrowIcon = findViewById(R.id.E4);
        scrollView = findViewById(R.id.G4);
        tagContainer = findViewById(R.id.F4);
        arrowIcon.setOnClickListener(this::onArrowClicked);
        headerText.setOnClickListener(this::onHeaderClicked);
        updateExpandState();
    }

    private void onItemClicked(int position, CategoryInfo bean, View view) {
        selectedPosition = position;
        // Rebuilding marks the new tag selected before the listener runs; setExpanded(false) then
        // closes the popup if it is open.
        refreshTags();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(bean, position);
        }
        setExpanded(false);
    }

    private void onArrowClicked(View view) {
        setExpanded(!expanded);
    }

    private void onHeaderClicked(View view) {
        if (queryChangedListener != null) {
            queryChangedListener.onQueryChanged("");
        }
    }

    /**
     * Runs when the popup closes from an outside touch or back. It sets the flag, the row and the
     * header directly instead of calling setExpanded, which would try to dismiss again.
     */
    private void onPopupDismissed() {
        if (expanded) {
            expanded = false;
            scrollView.setVisibility(VISIBLE);
            arrowIcon.setRotation(0.0f);
            LinearLayout.LayoutParams params = (LayoutParams) headerText.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.weight = 0.0f;
            headerText.setLayoutParams(params);
        }
    }

    private void showPopup() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.setWidth(getWidth());
            popupWindow.showAsDropDown(this, 0, 0);
        }
    }

    private void refreshTags() {
        tagContainer.removeAllViews();
        List<CategoryInfo> source = filteredItems.isEmpty() ? Collections.emptyList() : filteredItems;
        for (int position = 0; position < source.size(); ++position) {
            CategoryInfo bean = source.get(position);
            // A null entry is skipped but still uses up its index, so positions stay aligned with
            // filteredItems.
            if (bean == null) continue;
            TextView tagView = this.createTagView(bean, position);
            tagContainer.addView(tagView);
        }
        // The popup is rebuilt only while it is visible; otherwise its content is refilled the
        // next time the bar expands.
        if (popupWindow != null && popupWindow.isShowing()) {
            this.refreshPopupTags();
        }
    }

    private void refreshPopupTags() {
        // The popup is built on first use: its FlowLayout gets 10dp item and line spacing, and the
        // window is focusable and closes on outside touches, with onPopupDismissed resetting the
        // bar when that happens.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.k8, null, false);
            FlowLayout popupContainer = contentView.findViewById(R.id.H4);
            popupContainer.setItemSpacingPx(DensityUtils.dpToPx(getContext(), 10.0f));
            popupContainer.setLineSpacingPx(DensityUtils.dpToPx(getContext(), 10.0f));
            popupWindow = new PopupWindow(contentView, -1, -2, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this::onPopupDismissed);
        }
        FlowLayout popupContainer = popupWindow.getContentView().findViewById(R.id.H4);
        popupContainer.removeAllViews();
        List<CategoryInfo> source = filteredItems.isEmpty() ? Collections.emptyList() : filteredItems;
        for (int position = 0; position < source.size(); ++position) {
            CategoryInfo bean = source.get(position);
            if (bean == null) continue;
            TextView tagView = this.createTagView(bean, position);
            popupContainer.addView(tagView);
        }
        // Showing is posted, so it runs after updateExpandState has applied the header's new
        // layout params; showPopup sizes the popup to this bar's width.
        this.post(this::showPopup);
    }

    private void updateExpandState() {
        scrollView.setVisibility(expanded ? GONE : VISIBLE);
        arrowIcon.setRotation(expanded ? 180.0f : 0.0f);
        LinearLayout.LayoutParams params = (LayoutParams) headerText.getLayoutParams();
        // Width 1 with weight 1 lets the header fill the space left when expanded.
        params.width = expanded ? 1 : LayoutParams.WRAP_CONTENT;
        if (expanded) {
            params.weight = 1.0f;
            refreshPopupTags();
        } else {
            // Dismissing here also fires onPopupDismissed, which finds expanded already false and
            // does nothing.
            dismissPopup();
        }
        headerText.setLayoutParams(params);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A call with the current value does nothing, so the popup is not refilled or dismissed twice.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            updateExpandState();
        }
    }

    public void setItems(@Nullable List<CategoryInfo> items) {
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        // Resets the visible tags to the whole new list; selectedPosition is kept, so the same
        // index stays highlighted.
        this.filterItems("");
    }

    public void setOnItemSelectedListener(@Nullable ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnQueryChangedListener(@Nullable QueryChangedListener listener) {
        queryChangedListener = listener;
    }

    public void setSelectPosition(int position) {
        // Only changes the highlight; the item listener is not called.
        selectedPosition = position;
        this.refreshTags();
    }
}
