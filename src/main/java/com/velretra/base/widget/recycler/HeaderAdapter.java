/*
 * Adapter that wraps an inner adapter and puts an optional header view before its items and an
 * optional footer view after them, one slot each. Positions run header, inner items, footer;
 * getItemViewType gives header and footer their own types and shifts every inner type up by
 * TYPE_ITEM, and the create and bind calls undo that shift and the header offset before reaching
 * the inner adapter. Observers registered here are also wrapped and registered on the inner
 * adapter, so inner change events arrive with positions moved past the header. setInnerAdapter has
 * to run before observers are registered, since wrapping only happens when an inner adapter
 * exists.
 */
package com.velretra.base.widget.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import com.velretra.base.R;

public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter innerAdapter;

    private HeaderLayout headerLayout;
    private FooterLayout footerLayout;

    /**
     * Maps each observer registered here to the wrapper placed on the inner adapter, so
     * unregistering removes that same wrapper.
     */
    private final Map<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver> innerObservers = new HashMap<>();

    /**
     * Forwards each event with positions moved by getHeaderCount, read when the event fires; e.g.
     * with a header, an inner insertion at 0 reaches the observer as an insertion at 1. onChanged
     * carries no position and passes straight through.
     */
    private RecyclerView.AdapterDataObserver offsetObserver(final RecyclerView.AdapterDataObserver observer) {
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                observer.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                observer.onItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                observer.onItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                observer.onItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                observer.onItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                observer.onItemRangeMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount(), itemCount);
            }
        };
    }

    /**
     * Header and footer take the fixed types 0 and 1; inner view type t becomes t + 2, so an inner
     * type of -1 or -2 would land on them.
     */
    private final static int TYPE_FOOTER = 0;
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_ITEM = 2;

    /**
     * Decides how onCreateViewHolder inflates the header and footer wrappers; only the value 1 is
     * checked.
     */
    private int orientation;

    private int getInnerItemCount() {
        if (null != innerAdapter) {
            return innerAdapter.getItemCount();
        }

        return 0;
    }

    public int getFooterCount() {
        if (null != footerLayout) {
            return 1;
        }

        return 0;
    }

    public int getHeaderCount() {
        if (null != headerLayout) {
            return 1;
        }

        return 0;
    }

    public boolean isFooterPosition(int position) {
        if (getFooterCount() == 0) {
            return false;
        }

        // Any position past the header and inner items counts as footer; e.g. one header and 5
        // inner items make position 6 the footer.
        return position >= getHeaderCount() + getInnerItemCount();
    }

    public boolean isHeaderPosition(int position) {
        if (getHeaderCount() == 0) {
            return false;
        }

        return position < getHeaderCount();
    }

    public void setInnerAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setFooterLayout(FooterLayout layout) {
        this.footerLayout = layout;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getInnerItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        } else if (position >= getHeaderCount() + getInnerItemCount()) {
            return TYPE_FOOTER;
        } else {
            // e.g. with one header, position 3 asks the inner adapter for the type at 2 and adds
            // TYPE_ITEM.
            return TYPE_ITEM + innerAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the item in it.
        return position;
    }

    public void setHeaderLayout(final HeaderLayout layout) {
        this.headerLayout = layout;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Header and footer types are below TYPE_ITEM and get no binding; inner items are bound at
        // the header-adjusted position.
        position = position - getHeaderCount();

        if (TYPE_ITEM <= type) {
            if (null != innerAdapter) {
                innerAdapter.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FooterLayout footerLayout;
        HeaderLayout headerLayout;

        switch (viewType) {
            case TYPE_FOOTER:
                // With orientation 1 the wrapper is inflated against the parent without attaching,
                // so it keeps the layout params from its XML; otherwise it is inflated with no
                // root and those params are dropped.
                if (1 == orientation) {
                    footerLayout = (FooterLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.l, parent, false);
                } else {
                    footerLayout = (FooterLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.m, null);
                }

                // The single stored footer view is moved into each newly created wrapper, so it is
                // first detached from any earlier one, since a view can have only one parent.
                if (null != this.footerLayout.getParent()) {
                    ((ViewGroup) this.footerLayout.getParent()).removeView(this.footerLayout);
                }

                footerLayout.addView(this.footerLayout);

                return new EmptyHolder(footerLayout, this);
            case TYPE_HEADER:
                if (1 == orientation) {
                    headerLayout = (HeaderLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.n, parent, false);
                } else {
                    headerLayout = (HeaderLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.o, null);
                }

                if (null != this.headerLayout.getParent()) {
                    ((ViewGroup) this.headerLayout.getParent()).removeView(this.headerLayout);
                }
                headerLayout.addView(this.headerLayout);

                return new EmptyHolder(headerLayout, this);
            default:
                if (null != innerAdapter) {
                    return innerAdapter.onCreateViewHolder(parent, viewType - TYPE_ITEM);
                }

                // Without an inner adapter a plain empty view stands in for the item.
                return new EmptyHolder(new View(parent.getContext()), this);
        }
    }

    /**
     * Observers registered on the inner adapter too, so its change notifications reach the
     * RecyclerView, with inner positions offset by the header.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (null != innerAdapter) {
            RecyclerView.AdapterDataObserver wrapper = offsetObserver(observer);
            innerObservers.put(observer, wrapper);
            innerAdapter.registerAdapterDataObserver(wrapper);
        }

        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Removing the mapping first drops the wrapper even when the inner adapter has since been
        // cleared.
        RecyclerView.AdapterDataObserver wrapper = innerObservers.remove(observer);
        if (null != innerAdapter && null != wrapper) {
            innerAdapter.unregisterAdapterDataObserver(wrapper);
        }

        super.unregisterAdapterDataObserver(observer);
    }
}
