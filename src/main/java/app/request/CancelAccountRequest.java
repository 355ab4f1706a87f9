package app.request;

import app.main.core.net.base.BaseRequest;

/** Asks the backend to delete the signed-in account. */
public class CancelAccountRequest extends BaseRequest<Object> {
    @Override
    public String getScriptPath() {
        // Carries no fields; the signed-in account is the one deleted.
        return "user/cancel";
    }
}
