package app.request;

import app.common.model.UserInfo;
import app.main.core.net.base.BaseRequest;

/** Signs in with a phone and its SMS code; the backend answers with the user. */
public class LoginRequest extends BaseRequest<UserInfo> {
    public final String phone;
    public final String code;

    /**
     * Final fields, so a new code needs a new request.
     */
    public LoginRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    @Override
    public String getScriptPath() {
        return "user/login";
    }
}
