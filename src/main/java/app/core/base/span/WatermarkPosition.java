package app.core.base.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text that runs an action when tapped; its colour comes from the text's own spans. */
public class WatermarkPosition extends ClickableSpan {
    private final Runnable action;

    public WatermarkPosition(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }

    /**
     * Not calling super keeps the link colour off, so the text's own colour spans show; the
     * underline is removed.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
