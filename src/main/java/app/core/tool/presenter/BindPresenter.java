package app.core.tool.presenter;

import app.request.BindRequest;

/** Binds a phone to the account: the same code and countdown as sign-in, then the bind request. */
public class BindPresenter extends LoginPresenter {
    public void bind(String phone, String code) {
        // Same success path as sign-in: the returned user is stored and the page closes.
        signIn(new BindRequest(phone, code));
    }
}
