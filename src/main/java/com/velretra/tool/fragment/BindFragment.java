/*
 * Handles binding a phone number. The user enters a phone and a verification code, ticks the
 * agreement view and submits to presenter.bind. Sending a code disables the send button and calls
 * presenter.sendCode, while setPage (from WatermarkPageView) drives the countdown label and
 * re-enables it. The agreement text contains two tappable spans that open agreement pages.
 * Submitting without consent shows a confirm dialog whose accept button sets consent and submits.
 * startBindFragment is the static entry: online, it shows a waiting dialog and hands the launch
 * step to AuthManager.prepareBind; offline, it launches at once.
 */
package com.velretra.tool.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;

import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.SimpleMessageDialog;
import app.common.util.DialogManager;
import app.core.base.span.WatermarkPosition;
import app.core.base.launcher.ActivityLauncher;
import app.core.base.util.NetworkUtils;
import app.core.base.util.PhoneUtils;
import app.core.tool.manager.AuthManager;
import app.watermark.view.WatermarkPageView;
import app.core.tool.presenter.BindPresenter;
import app.image.watermark.ToastHelper;

public class BindFragment extends TitleFragment<BindPresenter> implements WatermarkPageView {
    /**
     * All four view fields are assigned in initView and are null before it runs. Every handler
     * reads them, so initView must come first.
     */
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeView;
    /**
     * The selected state of this view is the consent flag checked before submitting.
     */
    private TextView agreementView;

    @Override
    public String getPageName() {
        return "BindFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.K0;
    }

    @Override
    public int getTitleIcon() {
        return R.drawable.x3;
    }

    @Override
    public CharSequence getTitleText() {
        return "";
    }

    /**
     * Without consent, no validation or request happens; only the agreement dialog is shown.
     */
    private void onSubmitClick(View view) {
        if (!agreementView.isSelected()) {
            showAgreementDialog();
            return;
        }
        submitBind();
    }

