/*
 * A RecyclerView that wraps the caller's adapter in a HeaderAdapter, so that header and footer
 * views appear before and after the items, and that installs a DividerDecoration on itself. Header
 * and footer views go into a HeaderLayout or FooterLayout container. Each container is created on
 * first use, with an orientation taken from the layout manager. Every change to a container
 * triggers notifyDataSetChanged on the wrapping adapter. The divider setters forward to the
 * decoration, and the decoration's shouldSkipDivider question goes to an optional listener. After
 * release(), the methods that use headerAdapter without a null check throw.
 */
package com.velretra.base.widget.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velretra.base.R;

import app.common.util.DisplayUtils;
import app.common.base.widget.recycler.DividerDecorationListener;

public class CustomRecyclerView extends RecyclerView implements DividerDecorationListener {
    private HeaderAdapter headerAdapter; // 添加了头布局的自定义 Adapter
    private HeaderLayout headerLayout; // 头布局容器
    private FooterLayout footerLayout; // 尾布局容器
    private Adapter wrappedAdapter; // 真正的 Adapter
    public DividerDecoration dividerDecoration;
    private int dividerHeight, dividerWidth;
    private LayoutInflater inflater;
    /**
     * These flags let each divider helper add its view only once. release() does not reset them.
     */
    private boolean headerAdded = false;
    private boolean footerAdded = false;
    private DividerDecorationListener decorationListener;

