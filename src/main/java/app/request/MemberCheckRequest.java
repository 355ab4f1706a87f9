package app.request;

import app.main.core.net.base.BaseRequest;

/** Asks the backend whether the signed-in user is a member. */
public class MemberCheckRequest extends BaseRequest<Boolean> {
    @Override
    public String getScriptPath() {
        // Carries no fields; the answer is the Boolean in data.
        return "member/check";
    }
}
