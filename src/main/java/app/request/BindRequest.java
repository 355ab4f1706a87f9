package app.request;

import app.common.model.UserInfo;
import app.main.core.net.base.BaseRequest;

/** Binds a phone, proven by its SMS code, to the signed-in account; the backend answers with the user. */
public class BindRequest extends BaseRequest<UserInfo> {
    public final String phone;
    public final String code;

    /**
     * Final fields, so a new code needs a new request.
     */
    public BindRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    @Override
    public String getScriptPath() {
        return "user/bind";
    }
}
