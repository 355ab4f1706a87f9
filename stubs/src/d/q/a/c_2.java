package d.q.a;

import android.app.Application;

/**
 * Stand-in for the app-update SDK's global settings (the app's calls: debug, Wi-Fi only, GET,
 * auto mode, common parameters, failure listener, silent install, HTTP service, init). It keeps
 * the application that init hands it; the app never asks it for an update check, so the
 * settings are taken and dropped.
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    public Application application;

    public static c_2 b() {
        return INSTANCE;
    }

    public c_2 a(boolean debug) {
        return this;
    }

    public c_2 g(boolean wifiOnly) {
        return this;
    }

    public c_2 f(boolean get) {
        return this;
    }

    public c_2 e(boolean autoMode) {
        return this;
    }

    public c_2 k(String key, Object value) {
        return this;
    }

    public c_2 v(d.q.a.f.c_2 listener) {
        return this;
    }

    public c_2 w(boolean silentInstall) {
        return this;
    }

    public c_2 r(d.q.a.g.e service) {
        return this;
    }

    public void d(Application application) {
        this.application = application;
    }
}
