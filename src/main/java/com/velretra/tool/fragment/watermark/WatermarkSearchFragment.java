/*
 * Search page for watermark templates, with one lazily loaded result tab per category from
 * CategoryManager. The text box, the IME search action and the search button all send the current
 * text to the presenter, and changing tabs searches again with the same text. When a child tab
 * reports a selected item, the page returns it as an OK activity result under "data" and closes.
 * If there are no categories, no tabs or child fragments are created.
 */
package com.velretra.tool.fragment.watermark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velretra.base.fragment.ViewPagerFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.model.WatermarkSearchModel;

import lib.core.tool.entity.CategoryInfo;
import app.collage.CategoryManager;
import app.video.watermark.WatermarkSearchPresenter;

import java.util.ArrayList;
import java.util.List;

public class WatermarkSearchFragment extends ViewPagerFragment<WatermarkSearchPresenter> implements WatermarkSearchModel,
        BaseWatermarkItemFragment.ItemSelectListener {
    /**
     * Filled in category order, the same order in which child fragments are added, so each tab
     * title lines up with its page.
     */
    private final List<String> tabNames = new ArrayList<>();
    private EditText searchEdit;

    private void onBackClick(View view) {
        finishPage();
    }

    /**
     * Only the IME search action is handled and returns true. Other actions return false so they
     * keep their default behaviour.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            presenter.search(searchEdit.getText().toString());
            return true;
        }
        return false;
    }

    private void onClearTextClick(View v) {
        searchEdit.setText("");
    }

    private void onSearchClick(View v) {
        presenter.search(searchEdit.getText().toString());
    }

    @Override
    public void initFragments() {
        List<CategoryInfo> categories = CategoryManager.getInstance().getCategories();
        if (categories == null || categories.isEmpty()) return;

        for (CategoryInfo category : categories) {
            tabNames.add(category.name);
        }
        for (CategoryInfo category : categories) {
            WatermarkSearchItemFragment fragment = new WatermarkSearchItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category_id", String.valueOf(category.id));
            fragment.setArguments(bundle);
            fragment.setItemListener(this);
            fragment.enableLazyLoad();
            addFragment(fragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.r1;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        view.findViewById(R.id.K5).setOnClickListener(this::onBackClick);

        final View clearButton = view.findViewById(R.id.S9);
        searchEdit = view.findViewById(R.id.R9);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text, and it updates with every
                // edit, including the one made by onClearTextClick.
                clearButton.setVisibility(!s.toString().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        clearButton.setOnClickListener(this::onClearTextClick);
        view.findViewById(R.id.Q9).setOnClickListener(this::onSearchClick);
        tabLayout.setStringArray(tabNames.toArray(new String[0]));
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        presenter.search(searchEdit.getText().toString());
    }

    @Override
    public void onItemSelected(WatermarkItemBean item) {
        Intent intent = new Intent();
        intent.putExtra("data", item);
        activity.setResult(Activity.RESULT_OK, intent);
        finishPage();
    }

    @Override
    public String getPageName() {
        return "WatermarkSearchFragment";
    }
}
