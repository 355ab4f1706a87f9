/*
 * Hosts a web page in a fragment, forwards the WebViewClient and WebChromeClient callbacks to
 * overridable hook methods, and exposes a JavaScript bridge to the page under the name
 * "xbClickJs". The page and the bridge share currentUrl, which the page start and finish callbacks
 * set. Bridge methods are invoked on a WebView background thread: several of them first check that
 * URL through isTrustedPage, then post their work to the UI thread. Payment results arrive through
 * onPayStatus and are reported back to the page by calling its global JavaScript functions.
 * initView must run before initData, which loads the presenter's home URL, and onDestroy clears
 * cookies and tears the WebView down.
 */
package com.velretra.tool.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velretra.base.activity.TransparentActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.app.pay.AliPayOrderActivity;

import app.core.base.launcher.ActivityLauncher;
import app.common.util.UserManager;
import app.bitmap.BitmapPool;
import app.lib.base.util.ChannelInfo;
import app.lib.base.util.HeaderCodec;
import app.watermark.callback.PayResultListener;
import app.lib.tool.manager.ClientHeaderHelper;
import app.lib.tool.manager.VipManager;
import app.lib.tool.manager.WeixinPayManager;
import app.lib.tool.presenter.VideoWatermarkPresenter;
import app.image.watermark.Logger;
import app.image.watermark.StatusBarUtils;
import app.image.watermark.ToastHelper;
import app.watermark.view.WatermarkPaymentView;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends TitleFragment<VideoWatermarkPresenter> implements PayResultListener, WatermarkPaymentView {
    private static final String logTag = WebViewFragment.class.getSimpleName();

    /**
     * 当前的URL地址; the bridge reads it on its own thread.
     */
    private volatile String currentUrl;

    /** The hosts of the app's own pages, the only ones whose scripts may use the bridge. */
    private static final List<String> TRUSTED_HOSTS = Arrays.asList("res.example", "resource.example", "resource.app.example", "resource.guide.example");

    /** Whether the page shown is one of the app's own, over https. */
    private boolean isTrustedPage() {
        // Before any page has started, currentUrl is null, so every page counts as untrusted.
        Uri uri = currentUrl == null ? null : Uri.parse(currentUrl);
        return uri != null && "https".equals(uri.getScheme()) && TRUSTED_HOSTS.contains(uri.getHost());
    }


    /**
     * Hold the webView
     */
    public WebView webView;


    /**
     * Cache webSettings
     */
    private WebSettings webSettings;


    /**
     * 处理HTTP错误的方法
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        final int statusCode = errorResponse.getStatusCode();
        final String url = request.getUrl().toString();
        // Only errors on the main document count, because currentUrl holds the page URL set in
        // onPageStarted; a 404 on an image or script with another URL is ignored.
        if (url.equals(currentUrl)) {
            // Only 404 and 500 switch to the error view; a 403 or 503 on the page leaves it
            // showing.
            if (HttpURLConnection.HTTP_NOT_FOUND == statusCode
                    || HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
                showError();
            }
        }
    }

    /**
     * Handle receive title
     */
    private void handleTitleError(WebView view, String title) {
        // onReceivedHttpError is only delivered from API 23, so below that level the page title is
        // the only signal for HTTP errors.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Plain case-sensitive substring match: a title "Error page" matches, but "error page"
            // does not.
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                showError();
            }
        }
    }

    public void onPageLoaded(WebView view, String url) {
        // Called from onPageFinished after currentUrl has been updated, and switches the fragment
        // to its content view.
        showContent();
    }

    /**
     * 判断是否阻止加载的URL地址
     */
    public boolean shouldBlockUrl(WebView view, String url) {
        return !url.startsWith("http") && !url.startsWith("https");
    }

    /**
     * WillGo to others page
     */
    public void onPageStarting(WebView view, String url, Bitmap favicon) {

    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Default hook: returning false lets every resource reach the super call in onLoadResource.
     */
    public boolean shouldSkipResource(WebView view, String url) {
        return false;
    }

    /**
     * Config the webSettings
     */
    public void configureSettings(WebSettings webSettings) {

    }


    /**
     * 处理加载错误
     */
    public void handleLoadError(WebView view, int errorCode, String description, String failingUrl) {
        // Only host lookup, connection and timeout failures show the error view; other codes, such
        // as ERROR_FILE_NOT_FOUND, leave the page as it is.
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
                showError();
                break;
        }
    }

    @Override
    public void onRewardSuccess(String message) {
        if (webView != null) {
            // The message is placed inside a single-quoted JavaScript string and passed to the
            // page's global onRewardSuccess. The null check covers callbacks that arrive after
            // onDestroy has set webView to null.
            webView.loadUrl("javascript:onRewardSuccess('" + message + "')");
        }
    }

    /**
     * Show pay failed
     */
    public void showPayFailed() {
        if (webView != null) {
            Logger.error(logTag, "payFailed");
            // Calls the page's global onPayFail; the error log level is used for payment events in
            // both directions.
            webView.loadUrl("javascript:onPayFail()");
        }
    }

    /**
     * Show pay succeeded
     */
    public void showPaySucceeded() {
        if (webView != null) {
            Logger.error(logTag, "paySucceed");
            // Calls the page's global onPaySucceed; handlePayStatus reaches this for status 200.
            webView.loadUrl("javascript:onPaySucceed()");
        }
    }

    /**
     * Start the web page activity
     */
    public static void openUrl(Context context, String url) {
        // The empty title makes openUrlWithTitle choose full screen.
        openUrlWithTitle(context, url, "");
    }

    /**
     * Start the web page activity
     */
    public static void openUrlWithTitle(Context context, String url, String title) {
        // Full screen is derived from the title: a null or empty title gives true, so
        // openUrlWithTitle(ctx, url, "Help") shows a title bar reading "Help".
        openUrlWithFullScreen(context, url, title, TextUtils.isEmpty(title));
    }

    /**
     * Start the web page activity
     */
    public static void openUrlWithFullScreen(Context context, String url, String title, boolean fullScreen) {
        // Page reporting is always requested here, through the "t_event" extra.
        startWebViewActivity(context, url, title, fullScreen, true);
    }

    /**
     * The fragment is hosted by TransparentActivity, and ActivityLauncher is given this fragment
     * class together with the extras.
     */
    public static void startWebViewActivity(Context context, String url, String title, boolean fullScreen, boolean pageReport) {
        Intent intent = new Intent();
        intent.setClass(context, TransparentActivity.class);
        intent.putExtra("url", url);
        // In full screen only has_title=false is written and f_title is left out, so any title
        // passed in is dropped.
        if (fullScreen) {
            intent.putExtra("has_title", false);

        } else {
            intent.putExtra("has_title", true);
            intent.putExtra("f_title", title);
        }
        intent.putExtra("t_event", pageReport);
        ActivityLauncher.startActivity(context, WebViewFragment.class, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public String getPageName() {
        return "WebViewFragment";
    }

    @Override
    public boolean isFullScreen() {
        // Always starts full screen; initView clears FLAG_FULLSCREEN again when a title bar was
        // requested.
        return true;
    }


    @Override
    public void initView(LayoutInflater inflater, View root) {
        super.initView(inflater, root);
        // Leave full screen when a title bar is shown
        if (getArguments() != null && getArguments().getBoolean("has_title", false)) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // Find and cache webView
        webView = root.findViewById(R.id.web_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, the bound priority with waivedWhenNotVisible=true lowers the renderer
            // process priority while the view is not visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        // Cached so configureSettings and later code work on the same settings object.
        webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);//设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // File URLs may not read other file URLs or cross-origin content, even though file access
        // itself is allowed above.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some insecure content, such as images,
            // over http; this API only exists from level 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load goes to the network, so pages are always fetched fresh and fail while
        // offline.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        // 100 keeps page text at its CSS size whatever the system font scale is.
        webSettings.setTextZoom(100);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // The hook runs after the defaults so a subclass can change any of them, except the layout
        // algorithm, which the next line sets afterwards and would overwrite.
        configureSettings(webSettings);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // A true result from the hook returns before the super call.
                if (shouldSkipResource(view, url)) {
                    return;
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set before onPageLoaded so the hook and the bridge's trust check see the URL
                // that finished loading.
                currentUrl = url;

                onPageLoaded(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Set at page start so handleHttpError can match the main document and bridge
                // calls from the new page are judged by its URL.
                currentUrl = url;

                onPageStarting(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // This older callback reports errors for the main page; the hook decides which
                // error codes show the error view.
                handleLoadError(view, errorCode, description, failingUrl);
            }

            /**
             * SSL证书错误
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load, so a page with a certificate error is
                // not shown.
                super.onReceivedSslError(view, handler, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                handleHttpError(view, request, errorResponse);
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                // onSafeBrowsingHit is only delivered from API 27; backToSafety(true) leaves the
                // flagged page and also sends a threat report.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    //Only return to safe page
                    callback.backToSafety(true);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (shouldBlockRequest(view, request)) {
                    return null;
                }
                return super.shouldInterceptRequest(view, request);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The base implementation forwards to the String overload below, so shouldBlockUrl
                // applies on every API level.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean blockUrlLoading = shouldBlockUrl(view, url);
                if (blockUrlLoading) {

                    // Returning true means WebView does not load the URL and nothing else opens
                    // it, so a "tel:" link does nothing.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // customView and customViewCallback are non-null only while a full-screen view from
            // the page is shown.
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 将视频视图放在window顶层
                ((ViewGroup) activity.findViewById(android.R.id.content))
                        .addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Adding the view to android.R.id.content places it over the whole window, WebView
                // included, and it is kept here so onHideCustomView can remove it.
                customView = view;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // If nothing was shown, the removal and the callback are skipped; both fields are
                // reset either way.
                if (customViewCallback != null && customView != null) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                    customViewCallback.onCustomViewHidden();
                }
                customViewCallback = null;
                customView = null;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Title-based error detection for API levels that do not get onReceivedHttpError.
                handleTitleError(view, title);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        //Set JavaScripts Interface
        webView.addJavascriptInterface(new Object() {
            /**
             * It will return client properties
             */
            @JavascriptInterface
            public String getClientHeader() {
                // Untrusted pages get the empty string, and so does any exception thrown while
                // building or encoding the header.
                String result = "";
                if (!isTrustedPage()) return result;
                try {
                    result = HeaderCodec.encode(ClientHeaderHelper.buildHeader(activity));
                } catch (Exception ignored) {

                }
                return result;
            }


            /**
             * Close current browser
             */
            @JavascriptInterface
            public void closeWindow() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // RESULT_CANCELED is set before close so the activity that launched this
                        // page sees a cancel.
                        activity.setResult(Activity.RESULT_CANCELED);
                        close();
                    }
                });
            }

            @JavascriptInterface
            public boolean isLogin() {
                // Untrusted pages always see false, as if no user were logged in.
                if (!isTrustedPage()) return false;
                return UserManager.getInstance().isLogin();
            }

            @JavascriptInterface
            public void logout() {
                if (!isTrustedPage()) return;
                runOnUiThread(() -> UserManager.getInstance().logout());
            }

            /**
             * Open another web page
             */
            @JavascriptInterface
            public void openWeb(String url, String title, boolean fullScreen) {
                // Unlike openUrlWithTitle, fullScreen is taken from the page as given, not derived
                // from the title.
                runOnUiThread(() -> openWebPage(url, title, fullScreen));
            }

            /**
             * Open another web page
             */
            private void openWebPage(String url, String title, boolean fullScreen) {
                openUrlWithFullScreen(activity, url, title, fullScreen);
            }


            /**
             * Share to weixin
             */
            @JavascriptInterface
            public void shareUrlToWx(String url, String title, String description, String thumb) {
                // The thumbnail arrives as base64 and is decoded to a bitmap before it is handed
                // to the share call.
                runOnUiThread(() -> WeixinPayManager.getInstance().share(url, title, description, BitmapPool.decodeBase64(thumb)));
            }

            @JavascriptInterface
            public void showAd(String type) {
                if (!isTrustedPage()) return;
                runOnUiThread(() -> showAd2(type));
            }

            private void showAd2(String type) {
                // An empty type is ignored and the presenter is not called.
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                String adId = "";
                // Only "adfree" gets a slot id; any other type, for example "reward", reaches
                // presenter.showAd("reward", "").
                if ("adfree".equals(type)) {
                    adId = "AD_SLOT_ID";
                }
                presenter.showAd(type, adId);
            }


            /**
             * Get current application package name
             */
            @JavascriptInterface
            public String getPackageName() {
                return BaseApplication.instance.getPackageName();
            }


            /**
             * Show toast
             */
            @JavascriptInterface
            public void toast(final String message, final int duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Duration 0 gives a short toast; any other value, such as 1 or -1, gives
                        // a long one.
                        if (duration == 0) {
                            ToastHelper.getInstance().showShort(activity, message);
                        } else {
                            ToastHelper.getInstance().showLong(activity, message);
                        }
                    }
                });
            }

            /**
             * Get channel
             */
            @JavascriptInterface
            public String getClientChannel() {
                return ChannelInfo.getInstance().getChannel();
            }

            /**
             * Get phone
             */
            @JavascriptInterface
            public String getPhone() {
                if (!isTrustedPage()) return "";
                // Untrusted pages get the empty string instead of the user's phone.
                return UserManager.getInstance().getPhone();
            }

            @JavascriptInterface
            public void bind() {
                if (!isTrustedPage()) return;
                runOnUiThread(() -> showBindFragment());
            }

            private void showBindFragment() {
                BindFragment.startBindFragment(activity);
            }

            @JavascriptInterface
            public void login() {
                if (!isTrustedPage()) return;
                runOnUiThread(() -> showLoginFragment());
            }

            private void showLoginFragment() {
                LoginFragment.startLogin(activity);
            }

            @JavascriptInterface
            public int getSystemBarHeight() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The status bar height in pixels is divided by density to give dp and
                    // truncated, so 72 px at density 3.0 returns 24. Below KitKat the method
                    // returns 0.
                    return (int) ((StatusBarUtils.getStatusBarHeight(activity)) / getResources().getDisplayMetrics().density);
                }
                return 0;
            }

            /**
             * Get channel version code
             */
            @JavascriptInterface
            public int getVersionCode() {
                return ChannelInfo.getInstance().getVersionCode(activity);
            }

            @JavascriptInterface
            public void savePic(String base64) {
                // An empty payload is ignored and nothing is written to the gallery.
                if (TextUtils.isEmpty(base64)) {
                    return;
                }
                // insertImage adds the bitmap to the device image store and returns its content
                // URI string, or null on failure, so the toast appears only on success.
                String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), BitmapPool.decodeBase64(base64), "图片", "图片");
                if (!TextUtils.isEmpty(url)) {
                    ToastHelper.getInstance().showLong(getContext(), "图片保存成功!");
                }
            }

            @JavascriptInterface
            public void wakeUpPayChannel(String params, String payChannel) {
                if (!isTrustedPage()) return;
                // handlePayChannel shows loading UI, so it is posted to the UI thread.
                runOnUiThread(() -> invokePayChannel(params, payChannel));
            }

            private void invokePayChannel(String params, String payChannel) {
                handlePayChannel(params, payChannel);
            }

            @JavascriptInterface
            public void notifyVipTimeChanged() {
                if (!isTrustedPage()) return;
                // After the page reports a membership change, VIP info is refreshed on the UI
                // thread.
                runOnUiThread(() -> VipManager.getInstance().refreshVipInfo());
            }
        }, "xbClickJs");
    }


    /**
     * Handle pay
     */
    private void handleWeixinPay(String payInfo) {
        try {
            // The JSON must carry all seven keys; getString throws JSONException for a missing
            // one, and the catch then falls through to hideLoading.
            JSONObject obj = new JSONObject(payInfo);
            String appId = obj.getString("appid");
            String partnerId = obj.getString("partnerid");
            String prepayId = obj.getString("prepayid");
            String packageName = obj.getString("package");
            String nonceStr = obj.getString("noncestr");
            String timeStamp = obj.getString("timestamp");
            String sign = obj.getString("sign");
            boolean success = WeixinPayManager.getInstance().pay(appId, partnerId, prepayId, packageName, nonceStr, timeStamp, sign);
            // On success the loading indicator is left on until onPayStatus hides it with the
            // result.
            if (success) {
                return;
            }
        } catch (Exception e) {
            Logger.log(e.getMessage(), e);
        }
        hideLoading();
    }

    private void handlePayStatus(int payStatus) {
        // Loading is hidden for every status. 200 reports success, 201 and 203 report failure, and
        // any other code, such as 202, only hides loading.
        hideLoading();
        switch (payStatus) {
            case 200: {
                runOnUiThread(this::showPaySucceeded);
            }
            break;
            case 201:
            case 203: {
                showPayFailed();
            }
            break;
        }
    }

    @Override
    public void onPayStatus(int payStatus) {
        // Payment results may arrive on any thread, so handling is posted to the UI thread before
        // touching the views or the WebView.
        runOnUiThread(() -> handlePayStatus(payStatus));
    }

    /**
     * Wake up the chosen payment channel with the order data from the page
     */
    public void handlePayChannel(String result, String channelType) {
        try {
            Logger.error(logTag, "wakeUpPayChannel", channelType);
            // Only "alipay" and "weixinpay" start a payment; any other channel, or any exception,
            // hides the loading indicator.
            if ("alipay".equals(channelType)) {
                showLoading(getString(R.string.opening_pay, "支付宝"));
                // This path does not hide loading here; that is left to onPayStatus.
                AliPayOrderActivity.startPay(activity, result);
            } else if ("weixinpay".equals(channelType)) {
                showLoading(getString(R.string.opening_pay, "微信"));
                handleWeixinPay(result);
            } else {
                hideLoading();
            }
        } catch (Exception e) {
            hideLoading();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // initView has already assigned webView by this point; the home URL comes from the
        // presenter.
        loadPage(presenter.getHomeUrl());
    }

    public boolean shouldBlockRequest(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void showMessage(String message) {
        // Feedback from the presenter is shown as a toast on the hosting activity.
        ToastHelper.getInstance().show(activity, message);
    }

    @Override
    public boolean onBackPressed() {
        // The WebView's own history is used first; only when there is no page to go back to is the
        // activity finished.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        activity.finish();
        return false;
    }

    @Override
    public void onLoginSuccess() {
        // The page's global fromLogin is called 250 ms after login, and the null check covers the
        // fragment being destroyed within that delay.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:fromLogin()");
                }
            }
        }, 250);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cookies are removed on every destroy, so the next page starts without this page's
        // cookies.
        clearCookies();
        if (webView != null) {
            // Loading an empty URL, removing child views and stopping the load all come before
            // destroy; after it, webView is set to null so the later null checks in the pay and
            // login callbacks skip their work.
            webView.loadUrl("");
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 清除Cookies
     */
    @SuppressWarnings("deprecation")
    public void clearCookies() {
        // Before API 21, CookieSyncManager had to be created before CookieManager could be used.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Run JavaScript
     */
    public void runJavascript(String js) {
        // Fire and forget: no result callback is passed.
        evaluateJavascript(js, null);
    }

    public void evaluateJavascript(final String javaScript, final ValueCallback resultCallback) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    // evaluateJavascript exists from API 19; older versions use loadUrl, which
                    // needs a "javascript:" URL and gives no result back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // A no-op callback is used when the caller passes none.
                        webView.evaluateJavascript(javaScript, resultCallback == null ? new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {

                            }
                        } : resultCallback);
                    } else {
                        webView.loadUrl(javaScript);
                    }

                }
            }
        };
        // WebView must be used on the UI thread, so the work runs inline when already on the main
        // looper and is posted otherwise.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }


}
