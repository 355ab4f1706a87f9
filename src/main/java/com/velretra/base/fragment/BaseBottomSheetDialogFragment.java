/*
 * Base for bottom-sheet dialogs: it builds its presenter by reflection and wires it to the host
 * activity, a main-thread handler and itself as the model. The lifecycle fixes the order. onAttach
 * stores the activity, onCreate creates and sets up the presenter, onViewCreated starts it, and
 * onDestroy clears its callbacks. The loading, empty and error states do nothing here; toasts go
 * through the shared helper.
 */
package com.velretra.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velretra.base.R;

import java.lang.reflect.ParameterizedType;

import app.base.presenter.BasePresenter;
import app.common.mvp.IBaseModel;
import app.image.watermark.ToastHelper;

/**
 * A bottom sheet that shows the subclass's layout. Like BaseFragment it creates the presenter its
 * subclass names, with itself as the model and its arguments as the state, starts it once the view
 * is made and removes its callbacks at the end. The sheet's own frame answers to R.id.S2.
 */
@SuppressWarnings("unchecked")
public class BaseBottomSheetDialogFragment<P extends BasePresenter> extends BottomSheetDialogFragment implements IBaseModel {

    public Activity activity;
    public P presenter;
    public Handler handler = new Handler(Looper.getMainLooper());

    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity. onCreate passes this field on, so it must be set first.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Takes the first type argument of the direct superclass. The subclass must therefore
            // extend this class directly, with a concrete presenter class that has a no-argument
            // constructor. A reflective failure becomes IllegalStateException.
            presenter = (P) ((Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        presenter.setActivity(activity);
        presenter.setHandler(handler);
        presenter.setModel(this);
        // Null arguments become an empty Bundle, so restoreState never gets null.
        presenter.restoreState(getArguments() != null ? getArguments() : new Bundle());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme()) {
            @Override
            public <T extends View> T findViewById(int id) {
                // Any lookup of R.id.S2 is sent on to the Material sheet's own frame,
                // design_bottom_sheet.
                return super.findViewById(id == R.id.S2 ? R.id.design_bottom_sheet : id);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId returns 0 unless a subclass overrides it.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onStart2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.removeCallbacks();
    }

    @Override
    public void showToast(String message) {
        ToastHelper.getInstance().show(activity, message);
    }

    @Override
    public void showMessage(int resId) {
        showToast(activity.getString(resId));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError() {
    }
}
