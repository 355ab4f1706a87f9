package app.request;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for its time (ms since the epoch, as text). */
public class ServerTimeRequest extends BaseRequest<String> {
    @Override
    public String getScriptPath() {
        // The time comes as text, so the caller parses it, e.g. with Long.parseLong.
        return "app/serverTime";
    }
}
