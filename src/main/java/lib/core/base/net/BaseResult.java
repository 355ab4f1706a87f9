package lib.core.base.net;

import android.view.View;

/** A list item; an ad row carries the rendered native ad view. */
public class BaseResult {
    /**
     * Null on a plain item; AdHolder adds this view to the row's container.
     */
    public View adNativeView;
}
