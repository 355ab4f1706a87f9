package app.core.tool.dialog;

import android.content.Context;

import app.core.tool.bean.AnnouncementBean;
import app.ui.dialog.ConfirmDialog;

/** Shows an announcement: its title and text, with one button to close. */
public class WatermarkDialog extends ConfirmDialog {
    public WatermarkDialog(Context context) {
        super(context);
        setHideCancelButton(true);
    }

    /**
     * Call this before showing; it returns this so calls can be chained.
     */
    public WatermarkDialog setAnnouncement(AnnouncementBean announcement) {
        setTitle(announcement.title);
        setMessageText(announcement.content);
        return this;
    }
}
