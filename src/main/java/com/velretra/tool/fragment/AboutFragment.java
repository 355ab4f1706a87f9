/*
 * Builds the about page by wiring four clickable rows and filling two labels. One row asks the
 * presenter to load an announcement. The other three open agreement pages in a web view.
 * showTemplate is the WatermarkEditorView callback that shows a loaded AnnouncementBean in a
 * dialog, and nothing in this class calls it directly.
 */
package com.velretra.tool.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.core.tool.bean.AnnouncementBean;
import app.watermark.view.WatermarkEditorView;
import app.core.tool.dialog.WatermarkDialog;
import app.core.tool.presenter.AboutPresenter;

public class AboutFragment extends TitleFragment<AboutPresenter> implements WatermarkEditorView {

    @Override
    public String getPageName() {
        return "AboutFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.F0;
    }

    @Override
    public int getTitleIcon() {
        return R.drawable.L3;
    }

    private void onItemClick(View view) {
        presenter.loadAnnouncement();
    }

    /**
     * The tapped row's own text becomes the web page title, so the heading matches the label. If
     * the view is not a TextView, the title stays null.
     */
    private void openUserAgreement(View view) {
        String title = null;
        if (view instanceof TextView) {
            title = ((TextView) view).getText().toString();
        }
        WebViewFragment.openUrlWithTitle(activity, "https://res.example/app/html/agreement/user_service.html", title);
    }

    private void openPrivacyPolicy(View view) {
        String title = null;
        if (view instanceof TextView) {
            title = ((TextView) view).getText().toString();
        }
        WebViewFragment.openUrlWithTitle(activity, "https://res.example/app/html/agreement/privacy_policy.html", title);
    }

    private void openDisclaimer(View view) {
        String title = null;
        if (view instanceof TextView) {
            title = ((TextView) view).getText().toString();
        }
        WebViewFragment.openUrlWithTitle(activity, "https://res.example/app/html/agreement/disclaimer.html", title);
    }

    @Override
    public void showTemplate(AnnouncementBean announcement) {
        // A fresh WatermarkDialog is built on every call, so each announcement that reaches here
        // gets its own dialog.
        WatermarkDialog dialog = new WatermarkDialog(activity);
        dialog.setAnnouncement(announcement);
        dialog.show();
    }

    @Override
    public void initView(LayoutInflater inflater, View container) {
        super.initView(inflater, container);
        container.findViewById(R.id.e5).setOnClickListener(view -> onItemClick(view));
        container.findViewById(R.id.f5).setOnClickListener(view -> openUserAgreement(view));
        container.findViewById(R.id.d5).setOnClickListener(view -> openPrivacyPolicy(view));
        container.findViewById(R.id.c5).setOnClickListener(view -> openDisclaimer(view));

        TextView record = container.findViewById(R.id.y5);
        // R.string.t3 is a format string taking one argument. The formatted result is parsed as
        // HTML, so markup in the resource renders as styled text rather than literal tags.
        record.setText(Html.fromHtml(BaseApplication.instance.getString(R.string.t3, "闽ICP备0000000000号-1A")));

        TextView version = container.findViewById(R.id.g5);
        // The version label is a fixed string and is not read from the installed package.
        version.setText("V1.0");
    }
}
