/*
 * Shows the collage styles read from the asset JSON in a horizontal list, marking the current one
 * by its layout type and column count. A tap on a style closes the dialog and then passes that
 * style to the listener. The tip toggle flips its own selected state and reports the new value.
 * setListener has to be called before the user taps anything, because both callbacks call the
 * listener directly.
 */
package lib.app.tool.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.adapter.edit.PuzzleTemplateAdapter;

import app.collage.AppSettings;
import app.collage.CollageTemplate;
import app.image.watermark.JsonAssetLoader;
import app.ui.dialog.BaseDialog;

/**
 * The collage styles to shoot for (puzzle/puzzle_template.json), the current one marked: a tap
 * chooses one and closes; the switch shows or hides the watermark note on the camera screen.
 */
public class TemplateSelectDialog extends BaseDialog {
    private final CollageTemplate current;
    private TemplateSelectListener listener;

    public interface TemplateSelectListener {
        void onTemplateSelected(CollageTemplate bean);

        void onShowChanged(boolean showTip);
    }

    public TemplateSelectDialog(Context context, CollageTemplate current) {
        super(context);
        this.current = current;
        configureCancelable(true);
    }

    public void setListener(TemplateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_select;
    }

    @Override
    public void initView(View view) {
        RecyclerView list = view.findViewById(R.id.template_list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        PuzzleTemplateAdapter adapter = new PuzzleTemplateAdapter();
        adapter.setItems(JsonAssetLoader.loadList(context, "puzzle/puzzle_template.json", CollageTemplate.class));
        // With no current style given, no style is marked.
        if (current != null) {
            adapter.updateLayout(current.layoutType, current.columnCount);
        }
        adapter.setListener(template -> {
            dismiss();
            listener.onTemplateSelected(template);
        });
        list.setAdapter(adapter);
        TextView tip = view.findViewById(R.id.template_tip);
        // The toggle starts from the stored setting. The click only reports the change, so saving
        // it is left to the listener.
        tip.setSelected(AppSettings.getInstance().isWatermarkBarShown());
        tip.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            listener.onShowChanged(v.isSelected());
        });
    }
}
