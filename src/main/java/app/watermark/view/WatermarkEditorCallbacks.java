package app.watermark.view;

import android.net.Uri;

import com.velretra.tool.bean.watermark.WatermarkNewBean;

import app.common.util.UserManager.UserInfoListener;
import app.watermark.render.PackEntry;
import app.common.mvp.IBaseModel;
import app.core.tool.bean.AnnouncementBean;
import app.bean.CameraScreenTypes;
import lib.core.tool.entity.TimeInfo;
import app.main.tool.model.event.CameraStateEvent;

/**
 * The home camera screen as its presenter sees it: the newest photo, the device's turn, the
 * watermark loaded at start, the collage shots, the recording time, sign-in, the announcement, the
 * membership time, the self-timer and the camera settings. A changed user is a sign-in.
 */
public interface WatermarkEditorCallbacks extends IBaseModel, UserInfoListener {

    /** The announcement loaded (null when none), shown as the drawer asked (fromDrawer) or at start. */
    void onCheckResult(AnnouncementBean bean, boolean fromDrawer);

    /** The announcement read from the backend; null when there is none. */
    void onAnnouncementReceived(AnnouncementBean bean);

    /** The membership time. */
    void showVipTime(TimeInfo info);

    /** The current template, loaded at start, with its settings. */
    void onTemplateLoaded(PackEntry template, WatermarkNewBean newTemplate);

    /** Seconds left of the self-timer; 0 when it has run out. */
    void showCountdown(long countdown);

    /** Seconds recorded. */
    void onRecordTime(long stamp);

    /** The camera settings changed. */
    void onCameraStateChanged(CameraStateEvent event);

    /** The device is turned. */
    void onScreenOrientationChanged(CameraScreenTypes.ScreenOrientation screenOrientation);

    /** Collage shots taken. */
    void updatePuzzleCount(int photoCount);

    /** The collage is saved. */
    void onPuzzleSaved(Uri savedImageUri);

    /** The newest photo or video. */
    void showLatestMedia(Uri uri);

    /** The user chooses the watermark again. */
    void refreshWatermark();

    @Override
    void onLogin();

    @Override
    default void onUserInfoChanged() {
        onLogin();
    }
}
