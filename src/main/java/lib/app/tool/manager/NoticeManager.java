package lib.app.tool.manager;

import android.app.Activity;

import com.velretra.tool.fragment.UserGuidePagerFragment;

/** The notice for a new user: the usage guide. */
public class NoticeManager {
    /**
     * Holds no state, so every caller shares the one instance.
     */
    private static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // Each call opens the guide; nothing here records that it was shown.
        UserGuidePagerFragment.openCourse(activity);
    }
}
