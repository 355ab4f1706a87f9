package app.common.mvp;

import androidx.fragment.app.FragmentManager;

/**
 * What a presenter may ask of its screen.
 */
public interface IBaseModel {

    FragmentManager getFragmentManager();

    void showLoading();

    void showToast(String message);

    void showMessage(int resId);

    void hideLoading();

    void showEmpty();

    void showError();
}
