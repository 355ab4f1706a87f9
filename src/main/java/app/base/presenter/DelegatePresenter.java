/*
 * Lets a presenter stand in as an IBaseModel. Each UI call (loading, toast, message, empty or
 * error state, or the FragmentManager) is passed straight to model, so setModel must run before
 * any of them or they throw NullPointerException.
 */
package app.base.presenter;

import androidx.fragment.app.FragmentManager;

import app.common.mvp.IBaseModel;

public class DelegatePresenter<IModelImp extends IBaseModel> extends BasePresenter<IModelImp>
        implements IBaseModel
{
    @Override
    public FragmentManager getFragmentManager()
    {
        return model.getFragmentManager();
    }

    @Override
    public void showLoading()
    {
        model.showLoading();
    }

    @Override
    public void showToast(String message)
    {
        model.showToast(message);
    }

    @Override
    public void showMessage(int resId)
    {
        model.showMessage(resId);
    }

    @Override
    public void hideLoading()
    {
        model.hideLoading();
    }

    @Override
    public void showEmpty()
    {
        model.showEmpty();
    }

    @Override
    public void showError()
    {
        model.showError();
    }

}
