/*
 * Adds title and loading-dialog settings to the protocol presenter. The flags choose the title
 * layout and whether loading is shown, and restoreState reads them back from the screen's bundle.
 */
package app.base.presenter;

import android.os.Bundle;

import com.velretra.base.R;
import com.velretra.base.fragment.TitleFragment;

import app.common.mvp.IBaseModel;

public class TitlePresenter<IModelImp extends IBaseModel> extends ProtocolPresenter<IModelImp>
{

    public boolean hasTitle = true;
    public boolean titleLinear = true;
    public boolean hasLoading = true;

    public int getLayoutId()
    {
        if (hasTitle)
        {
            return R.layout.layout_title;
        }
        return 0;
    }

    /** The title's string resource; 0 for none. */
    public int getTitleResId()
    {
        return 0;
    }

    /** Shows the loading dialog with the string's text on a title screen, else the plain one. */
    public void showLoading(int resId)
    {
        if (model instanceof TitleFragment)
        {
            ((TitleFragment<?>) model).showLoading(getStringById(resId));
            return;
        }
        showLoading();
    }

    public boolean hasLoading()
    {
        return hasLoading;
    }

    public boolean isTitleLinear()
    {
        return titleLinear;
    }

    public void setHasLoading(boolean hasLoading)
    {
        this.hasLoading = hasLoading;
    }

    public void setHasTitle(boolean hasTitle)
    {
        this.hasTitle = hasTitle;
    }

    @Override
    public void restoreState(Bundle savedState)
    {
        super.restoreState(savedState);
        // The &= keeps a title only when the flag was already true and the bundle holds has_title
        // as true. A bundle without the key gives false, so getLayoutId then returns 0.
        this.hasTitle &= savedState.getBoolean("has_title", false);
        // Both of these default to true when the key is missing.
        this.titleLinear = savedState.getBoolean("title_linear", true);
        this.hasLoading = savedState.getBoolean("has_loading", true);
    }

}
