/*
 * Bottom sheet for typing a photo note. showInputDialog creates it with a listener and shows it,
 * onViewCreated focuses the text field and raises the keyboard, and confirm hands the text to the
 * listener before dismissing. Cancel only dismisses, and clear empties the field; a text watcher
 * keeps clear enabled only while the field has text. The listener is kept only in a field, so a
 * recreated sheet has none and confirm then only dismisses.
 */
package com.velretra.tool.fragment.edit.puzzle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.tool.R;

import app.base.presenter.TitlePresenter;

public class PhotoEditPuzzleInputFragment extends BaseBottomSheetDialogFragment<TitlePresenter>
{
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView clearButton;

    private NoteInputListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.c1;
    }

    private void showKeyboard(EditText editText)
    {
        // Requests the keyboard with SHOW_IMPLICIT for the given field, which onViewCreated has
        // already focused.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onCancelClick(View view)
    {
        dismiss();
    }

    private void onConfirmClick(EditText editText, View view)
    {
        if (listener != null)
        {
            // The text is passed as typed, including an empty string; without a listener the sheet
            // still dismisses.
            listener.onNoteConfirmed(editText.getText().toString());
        }
        dismiss();
    }

    public static void showInputDialog(FragmentManager manager, NoteInputListener listener)
    {
        PhotoEditPuzzleInputFragment fragment = new PhotoEditPuzzleInputFragment();
        fragment.setListener(listener);
        fragment.show(manager, "PhotoEditPuzzleInputFragment");
    }

    public void setListener(NoteInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Resize mode together with an always-visible keyboard keeps the sheet above the
            // keyboard each time the dialog starts.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Note. 初始化
        cancelButton = view.findViewById(R.id.R7);
        confirmButton = view.findViewById(R.id.T7);
        clearButton = view.findViewById(R.id.S7);
        EditText editText = view.findViewById(R.id.Q7);
        // Note. 初始化数据&效果
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard request is posted with a 50 ms delay instead of being made at once, so it
        // runs after the focus request and the rest of the setup here.
        editText.postDelayed(() -> showKeyboard(editText), 50L);
        // text change
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The watcher runs only on changes, so until the first edit the clear button's
                // enabled state comes from the layout.
                clearButton.setEnabled(!editable.toString().isEmpty());
            }
        });
        // Note. 初始化事件
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(v -> onConfirmClick(editText, v));
        // Setting empty text fires the watcher, which disables clear again.
        clearButton.setOnClickListener(v -> editText.setText(""));
    }

    public interface NoteInputListener
    {
        void onNoteConfirmed(String note);
    }
}
