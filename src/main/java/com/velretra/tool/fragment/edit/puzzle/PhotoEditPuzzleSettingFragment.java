/*
 * Bottom sheet offering five photo actions: close, replace, rotate, remove and edit note.
 * showSettingDialog sets the listener before showing the sheet. onViewCreated wires the buttons
 * only when a listener exists, so each action handler can call it without a null check. Every
 * action dismisses the sheet first and then forwards to the matching listener method; close only
 * dismisses.
 */
package com.velretra.tool.fragment.edit.puzzle;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.tool.R;

import app.base.presenter.TitlePresenter;

public class PhotoEditPuzzleSettingFragment extends BaseBottomSheetDialogFragment<TitlePresenter>
{
    private PhotoSettingListener listener;

    @Override
    public int getLayoutId()
    {
        return R.layout.d1;
    }

    private void onCloseClick(View view)
    {
        dismiss();
    }

    private void onReplaceClick(View view)
    {
        // Dismissal is requested before the callback, so the sheet is already closing when the
        // callback opens the picker or another sheet, or calls the presenter.
        dismiss();
        listener.onReplacePhoto();
    }

    private void onRotateClick(View view)
    {
        dismiss();
        listener.onRotatePhoto();
    }

    private void onRemoveClick(View view)
    {
        dismiss();
        listener.onRemovePhoto();
    }

    private void onEditNoteClick(View view)
    {
        dismiss();
        listener.onEditNote();
    }

    /**
     * The listener is kept only in a field and is lost if the fragment is recreated, so a recreated
     * sheet without a listener closes itself.
     */
    public static void showSettingDialog(FragmentManager manager, PhotoSettingListener listener)
    {
        PhotoEditPuzzleSettingFragment fragment = new PhotoEditPuzzleSettingFragment();
        fragment.setListener(listener);
        fragment.show(manager, "PhotoEditPuzzleSettingFragment");
    }

    public void setListener(PhotoSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener == null) {
            dismiss();
            return;
        }
        view.findViewById(R.id.K5).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.W7).setOnClickListener(this::onReplaceClick);
        view.findViewById(R.id.Z7).setOnClickListener(this::onRotateClick);
        view.findViewById(R.id.X7).setOnClickListener(this::onRemoveClick);
        view.findViewById(R.id.Y7).setOnClickListener(this::onEditNoteClick);
    }

    public interface PhotoSettingListener
    {
        /**
         * The callbacks carry no index; the caller binds the photo position when it creates the
         * listener, as showPhotoSetting does.
         */
        public void onReplacePhoto();
        public void onRemovePhoto();
        public void onEditNote();
        public void onRotatePhoto();
    }
}
