package app.image.watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * One notification, handed to each listener of a list in turn.
 */
public abstract class Notifier<T> {

    public abstract void onNotify(T listener);

    /** Works on a copy, so a listener may remove itself while it is told. */
    public static <T> void dispatch(List<T> listeners, Notifier<T> notifier) {
        // A null list means there is no one to tell.
        if (listeners == null) {
            return;
        }
        // A listener added during the loop is not told this time.
        for (T listener : new ArrayList<>(listeners)) {
            notifier.onNotify(listener);
        }
    }
}
