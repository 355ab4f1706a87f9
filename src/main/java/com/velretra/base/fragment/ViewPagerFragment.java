package com.velretra.base.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velretra.base.R;
import com.velretra.base.model.IViewPagerModel;

import app.base.presenter.ViewPagerPresenter;

/**
 * A fragment whose pages, added by initPages (also named addPages or initFragments) into the
 * presenter, show in the ViewPager @id/view_pager of its layout, opening at "index_main"; with a
 * TabLayout @id/tab_layout and a titles array, the tabs name the pages.
 */
public class ViewPagerFragment<P extends ViewPagerPresenter> extends TitleFragment<P> implements IViewPagerModel {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public PagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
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

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        initPages();
        viewPager = rootView.findViewById(R.id.view_pager);
        String[] titles = getTitlesArrayId() == 0 ? null : getResources().getStringArray(getTitlesArrayId());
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
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles != null && position < titles.length ? titles[position] : null;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.setCurrentIndex(position);
                ViewPagerFragment.this.onPageSelected(position);
            }
        });
        viewPager.setOnTouchListener((v, event) -> !isPagingEnabled());
        viewPager.setCurrentItem(presenter.getCurrentIndex(), false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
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
