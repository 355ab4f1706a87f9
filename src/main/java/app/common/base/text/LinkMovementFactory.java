package app.common.base.text;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class LinkMovementFactory {

    public static MovementMethod create() {
        return LinkMovementMethod.getInstance();
    }
}
