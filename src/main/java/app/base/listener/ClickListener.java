package app.base.listener;

import android.view.View;

/**
 * A click listener whose subclasses handle the tap in onSingleClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        onSingleClick(v);
    }
}
