/*
 * Lists FilterPreset.PRESETS in a horizontal list, checking the preset the dialog was opened with.
 * A tap closes the dialog and then hands the tapped preset to the listener if one is set. There is
 * no confirm step; the list itself is the choice.
 */
package app.core.tool.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.adapter.VideoFilterAdapter;

import app.core.tool.effect.filter.FilterPreset;
import app.ui.dialog.BaseDialog;

/**
 * The video filters in a row, the current one checked; a tap closes the dialog with the filter.
 */
public class FilterDialog extends BaseDialog {
    private final FilterPreset current;
    private OnPresetSelectedListener listener;

    public interface OnPresetSelectedListener {
        void onPresetSelected(FilterPreset preset);
    }

    public FilterDialog(Context context, FilterPreset current) {
        super(context);
        this.current = current;
    }

    public void setOnPresetSelectedListener(OnPresetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_filter;
    }

    @Override
    public void initView(View view) {
        RecyclerView list = view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        VideoFilterAdapter adapter = new VideoFilterAdapter();
        // The check compares references, so current has to be one of the shared PRESETS instances
        // (e.g. FilterPreset.DEFAULT) for any row to show as checked.
        adapter.setChoiceListener(preset -> preset == current);
        adapter.setItems(FilterPreset.PRESETS);
        adapter.setItemClickListener((itemView, position, preset) -> {
            // The dialog closes before the listener runs, so the listener can open another dialog
            // or change the screen.
            dismiss();
            // The listener is optional; without one, a tap only closes the dialog.
            if (listener != null) {
                listener.onPresetSelected(preset);
            }
        });
        list.setAdapter(adapter);
    }
}
