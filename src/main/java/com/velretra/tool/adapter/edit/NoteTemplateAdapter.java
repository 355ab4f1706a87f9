/*
 * Lists NoteTemplate titles in note_template_item and marks the row at selectedPosition through
 * the view's selected state; setSelectedPosition rebinds every row so only that one stays marked.
 */
package com.velretra.tool.adapter.edit;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import java.util.List;

import app.common.base.view.listener.OnItemClickListener;
import app.core.tool.bean.NoteTemplate;

/** The text sticker styles in a row; the chosen one is marked. */
public class NoteTemplateAdapter extends BaseViewAdapter<NoteTemplate> {
    /**
     * -1 matches no position, so no row is marked until one is chosen.
     */
    private int selectedPosition = -1;

    public void setTemplates(List<NoteTemplate> templates) {
        setItems(templates);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<NoteTemplate> listener) {
        setItemClickListener(listener);
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.note_template_item;
    }

    @Override
    public BaseHolder<NoteTemplate> getHolderByType(View view, int viewType) {
        // The holder casts itemView to TextView, so the root of note_template_item must be a
        // TextView.
        return new BaseHolder<NoteTemplate>(view, this) {
            @Override
            public void bindItem(NoteTemplate template, int position) {
                super.bindItem(template, position);
                ((TextView) itemView).setText(template.title);
                // Drawables and colors that have a selected state react to this flag.
                itemView.setSelected(position == selectedPosition);
            }
        };
    }
}