    public CustomRecyclerView(Context context) {
        super(context);
        initView();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * A static accessor used by the grid span lookup in setAdapter.
     */
    public static HeaderAdapter getHeaderAdapter(CustomRecyclerView listMore) {
        return listMore.headerAdapter;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 1 dp at a density
        // of 2.75 gives 3.25, which becomes 3.
        int p = (int) (dp * scale + 0.5f);
        return p;
    }

    public void addFooterDivider() {
        if (!footerAdded) {
            footerAdded = true;
            // With a null parent, the layout parameters of the inflated root are dropped.
            View view = inflater.inflate(R.layout.k, null);
            addFooterView(view);
        }
    }

    public void addFooterView(View v) {
        addFooterView(v, -1);
    }

    public void addFooterView(View v, int idx) {
        // The container is created once. Its orientation is fixed by the layout manager present at
        // the first add, defaulting to vertical, and GridLayoutManager counts as a
        // LinearLayoutManager. An index of -1 appends to the end.
        if (footerLayout == null) {
            int orientation = LinearLayout.VERTICAL;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) getLayoutManager()).getOrientation();
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                orientation = ((StaggeredGridLayoutManager) getLayoutManager()).getOrientation();
            }
            if (LinearLayout.VERTICAL == orientation) {
                // In the vertical case the view is inflated against this view without being
                // attached, so its XML layout parameters are kept. The horizontal case passes
                // null, which drops them.
                footerLayout = (FooterLayout) (LayoutInflater.from(getContext()).inflate(R.layout.l, this, false));
            } else {
                footerLayout = (FooterLayout) (LayoutInflater.from(getContext()).inflate(R.layout.m, null));
            }
            headerAdapter.setFooterLayout(footerLayout);
            headerAdapter.setOrientation(orientation);
        }

        footerLayout.addView(v, idx);
        headerAdapter.notifyDataSetChanged();
    }

    public void addHeaderView(View v) {
        addHeaderView(v, -1);
    }

    public void addHeaderView(View v, int idx) {
        if (headerLayout == null) {
            int orientation = LinearLayout.VERTICAL;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) getLayoutManager()).getOrientation();
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                orientation = ((StaggeredGridLayoutManager) getLayoutManager()).getOrientation();
            }
            if (LinearLayout.VERTICAL == orientation) {
                headerLayout = (HeaderLayout) (LayoutInflater.from(getContext()).inflate(R.layout.n, this, false));
            } else {
                headerLayout = (HeaderLayout) (LayoutInflater.from(getContext()).inflate(R.layout.o, null));
            }
            headerAdapter.setHeaderLayout(headerLayout);
            headerAdapter.setOrientation(orientation);
        }
        headerLayout.addView(v, idx);
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * This overload always uses the vertical container layout and never sets an orientation on the
     * adapter. If a container already exists from the other overload, that one is reused.
     */
    public void addHeaderView(View v, LinearLayout.LayoutParams params) {
        if (headerLayout == null) {
            headerLayout = (HeaderLayout) (LayoutInflater.from(getContext()).inflate(R.layout.n, this, false));
            headerAdapter.setHeaderLayout(headerLayout);
        }
        headerLayout.addView(v, params);
        headerAdapter.notifyDataSetChanged();
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public int getHeaderCount() {
        return headerAdapter.getHeaderCount();
    }

    public void addHeaderDivider() {
        if (!headerAdded) {
            headerAdded = true;
            View view = inflater.inflate(R.layout.k, null);
            addHeaderView(view);
            // The header divider stands in for the decoration's top line, so the top line is
            // turned off.
            setHasTopLine(false);
        }
    }

    public void addHeaderDividerDp(float dp) {
        if (!headerAdded) {
            headerAdded = true;
            View view = inflater.inflate(R.layout.k, null);
            // The width is set from dp and the height is fixed at 1 pixel.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dp2px(dp), 1);
            view.setLayoutParams(p);
            addHeaderView(view);
            setHasTopLine(false);
        }
    }

    public void initView() {
        inflater = LayoutInflater.from(getContext());
        headerAdapter = new HeaderAdapter();
        dividerDecoration = new DividerDecoration();
        // The decoration asks this view, through shouldSkipDivider, which positions to skip.
        dividerDecoration.setDividerDecorationListener(this);
        addItemDecoration(dividerDecoration);
    }

    public void refresh() {
        headerAdapter.notifyDataSetChanged();
    }

    public void release() {
        // Detaching the adapter first stops RecyclerView from binding rows while the containers
        // are emptied. From here on headerAdapter is null, so addHeaderView, addFooterView,
        // getHeaderCount, refresh and setAdapter would throw, while the remove methods and divider
        // setters check for null.
        super.setAdapter(null);
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            headerLayout = null;
        }
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            footerLayout = null;
        }
        clearOnScrollListeners();
        wrappedAdapter = null;
        removeItemDecoration(dividerDecoration);
        dividerDecoration = null;
        headerAdapter = null;
    }

    public void removeFooterView(View v) {
        if (footerLayout != null) {
            footerLayout.removeView(v);
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeHeaderView(View v) {
        if (headerLayout != null) {
            headerLayout.removeView(v);
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Exceptions during layout are printed and swallowed.
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        // If super throws, false is returned, which reports the event as not consumed.
        try {
            flag = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void setDividerMargins(int leftMargin, int rightMargin) {
        if (dividerDecoration != null) {
            dividerDecoration.setHorizontalOffsets(leftMargin, rightMargin);
        }
    }

    public void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }

    public void setAdapter(final Adapter adapter) {
        // The inner adapter must be set before headerAdapter is attached so the wrapper knows the
        // item count when RecyclerView first queries it.
        this.wrappedAdapter = adapter;
        headerAdapter.setInnerAdapter(adapter);
        super.setAdapter(headerAdapter);

        // The layout manager has to be set before this call, because otherwise no span lookup is
        // installed. Each call replaces any lookup that was set earlier. With 3 spans, header and
        // footer positions take 3 spans and item positions take 1.
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getHeaderAdapter(CustomRecyclerView.this).isHeaderPosition(position) || getHeaderAdapter(CustomRecyclerView.this).isFooterPosition(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setDividerHeight(float dip) {
        // The value is stored in pixels, then forwarded as if setDividerHeightPx had been called
        // directly.
        dividerHeight = dpToPx(getContext(), dip);
        setDividerHeightPx(dividerHeight);
    }

    public void setDividerHeightPx(int pixels) {
        dividerHeight = pixels;
        if (dividerDecoration != null) {
            dividerDecoration.setDividerHeight(pixels);
        }
    }

    public void setDividerWidth(float dip) {
        dividerWidth = dpToPx(getContext(), dip);
        setDividerWidthPx(dividerWidth);
    }

    public void setDividerWidthPx(int pixels) {
        dividerWidth = pixels;
        if (dividerDecoration != null) {
            dividerDecoration.setDividerWidth(pixels);
        }
    }

    public void setDrawCenter(boolean drawCenter) {
        if (dividerDecoration != null) {
            dividerDecoration.setDrawCenter(drawCenter);
        }
    }

    public void setHasTopLine(boolean hasTopLine) {
        if (dividerDecoration != null) {
            dividerDecoration.setHasTopLine(hasTopLine);
        }
    }

    public void setHorizontalDrawable(Drawable drawable) {
        if (dividerDecoration != null) {
            dividerDecoration.setHorizontalDivider(drawable);
        }
    }

    public void setLayoutDirection(int flag) {
        super.setLayoutDirection(flag);
    }

    public void setOnDividerDecorationListener(DividerDecorationListener listener) {
        this.decorationListener = listener;
    }

    public void setShowLastItem(boolean flag) {
        if (dividerDecoration != null) {
            dividerDecoration.setShowLastItem(flag);
        }
    }

    @Override
    public boolean shouldSkipDivider(int position, RecyclerView parent) {
        // With no listener, no divider is skipped.
        return decorationListener != null && decorationListener.shouldSkipDivider(position, parent);
    }

    public void setVerticalDrawable(Drawable drawable) {
        if (dividerDecoration != null) {
            dividerDecoration.setVerticalDivider(drawable);
        }
    }

    public interface Callback {
        public void call();
    }
}
