/*
 * Bottom-sheet dialog for writing a note, choosing its text color from eight swatches and its
 * style from a horizontal template list, with a live preview. showNoteDialog stores the note,
 * initial style and listener on a new instance before showing it, because onViewCreated reads
 * these fields. colorViews maps each swatch view to a color resource id, and selectedColorView
 * marks the chosen swatch. When the dialog is dismissed, the listener receives the style, the
 * current input text and the resolved color.
 */
package com.velretra.tool.fragment.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.presenter.TitlePresenter;
import app.image.watermark.JsonAssetLoader;

import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.tool.R;
import com.velretra.tool.adapter.edit.NoteTemplateAdapter;
import com.velretra.tool.widget.edit.NoteTextPreviewView;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.core.tool.bean.NoteTemplate;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoEditAddNoteFragment extends BaseBottomSheetDialogFragment<TitlePresenter> {
    /**
     * The keys are swatch views and the values are color resource ids, not resolved colors. They
     * are resolved only when a color is read.
     */
    private final Map<View, Integer> colorViews = new HashMap<>();
    private NoteTextPreviewView preview;
    private EditText noteInput;
    private View selectedColorView;
    private NoteResultListener listener;
    private String currentNote;
    private YishanPhotoEditView.TextStyle initialMode;
    /**
     * PLAIN is kept unless a loaded template matches initialMode or the user taps a template.
     */
    private YishanPhotoEditView.TextStyle currentMode = YishanPhotoEditView.TextStyle.PLAIN;

    public static void showNoteDialog(FragmentManager fragmentManager,
                                      String currentNote,
                                      YishanPhotoEditView.TextStyle initialMode,
                                      NoteResultListener listener) {
        PhotoEditAddNoteFragment fragment = new PhotoEditAddNoteFragment();
        fragment.setInitialMode(initialMode);
        fragment.setCurrentNote(currentNote);
        fragment.setListener(listener);
        // The tag is constant, so showing the dialog twice with the same manager adds two
        // fragments under one tag.
        fragment.show(fragmentManager, "PhotoEditMarkSettingFragment");
    }

    private void setCurrentNote(String currentNote) {
        this.currentNote = currentNote;
    }

    private void setInitialMode(YishanPhotoEditView.TextStyle mode) {
        this.initialMode = mode;
    }

    public void setListener(NoteResultListener listener) {
        this.listener = listener;
    }

    /**
     * The parameter shadows the colorViews field. The caller passes that field's keySet, so
     * exactly one swatch ends up selected and the preview takes its color.
     */
    private void selectColorView(View targetView, java.util.Collection<View> colorViews) {
        for (View view : colorViews) {
            view.setSelected(view == targetView);
        }
        selectedColorView = targetView;
        preview.setPreviewColor(getSelectedColor());
    }

    private View bindColorOption(View root, int viewId, int colorId) {
        View colorView = root.findViewById(viewId);
        colorViews.put(colorView, colorId);
        colorView.setOnClickListener(v -> onColorSelected(v));
        return colorView;
    }

    private int getSelectedColor() {
        if (selectedColorView == null) {
            // 0 is returned before any swatch exists. After setupColorOptions has run,
            // selectedColorView is never null because it starts on the J7 swatch.
            return 0;
        }
        return ContextCompat.getColor(requireContext(), colorViews.get(selectedColorView));
    }

    private YishanPhotoEditView.TextStyle getCurrentMode() {
        return currentMode;
    }

    private void setupColorOptions(View root) {
        bindColorOption(root, R.id.D7, R.color.H);
        bindColorOption(root, R.id.K7, R.color.A7);
        // This swatch is the default choice. Its selected state is set below, after all eight
        // swatches are bound.
        selectedColorView = bindColorOption(root, R.id.J7, R.color.T0);
        bindColorOption(root, R.id.L7, R.color.Z0);
        bindColorOption(root, R.id.E7, R.color.b0);
        bindColorOption(root, R.id.F7, R.color.V);
        bindColorOption(root, R.id.G7, R.color.o0);
        bindColorOption(root, R.id.I7, R.color.B0);
        selectedColorView.setSelected(true);
    }

    private void setupTemplates(View root) {
        RecyclerView recycler = root.findViewById(R.id.Ip);
        NoteTemplateAdapter adapter = new NoteTemplateAdapter();
        adapter.setOnItemClickListener((itemView, position, item) -> onTemplateSelected(adapter,
                                                                                        itemView,
                                                                                        position,
                                                                                        item));
        recycler.setLayoutManager(new LinearLayoutManager(requireContext(),
                                                          LinearLayoutManager.HORIZONTAL,
                                                          false));
        recycler.setAdapter(adapter);
        // Templates are parsed from a bundled JSON asset. The loop then highlights the first
        // template whose mode equals initialMode and applies that mode to the preview. If none
        // matches, nothing is highlighted and currentMode stays PLAIN.
        List<NoteTemplate> templates = JsonAssetLoader.loadList(getContext(),
                                                                "note_template.json",
                                                                NoteTemplate.class);
        adapter.setTemplates(templates);
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i)
                         .getMode() == initialMode) {
                adapter.setSelectedPosition(i);
                currentMode = initialMode;
                preview.setPreviewMode(currentMode);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onColorSelected(View selectedView) {
        selectColorView(selectedView, colorViews.keySet());
    }

    private void onTemplateSelected(NoteTemplateAdapter adapter, View itemView, int position, Object item) {
        adapter.setSelectedPosition(position);
        // currentMode follows the tapped template, replacing any mode preselected from initialMode.
        currentMode = ((NoteTemplate) item).getMode();
        preview.setPreviewMode(currentMode);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks the input method to appear for noteInput, which must already hold
        // focus.
        imm.showSoftInput(noteInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onCancelClicked(View view) {
        // Cancelling goes through dismiss, so onDismiss still reports the current text, style and
        // color to the listener.
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.Z0;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called on every dismissal, whether by the cancel button or by closing
        // the sheet. The text is read live from noteInput at that moment.
        if (listener != null) {
            listener.setResult(getCurrentMode(),
                               noteInput.getText()
                                        .toString(),
                               getSelectedColor());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Resize mode shrinks the window above the keyboard, and ALWAYS_VISIBLE asks for the
            // keyboard as soon as the window gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            View bottomSheet = dialog.findViewById(R.id.S2);
            if (bottomSheet != null) {
                // The container's background is cleared and its height set to MATCH_PARENT, then
                // its behavior is forced to the expanded state. Together these make the sheet open
                // at full height rather than peeking.
                bottomSheet.setBackgroundResource(0);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomSheet.setLayoutParams(layoutParams);
                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // preview must be looked up before setupTemplates runs, because a template matching
        // initialMode pushes its mode to the preview right away.
        preview = view.findViewById(R.id.w7);
        noteInput = view.findViewById(R.id.v7);
        if (currentNote != null) {
            preview.setPreviewText(currentNote);
            noteInput.setText(currentNote);
        }
        setupColorOptions(view);
        setupTemplates(view);
        noteInput.setFocusable(true);
        noteInput.setFocusableInTouchMode(true);
        noteInput.requestFocus();
        // The keyboard request is posted 50 ms later rather than made directly, so it runs on a
        // later pass after requestFocus has taken effect.
        noteInput.postDelayed(() -> showKeyboard(), 50);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview mirrors the whole text after each edit. Text set before this
                // listener was added is copied to the preview separately above.
                preview.setPreviewText(s.toString());
            }
        });
        view.findViewById(R.id.x7)
            .setOnClickListener(v -> onCancelClicked(v));
    }

    /**
     * Receives the chosen style, the raw input text and a resolved color int, which is 0 only if
     * no swatch was ever bound.
     */
    public interface NoteResultListener {
        void setResult(YishanPhotoEditView.TextStyle mode, String text, int color);
    }
}
