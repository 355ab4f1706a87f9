package d.q.a;

import android.app.Application;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app-update SDK's global settings (the app's calls: debug, Wi-Fi only, GET,
 * auto mode, common parameters, failure listener, silent install, HTTP service, init). It keeps
 * what it is given; the app never asks it for an update check.
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    public boolean debug, wifiOnly, get, autoMode, silentInstall;
    public final Map<String, Object> params = new TreeMap<>();
    public d.q.a.f.c_2 failureListener;
    public d.q.a.g.e httpService;
    public Application application;

    public static c_2 b() {
        return INSTANCE;
    }

    public c_2 a(boolean debug) {
        this.debug = debug;
        return this;
    }

    public c_2 g(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public c_2 f(boolean get) {
        this.get = get;
        return this;
    }

    public c_2 e(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public c_2 k(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public c_2 v(d.q.a.f.c_2 listener) {
        this.failureListener = listener;
        return this;
    }

    public c_2 w(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public c_2 r(d.q.a.g.e service) {
        this.httpService = service;
        return this;
    }

    public void d(Application application) {
        this.application = application;
    }
}
