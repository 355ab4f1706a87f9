/*
 * Holds the pages of a pager screen as a list of fragments plus the index of the one shown, and
 * routes refresh and hidden-state calls to that current fragment. The index is not checked against
 * the list; the current-fragment methods catch the failure instead.
 */
package app.base.presenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velretra.base.fragment.BaseFragment;
import com.velretra.base.model.IViewPagerModel;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerPresenter<IModelImp extends IViewPagerModel> extends TitlePresenter<IModelImp>
{

    public List<BaseFragment> fragments;
    public int currentIndex = 0;

    public ViewPagerPresenter()
    {
        fragments = new ArrayList<>();
    }

    public void addFragment(int location, BaseFragment f)
    {
        // location must lie between 0 and the list size, or add throws IndexOutOfBoundsException.
        fragments.add(location, f);

    }

    public void addFragment(BaseFragment f)
    {
        fragments.add(f);
    }

    public void clearFragments()
    {
        fragments.clear();
    }

    public <T extends BaseFragment> T getCurrentFragment()
    {
        try
        {
            // An index out of range gives null. The cast to T is unchecked, so a fragment of
            // another type fails only where the caller assigns the result.
            return (T) fragments.get(currentIndex);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public List<BaseFragment> getFragments()
    {
        return fragments;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void notifyCurrentFragment()
    {
        try
        {
            fragments.get(currentIndex).refresh();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setFragmentHidden(boolean hidden)
    {
        try
        {
            ((Fragment) fragments.get(currentIndex)).onHiddenChanged(hidden);
        }
        catch (Exception e)
        {
        }
    }

    public void setCurrentIndex(int index)
    {
        this.currentIndex = index;
    }

    public int getFragmentCount()
    {
        return fragments.size();
    }

    @Override
    public void restoreState(Bundle savedState)
    {
        super.restoreState(savedState);
        // The saved "index_main" value wins; without it the current index is kept.
        currentIndex = savedState.getInt("index_main", currentIndex);
    }
}
