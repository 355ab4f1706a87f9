package com.velretra.base.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velretra.base.R;
import com.velretra.base.model.IViewPagerModel;
import com.velretra.base.widget.tabwidget.TabWidget;

import app.base.presenter.ViewPagerPresenter;

/**
 * A fragment whose pages, added by initPages (also named addPages or initFragments) into the
 * presenter, show in the ViewPager @id/view_pager of its layout, opening at "index_main"; with a
 * TabWidget (its id is E) and a titles array, the tabs name the pages and a tap on a tab opens its
 * page. The pages and tabs are ready before the view hooks run.
 */
public class ViewPagerFragment<P extends ViewPagerPresenter> extends TitleFragment<P> implements IViewPagerModel {

    public ViewPager viewPager;
    public TabWidget tabLayout;
    public PagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        // Subclasses change getPagerLayoutId. Their layout must still hold @id/view_pager.
        return getPagerLayoutId();
    }

    public int getPagerLayoutId() {
        return R.layout.fragment_view_pager;
    }

    public int getTitlesArrayId() {
        return 0;
    }

    public boolean isPagingEnabled() {
        return true;
    }

    public void initPages() {
        // addPages runs before initFragments, so pages added there come first.
        addPages();
        initFragments();
    }

    public void addPages() {
    }

    public void initFragments() {
    }

    @SuppressWarnings("unchecked")
    public void addPage(BaseFragment page) {
        presenter.addFragment(page);
    }

    public void addFragment(BaseFragment page) {
        addPage(page);
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        // Pages must be in the presenter before the adapter exists, because its count and items
        // read the presenter.
        initPages();
        viewPager = rootView.findViewById(R.id.view_pager);
        // Only the shown page is resumed. The other live pages stop at STARTED.
        pagerAdapter = new FragmentStatePagerAdapter(getChildManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return (Fragment) presenter.getFragments().get(position);
            }

            @Override
            public int getCount() {
                return presenter.getFragmentCount();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Every notifyDataSetChanged rebuilds all pages, so a changed fragment list shows
                // at once.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Opened at its page before it listens, since the subclass's views come after this.
        viewPager.setCurrentItem(presenter.getCurrentIndex(), false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (tabLayout != null) {
                    // While dragging, the indicator moves from position toward position + 1 by
                    // offset, from 0 to 1.
                    tabLayout.setSelection(position, position + 1, offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The presenter's index is updated before the subclass hook runs, so the hook sees
                // the new index.
                presenter.setCurrentIndex(position);
                if (tabLayout != null) {
                    tabLayout.setSelection(position, position, 0);
                }
                ViewPagerFragment.this.onPageSelected(position);
            }
        });
        // Returning true swallows touches, so with paging off swipes do nothing. setCurrentItem
        // still changes pages.
        viewPager.setOnTouchListener((v, event) -> !isPagingEnabled());
        tabLayout = rootView.findViewById(R.id.E);
        if (tabLayout != null) {
            // A titles id of 0 leaves the tab widget's own labels.
            if (getTitlesArrayId() != 0) {
                tabLayout.setStringArray(getResources().getStringArray(getTitlesArrayId()));
            }
            // Marks the opening page's tab, since no page change fires for it.
            tabLayout.setSelection(presenter.getCurrentIndex(), presenter.getCurrentIndex(), 0);
            tabLayout.setOnTabWidgetAction(viewPager::setCurrentItem);
        }
        super.initView(inflater, rootView);
    }

    public void onPageSelected(int position) {
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public void finishPage() {
        finish();
    }
}
