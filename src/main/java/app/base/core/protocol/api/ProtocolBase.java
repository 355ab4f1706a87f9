package app.base.core.protocol.api;

import android.app.Activity;

/**
 * A request that a presenter starts and may cancel, reporting to a ProtocolListener.
 */
public interface ProtocolBase<T> {

    void setActivity(Activity activity);

    void setListener(ProtocolListener<T> listener);

    void execute();

    void cancel(boolean interrupt);
}
