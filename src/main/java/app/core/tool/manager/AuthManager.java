package app.core.tool.manager;

import com.velretra.base.app.BaseApplication;

import sdk.login.OneClickLogin;

/**
 * Sign-in through the carrier's one-click login: the number is prefetched first; where the carrier
 * can't give it, the app's own SMS code page opens.
 */
public class AuthManager {
    private static final AuthManager INSTANCE = new AuthManager();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Login and bind run the same prefetch flow.
     */
    public void prepareLogin(Runnable onDone, Runnable openPage) {
        prepare(onDone, openPage);
    }

    public void prepareBind(Runnable onDone, Runnable openPage) {
        prepare(onDone, openPage);
    }

    private void prepare(Runnable onDone, Runnable openPage) {
        // Both runnables run once the prefetch answers, whatever code it reports: onDone first,
        // then openPage.
        OneClickLogin.prefetch(BaseApplication.instance, (code, result) -> {
            onDone.run();
            openPage.run();
        });
    }
}
