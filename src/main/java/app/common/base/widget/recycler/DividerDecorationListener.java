package app.common.base.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface DividerDecorationListener {
    boolean shouldSkipDivider(int position, RecyclerView parent);
}
