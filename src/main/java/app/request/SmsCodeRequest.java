package app.request;

import app.main.core.net.base.BaseRequest;

/** Asks the backend to send a sign-in code by SMS to a phone. */
public class SmsCodeRequest extends BaseRequest<Object> {
    public final String phone;

    /**
     * Final, so each phone needs its own request.
     */
    public SmsCodeRequest(String phone) {
        this.phone = phone;
    }

    @Override
    public String getScriptPath() {
        return "sms/code";
    }
}
