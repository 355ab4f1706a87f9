/*
 * Sends the SMS code and, once the backend accepts it, shows a countdown on the page from 60 down
 * to 0, one step per second. login and subclasses (BindPresenter passes its own request) go
 * through signIn, which stores the returned user and closes the page. A failed code request also
 * sets the page's value to 0.
 */
package app.core.tool.presenter;

import app.base.presenter.TitlePresenter;
import app.common.model.UserInfo;
import app.common.util.UserManager;
import app.main.core.net.base.BaseRequest;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.LoginRequest;
import app.request.SmsCodeRequest;
import app.watermark.view.WatermarkPageView;

/**
 * Sign-in by SMS code: sends the code and counts down 60 seconds on the page, then signs in,
 * stores the session and closes the page. Errors from the backend show as toasts.
 */
public class LoginPresenter extends TitlePresenter<WatermarkPageView> {
    private static final int COUNTDOWN = 60;
    private int seconds;
    /**
     * One Runnable is kept, so every delayed step posts the same instance of countDown.
     */
    private final Runnable tick = this::countDown;

    public void sendCode(String phone) {
        SmsCodeRequest request = new SmsCodeRequest(phone);
        request.setCallback(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(ResponseResult<Object> result) {
                // The count starts only when the backend accepts the code, not when the request is
                // sent.
                seconds = COUNTDOWN;
                countDown();
            }

            @Override
            public void onFailure(ResponseResult<Object> result) {
                showToast(result.msg);
                // 0 is the value the countdown ends on, so a failure leaves the page in its
                // finished state.
                model.setPage(0);
            }
        });
        request.execute();
    }

    private void countDown() {
        model.setPage(seconds);
        // The value is shown first, then tested and decremented: 60 shows 60 and schedules the
        // next step, and 0 shows 0 and stops with seconds at -1. That makes 61 values over 60
        // seconds.
        if (seconds-- > 0) {
            postDelayed(tick, 1000);
        }
    }

    public void login(String phone, String code) {
        signIn(new LoginRequest(phone, code));
    }

    protected void signIn(BaseRequest<UserInfo> request) {
        request.setCallback(new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(ResponseResult<UserInfo> result) {
                UserManager.getInstance().updateUserInfo(result.data);
                // The user is stored before the page closes, so later screens read the signed-in
                // user.
                finish();
            }

            @Override
            public void onFailure(ResponseResult<UserInfo> result) {
                showToast(result.msg);
            }
        });
        request.execute();
    }
}
