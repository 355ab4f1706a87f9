/*
 * Phone login page. The user enters a phone and a second value from passwordEdit, must tick the
 * agreement view and submits to presenter.login. A send-code button calls presenter.sendCode, and
 * setPage (from WatermarkPageView) drives its countdown label. The agreement text holds two
 * tappable spans opening agreement pages. Logging in without consent shows a confirm dialog whose
 * accept button sets consent and retries. startLogin is the static entry: it does nothing when
 * UserManager already reports a login. Otherwise, online, it shows a waiting dialog while
 * AuthManager.prepareLogin receives the launch step; offline, it launches directly.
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

import app.ui.dialog.SimpleMessageDialog;
import app.ui.dialog.ConfirmDialog;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.core.base.span.WatermarkPosition;
import app.core.base.launcher.ActivityLauncher;
import app.core.base.util.NetworkUtils;
import app.core.base.util.PhoneUtils;
import app.core.tool.manager.AuthManager;
import app.watermark.view.WatermarkPageView;
import app.core.tool.presenter.LoginPresenter;
import app.image.watermark.ToastHelper;

public class LoginFragment extends TitleFragment<LoginPresenter> implements WatermarkPageView {
    /**
     * These fields are set in initView and read by every handler, so they are null until initView
     * runs.
     */
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView sendCodeView;
    /**
     * Its selected state is the consent flag read by onLoginClick.
     */
    private TextView agreementView;

    @Override
    public String getPageName() {
        return "LoginFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.U0;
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
     * Without consent, only the agreement dialog is shown; no validation or request happens.
     */
    private void onLoginClick(View view) {
        if (!agreementView.isSelected()) {
            showAgreementDialog();
            return;
        }
        doLogin();
    }

    /**
     * Checks run in order and stop at the first failure. An empty or PhoneUtils-rejected phone
     * shows toast u4 before passwordEdit is read. An empty passwordEdit shows toast B4. Only when
     * both pass do the raw strings reach presenter.login.
     */
    private void doLogin() {
        String phone = phoneEdit.getText().toString();
        if (phone.length() < 1 || !PhoneUtils.isPhoneNumber(phone)) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.u4));
            return;
        }

        String password = passwordEdit.getText().toString();
        if (password.length() < 1) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.B4));
            return;
        }

        presenter.login(phone, password);
    }

    private void onSendCodeClick(View view) {
        String phone = phoneEdit.getText().toString();
        if (phone.length() < 1 || !PhoneUtils.isPhoneNumber(phone)) {
            ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.u4));
            return;
        }

        // The button is disabled before the request is sent. Only setPage with seconds <= 0
        // enables it again.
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
     * Accepting sets consent and calls doLogin directly, skipping the consent check in
     * onLoginClick. Input validation still runs.
     */
    private void onAgreeClick(View view) {
        agreementView.setSelected(true);
        doLogin();
    }

    /**
     * The text is assembled as z4, linked w4, x4, linked y4. Each linked piece gets a
     * WatermarkPosition span wrapping the lambda that opens its page, plus a y0 colour span. Both
     * spans cover the whole piece, from 0 to its length.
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
        // LinkMovementMethod routes taps on the text to its clickable spans, and G1 is the colour
        // shown on a pressed link.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(agreement);
    }

    /**
     * The message uses the same span layout as setupAgreementText but starts with v4. The dialog
     * has a close button and a sure button labelled o4, no cancel button, and is queued through
     * DialogManager.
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
     * For seconds <= 0 the button is enabled with text A4 in colour y0. Otherwise it is disabled
     * and shows C4 formatted with seconds in colour u1. For example, setPage(45) shows C4 with 45,
     * and setPage(-1) restores the default.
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
        phoneEdit = (EditText) container.findViewById(R.id.S6);
        passwordEdit = (EditText) container.findViewById(R.id.U6);
        sendCodeView = container.findViewById(R.id.V6);
        agreementView = container.findViewById(R.id.T6);

        container.findViewById(R.id.R6).setOnClickListener(view -> onLoginClick(view));
        sendCodeView.setOnClickListener(view -> onSendCodeClick(view));
        // Tapping the agreement view flips its selected state, acting as a checkbox.
        agreementView.setOnClickListener(view -> {
            agreementView.setSelected(!agreementView.isSelected());
        });
        // This must follow the assignment of agreementView, since it writes that view's text.
        setupAgreementText();
    }

    public static void startLogin(Context context) {
        // An existing login makes this a no-op: no dialog and no launch.
        if (UserManager.getInstance().isLogin()) {
            return;
        }

        final Runnable action = () -> {
            Intent intent = new Intent();
            intent.putExtra("has_title", true);
            ActivityLauncher.startActivity(context, LoginFragment.class, intent);
        };

        // When offline, preparation is skipped and the page opens immediately.
        if (NetworkUtils.isConnected(context)) {
            // Show a loading dialog until the preparation finishes, then open the page
            SimpleMessageDialog dialog = (SimpleMessageDialog) DialogManager.getInstance().findDialog(context, SimpleMessageDialog.class);
            // A SimpleMessageDialog already registered with DialogManager for this context is
            // reused; otherwise a new one is created.
            if (dialog == null) dialog = new SimpleMessageDialog(context);
            dialog.setMessage("");
            DialogManager.getInstance().enqueueDialog(dialog);

            // The first lambda dismisses SimpleMessageDialog instances for this context by class,
            // and the second opens the page. Their timing is up to AuthManager.prepareLogin.
            AuthManager.getInstance().prepareLogin(() -> {
                DialogManager.getInstance().dismissByClass(context, SimpleMessageDialog.class);
            }, action);
        } else {
            action.run();
        }
    }
}