    /**
     * Validation runs in order and stops at the first failure. An empty phone, or one PhoneUtils
     * rejects, shows toast u4 and never reads the code. An empty code shows toast B4. Only when
     * both pass does presenter.bind receive the raw text.
     */
    private void submitBind() {
        String phone = phoneEdit.getText().toString();
        if (phone.length() < 1 || !PhoneUtils.isPhoneNumber(phone)) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.u4));
            return;
        }

        String code = codeEdit.getText().toString();
        if (code.length() < 1) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.B4));
            return;
        }

        presenter.bind(phone, code);
    }

    private void onSendCodeClick(View view) {
        String phone = phoneEdit.getText().toString();
        if (phone.length() < 1 || !PhoneUtils.isPhoneNumber(phone)) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.u4));
            return;
        }

        // The button is disabled before the request so further taps have no effect. Only setPage
        // with seconds <= 0 enables it again.
        sendCodeView.setEnabled(false);
        presenter.sendCode(phone);
    }

    private void openUserAgreement() {
        WebViewFragment.openUrlWithTitle(activity, "https://res.example/app/html/agreement/user_service.html", "用户协议");
    }

    private void openPrivacyPolicy() {
        WebViewFragment.openUrlWithTitle(activity, "https://res.example/app/html/agreement/privacy_policy.html", "隐私政策");
    }

    /**
     * Accepting in the dialog sets consent and calls submitBind directly, bypassing the check in
     * onSubmitClick. Phone and code validation still apply.
     */
    private void onAgreeClick(View view) {
        agreementView.setSelected(true);
        submitBind();
    }

    /**
     * The text is laid out as prefix z4, linked w4, joiner x4, linked y4. Each linked piece
     * carries a WatermarkPosition span wrapping the lambda that opens its page, plus a y0 colour
     * span. Both spans cover the whole piece, from 0 to its length.
     */
    private void setupAgreementText() {
        int linkColor = activity.getResources().getColor(R.color.y0);

        SpannableStringBuilder agreement = new SpannableStringBuilder();
        agreement.append(activity.getString(R.string.z4));
        SpannableString userProtocol = new SpannableString(activity.getString(R.string.w4));
        userProtocol.setSpan(new WatermarkPosition(() -> openUserAgreement()), 0, userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        userProtocol.setSpan(new ForegroundColorSpan(linkColor), 0, userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreement.append(userProtocol);
        agreement.append(activity.getString(R.string.x4));
        SpannableString privacyPolicy = new SpannableString(activity.getString(R.string.y4));
        privacyPolicy.setSpan(new WatermarkPosition(() -> openPrivacyPolicy()), 0, privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(linkColor), 0, privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreement.append(privacyPolicy);

        agreementView.setHighlightColor(activity.getResources().getColor(R.color.G1));
        // LinkMovementMethod routes taps on the text to its clickable spans. setHighlightColor
        // sets the colour G1 shown on a pressed link.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(agreement);
    }

    /**
     * The message uses the same span layout as setupAgreementText but starts with v4. The dialog
     * shows only a close button and a sure button labelled o4. It is queued through DialogManager
     * rather than shown directly.
     */
    private void showAgreementDialog() {
        int linkColor = activity.getResources().getColor(R.color.y0);

        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(activity.getString(R.string.v4));
        SpannableString userProtocol = new SpannableString(activity.getString(R.string.w4));
        userProtocol.setSpan(new WatermarkPosition(() -> openUserAgreement()), 0, userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        userProtocol.setSpan(new ForegroundColorSpan(linkColor), 0, userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        message.append(userProtocol);
        message.append(activity.getString(R.string.x4));
        SpannableString privacyPolicy = new SpannableString(activity.getString(R.string.y4));
        privacyPolicy.setSpan(new WatermarkPosition(() -> openPrivacyPolicy()), 0, privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(linkColor), 0, privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        message.append(privacyPolicy);

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessageText(message);
        dialog.setLinkMovable(true);
        dialog.setShowCloseButton(true);
        dialog.setHideCancelButton(true);
        dialog.setSureTextById(R.string.o4);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setSureListener(view -> onAgreeClick(view));
        DialogManager.getInstance().addDialog(activity, dialog);
    }

    /**
     * Countdown display. For seconds <= 0 the button is enabled with text A4 in colour y0. For a
     * positive value it stays disabled and shows C4 formatted with the number in colour u1. For
     * example, setPage(30) shows C4 with 30, and setPage(0) restores the button.
     */
    @Override
    public void setPage(int seconds) {
        if (seconds <= 0) {
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.A4);
            sendCodeView.setTextColor(BaseApplication.instance.getResources().getColor(R.color.y0));
        } else {
            sendCodeView.setEnabled(false);
            sendCodeView.setText(BaseApplication.instance.getString(R.string.C4, seconds));
            sendCodeView.setTextColor(BaseApplication.instance.getResources().getColor(R.color.u1));
        }
    }

    @Override
    public void initView(LayoutInflater inflater, View container) {
        super.initView(inflater, container);
        phoneEdit = (EditText) container.findViewById(R.id.r5);
        codeEdit = (EditText) container.findViewById(R.id.t5);
        sendCodeView = container.findViewById(R.id.u5);
        agreementView = container.findViewById(R.id.s5);

        container.findViewById(R.id.q5).setOnClickListener(view -> onSubmitClick(view));
        sendCodeView.setOnClickListener(view -> onSendCodeClick(view));
        // Tapping the agreement view toggles its selected state, so it acts as a checkbox.
        agreementView.setOnClickListener(view -> {
            agreementView.setSelected(!agreementView.isSelected());
        });
        // This runs after agreementView is assigned, because it writes that view's text and
        // movement method.
        setupAgreementText();
    }

    public static void startBindFragment(Context context) {
        final Runnable action = () -> {
            Intent intent = new Intent();
            intent.putExtra("has_title", true);
            ActivityLauncher.startActivity(context, BindFragment.class, intent);
        };

        // When offline, preparation is skipped and the page launches immediately.
        if (NetworkUtils.isConnected(context)) {
            // Show a loading dialog until the preparation finishes, then open the page
            SimpleMessageDialog dialog = (SimpleMessageDialog) DialogManager.getInstance().findDialog(context, SimpleMessageDialog.class);
            // A SimpleMessageDialog already held by DialogManager for this context is reused;
            // otherwise a new one is created.
            if (dialog == null) dialog = new SimpleMessageDialog(context);
            dialog.setMessage("");
            DialogManager.getInstance().enqueueDialog(dialog);

            // The first lambda dismisses SimpleMessageDialog instances for this context by class.
            // The second is the launch step. When each runs is decided by AuthManager.prepareBind.
            AuthManager.getInstance().prepareBind(() -> {
                DialogManager.getInstance().dismissByClass(context, SimpleMessageDialog.class);
            }, action);
        } else {
            action.run();
        }
    }
}
